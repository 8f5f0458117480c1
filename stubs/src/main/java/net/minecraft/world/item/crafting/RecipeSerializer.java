// Stand-in for Minecraft's RecipeSerializer: the codecs that read a recipe from JSON and send it over the network.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface RecipeSerializer<T extends Recipe<?>> {
    // The vanilla shaped crafting recipes (data/minecraft/recipe) read through this one.
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER,
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("crafting_shaped"), new ShapedRecipe.Serializer());
    // The vanilla furnace recipes (data/minecraft/recipe) read through this one.
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = net.minecraft.core.Registry.register(net.minecraft.core.registries.BuiltInRegistries.RECIPE_SERIALIZER,
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("smelting"), new SmeltingRecipe.Serializer());

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();
}
