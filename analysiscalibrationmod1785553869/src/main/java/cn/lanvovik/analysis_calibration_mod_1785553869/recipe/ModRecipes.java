/*
 * Creates the mod's deferred registers for recipe serializers and recipe types. It attaches two
 * custom crafting serializers and the fluid recipe's type and serializer to them. The register
 * method hooks both registers onto the event bus. The holders resolve only after that hook has run
 * and registration has fired.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "analysis_calibration_mod_1785553869");

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "analysis_calibration_mod_1785553869");

    /**
     * SimpleCraftingRecipeSerializer builds the recipe from its crafting book category alone, so
     * the JSON carries no ingredients and all matching lives in the recipe class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MyriadSeedBindingRecipe>> SEED_BINDING =
            RECIPE_SERIALIZERS.register("crafting_myriad_seed_bind",
                    () -> new SimpleCraftingRecipeSerializer<>(MyriadSeedBindingRecipe::new));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MyriadEssenceCraftRecipe>> ESSENCE_CRAFT =
            RECIPE_SERIALIZERS.register("crafting_myriad_essence_craft",
                    () -> new SimpleCraftingRecipeSerializer<>(MyriadEssenceCraftRecipe::new));

    /**
     * The empty anonymous subclass yields a plain recipe type instance with no behaviour of its
     * own.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<MyriadFluidRecipe>> MYRIAD_FLUID_TYPE =
            RECIPE_TYPES.register("myriad_fluid", () -> new RecipeType<MyriadFluidRecipe>() {});

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MyriadFluidRecipe>> MYRIAD_FLUID =
            RECIPE_SERIALIZERS.register("myriad_fluid", MyriadFluidRecipe.Serializer::new);

    /**
     * Must be called with the mod event bus during setup, or get() on every holder here throws
     * because nothing was bound.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_SERIALIZERS.register(eventBus);
        RECIPE_TYPES.register(eventBus);
    }
}
