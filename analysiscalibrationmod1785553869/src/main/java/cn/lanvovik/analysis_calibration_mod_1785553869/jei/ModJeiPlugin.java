/*
 * Registers three JEI recipe categories, each keyed by one of the RecipeType constants below, and
 * fills them with recipes. Photo replicator and rift recipes are fixed lists built here. Reverse
 * recipes are computed at registration time from the recipe manager of the current client level.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;

@JeiPlugin
public class ModJeiPlugin implements IModPlugin {
    /**
     * Each category's getRecipeType returns one of these constants, which ties the recipe lists
     * added in registerRecipes to their layouts.
     */
    public static final RecipeType<PhotoReplicatorRecipe> PHOTO_REPLICATOR =
            RecipeType.create("analysis_calibration_mod_1785553869", "photo_replicator", PhotoReplicatorRecipe.class);
    public static final RecipeType<ReverseCraftingRecipe> CONSTRUCTION_REVERSAL =
            RecipeType.create("analysis_calibration_mod_1785553869", "construction_reversal", ReverseCraftingRecipe.class);
    public static final RecipeType<RiftCraftingRecipe> DIMENSION_RIFT =
            RecipeType.create("analysis_calibration_mod_1785553869", "dimension_rift", RiftCraftingRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new PhotoReplicatorRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new ReverseCraftingRecipeCategory(registration.getJeiHelpers().getGuiHelper()),
                new RiftCraftingRecipeCategory(registration.getJeiHelpers().getGuiHelper())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // A photo with a nether star gives a replicated photo, and a photo with an ender pearl
        // gives an ender binding photo.
        List<PhotoReplicatorRecipe> recipes = List.of(
                new PhotoReplicatorRecipe(new ItemStack(ModItems.PHOTO.get()), new ItemStack(Items.NETHER_STAR), new ItemStack(ModItems.REPLICATED_PHOTO.get())),
                new PhotoReplicatorRecipe(new ItemStack(ModItems.PHOTO.get()), new ItemStack(Items.ENDER_PEARL), new ItemStack(ModItems.ENDER_BINDING_PHOTO.get()))
        );
        registration.addRecipes(PHOTO_REPLICATOR, recipes);

        // The first entry uses the three-argument constructor, so its third input is EMPTY and no
        // third slot is drawn. The second needs 8 echo shards, 8 nether stars and a dragon egg for
        // one output. The third turns 4 each of amethyst, echo and energy crystal shards into 2
        // void energy crystals.
        registration.addRecipes(DIMENSION_RIFT, List.of(
                new RiftCraftingRecipe(new ItemStack(Items.NETHERITE_INGOT, 8), new ItemStack(Items.NETHER_STAR, 1), new ItemStack(ModItems.RIFT_METAL_INGOT.get(), 1)),
                new RiftCraftingRecipe(new ItemStack(Items.ECHO_SHARD, 8), new ItemStack(Items.NETHER_STAR, 8), new ItemStack(Items.DRAGON_EGG, 1), new ItemStack(ModItems.BEYOND_CAUSE_AND_EFFECT.get(), 1)),
                new RiftCraftingRecipe(new ItemStack(Items.AMETHYST_SHARD, 4), new ItemStack(Items.ECHO_SHARD, 4), new ItemStack(ModItems.ENERGY_CRYSTAL_SHARD.get(), 4), new ItemStack(ModItems.VOID_ENERGY_CRYSTAL.get(), 2))
        ));

        // Reverse recipes are derived from the loaded recipe manager, so a client level is needed
        if (Minecraft.getInstance().level != null) {
            // With no level loaded, the reversal category gets no recipes at all in this
            // registration pass.
            RecipeManager recipeManager = Minecraft.getInstance().level.getRecipeManager();
            // The registry access is passed along with the recipe manager so that
            // collectReverseRecipes can resolve recipe results.
            List<ReverseCraftingRecipe> reverseRecipes = ConstructionReversalMachineBlockEntity.collectReverseRecipes(recipeManager, Minecraft.getInstance().level.registryAccess());
            registration.addRecipes(CONSTRUCTION_REVERSAL, reverseRecipes);
        }
    }
}
