// Stand-in for Minecraft's PotionBrewing: the brewing mixes (input + ingredient -> output) registered
// through RegisterBrewingRecipesEvent's builder.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class PotionBrewing {
    private final List<Mix> mixes;

    private PotionBrewing(List<Mix> mixes) {
        this.mixes = List.copyOf(mixes);
    }

    public boolean hasMix(ItemStack input, ItemStack ingredient) {
        return !getOutput(input, ingredient).isEmpty();
    }

    /** The output of brewing input with ingredient, or EMPTY when no mix fits. */
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        for (Mix m : mixes) {
            if (!input.isEmpty() && !ingredient.isEmpty() && m.input.test(input) && m.ingredient.test(ingredient)) {
                return m.output.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    private record Mix(Ingredient input, Ingredient ingredient, ItemStack output) {
    }

    // Stand-in for PotionBrewing.Builder: collects mixes.
    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public Builder(FeatureFlagSet enabledFeatures) {
        }

        public void addRecipe(Ingredient input, Ingredient ingredient, ItemStack output) {
            mixes.add(new Mix(input, ingredient, output.copy()));
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes);
        }
    }
}
