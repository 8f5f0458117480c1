// Stand-in for Mekanism's ItemStackToChemicalRecipe: an item input turned into chemical outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class ItemStackToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient input;
    private final List<ChemicalStack> output;

    public ItemStackToChemicalRecipe(ItemStackIngredient input, List<ChemicalStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return output;
    }
}
