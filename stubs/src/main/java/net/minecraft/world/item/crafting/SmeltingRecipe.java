// Stand-in for Minecraft's SmeltingRecipe: a furnace recipe (type minecraft:smelting) of one ingredient,
// one result, the experience and the cooking time; matched against the first input stack.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps only ingredient, result, experience and cooking time, and matches any RecipeInput by its
 * first stack when it has one; Minecraft's version builds on a shared cooking recipe base and
 * takes a single-item input.
 */
public class SmeltingRecipe implements Recipe<RecipeInput> {
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        return input.size() > 0 && ingredient.test(input.getItem(0));
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        list.add(ingredient);
        return list;
    }

    public float getExperience() {
        return experience;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.SMELTING;
    }

    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        /**
         * The group and category fields, which Minecraft reads for cooking recipes, are ignored
         * here.
         */
        private static final MapCodec<SmeltingRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(r -> r.ingredient),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(r -> r.experience),
                Codec.INT.optionalFieldOf("cookingtime", 200).forGetter(r -> r.cookingTime)
        ).apply(i, SmeltingRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public SmeltingRecipe decode(RegistryFriendlyByteBuf buf) {
                Ingredient ingredient = Ingredient.CONTENTS_STREAM_CODEC.decode(buf);
                ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
                return new SmeltingRecipe(ingredient, result, buf.readFloat(), buf.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, SmeltingRecipe recipe) {
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.ingredient);
                ItemStack.STREAM_CODEC.encode(buf, recipe.result);
                buf.writeFloat(recipe.experience);
                buf.writeVarInt(recipe.cookingTime);
            }
        };

        @Override
        public MapCodec<SmeltingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, SmeltingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
