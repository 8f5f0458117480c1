/*
 * Registers a JEI plugin that adds one recipe category for the photo replicator and fills it with
 * two fixed recipes built in code: a photo plus a nether star gives a replicated photo, and a
 * photo plus an ender pearl gives an ender binding photo. The PHOTO_REPLICATOR recipe type ties
 * the recipes to the category, which returns the same constant from getRecipeType.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@JeiPlugin
public class ModJeiPlugin implements IModPlugin {
    /**
     * Shared key: the category reports this type and registerRecipes files its list under it, so
     * both sides must use this one constant.
     */
    public static final RecipeType<PhotoReplicatorRecipe> PHOTO_REPLICATOR =
            RecipeType.create("analysis_calibration_mod_1785553869", "photo_replicator", PhotoReplicatorRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new PhotoReplicatorRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        List<PhotoReplicatorRecipe> recipes = List.of(
                new PhotoReplicatorRecipe(new ItemStack(ModItems.PHOTO.get()), new ItemStack(Items.NETHER_STAR), new ItemStack(ModItems.REPLICATED_PHOTO.get())),
                new PhotoReplicatorRecipe(new ItemStack(ModItems.PHOTO.get()), new ItemStack(Items.ENDER_PEARL), new ItemStack(ModItems.ENDER_BINDING_PHOTO.get()))
        );
        registration.addRecipes(PHOTO_REPLICATOR, recipes);
    }
}
