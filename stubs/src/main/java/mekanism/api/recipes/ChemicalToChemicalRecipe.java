// Stand-in for Mekanism's ChemicalToChemicalRecipe: a chemical input turned into chemical outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class ChemicalToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    private final ChemicalStackIngredient input;
    private final List<ChemicalStack> output;

    public ChemicalToChemicalRecipe(ChemicalStackIngredient input, List<ChemicalStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public ChemicalStackIngredient getInput() {
        return input;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return output;
    }
}
