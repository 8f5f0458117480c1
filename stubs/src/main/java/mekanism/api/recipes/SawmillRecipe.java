// Stand-in for Mekanism's SawmillRecipe: an item input turned into its main item outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * Keeps only the main output; Mekanism's SawmillRecipe is abstract and also has a secondary output
 * with a chance.
 */
public class SawmillRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient input;
    private final List<ItemStack> mainOutput;

    public SawmillRecipe(ItemStackIngredient input, List<ItemStack> mainOutput) {
        this.input = input;
        this.mainOutput = List.copyOf(mainOutput);
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ItemStack> getMainOutputDefinition() {
        return mainOutput;
    }
}
