// Stand-in for Minecraft's ShapedRecipe: a crafting-table recipe read from a pattern and a key (type
// minecraft:crafting_shaped); its ingredients are the pattern's cells row by row, blanks Ingredient.EMPTY.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Builds its ingredient grid straight from the pattern and key with none of Minecraft's pattern
 * checks, so an empty pattern gives a 0x0 recipe here and rows are checked neither for equal width
 * nor for the 3x3 limit, all of which Minecraft rejects when decoding.
 */
public class ShapedRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    private final Map<String, Ingredient> key;
    private final List<String> pattern;
    private final ItemStack result;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;

    public ShapedRecipe(CraftingBookCategory category, Map<String, Ingredient> key, List<String> pattern, ItemStack result) {
        this.category = category;
        this.key = key;
        this.pattern = pattern;
        this.result = result;
        this.height = pattern.size();
        this.width = pattern.isEmpty() ? 0 : pattern.get(0).length();
        this.ingredients = NonNullList.withSize(width * height, Ingredient.EMPTY);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                char symbol = pattern.get(row).charAt(col);
                if (symbol == ' ') continue;
                Ingredient ingredient = key.get(String.valueOf(symbol));
                // An undefined symbol throws here, so decoding fails by exception, while Minecraft
                // returns it as a codec error.
                if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                ingredients.set(row * width + col, ingredient);
            }
        }
    }

    @Override
    public CraftingBookCategory category() {
        return category;
    }

    /** The pattern anywhere in the grid, as written or mirrored; every other cell empty. */
    @Override
    public boolean matches(CraftingInput input, Level level) {
        for (int dx = 0; dx <= input.width() - width; dx++) {
            for (int dy = 0; dy <= input.height() - height; dy++) {
                if (matches(input, dx, dy, false) || matches(input, dx, dy, true)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx, py = y - dy;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = ingredients.get((mirrored ? width - 1 - px : px) + py * width);
                }
                if (!ingredient.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= this.width && height >= this.height;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /**
         * Reads only category, key, pattern and result; the group and show_notification fields
         * that Minecraft's codec also reads are ignored.
         */
        private static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(r -> r.category),
                Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(r -> r.key),
                Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern),
                ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)
        ).apply(i, ShapedRecipe::new));

        private static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = new StreamCodec<>() {
            @Override
            public ShapedRecipe decode(RegistryFriendlyByteBuf buf) {
                CraftingBookCategory category = CraftingBookCategory.values()[buf.readVarInt()];
                List<String> pattern = new ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--) pattern.add(buf.readUtf());
                Map<String, Ingredient> key = new LinkedHashMap<>();
                for (int n = buf.readVarInt(); n > 0; n--) key.put(buf.readUtf(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                return new ShapedRecipe(category, key, pattern, ItemStack.STREAM_CODEC.decode(buf));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, ShapedRecipe recipe) {
                buf.writeVarInt(recipe.category.ordinal());
                buf.writeVarInt(recipe.pattern.size());
                recipe.pattern.forEach(buf::writeUtf);
                buf.writeVarInt(recipe.key.size());
                recipe.key.forEach((symbol, ingredient) -> {
                    buf.writeUtf(symbol);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                });
                ItemStack.STREAM_CODEC.encode(buf, recipe.result);
            }
        };

        @Override
        public MapCodec<ShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
