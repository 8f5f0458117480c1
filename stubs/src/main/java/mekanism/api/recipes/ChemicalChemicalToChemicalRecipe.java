// Stand-in for Mekanism's ChemicalChemicalToChemicalRecipe: two chemical inputs turned into chemical outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class holding fixed left and right inputs and outputs here; in Mekanism this class is
 * abstract.
 */
public class ChemicalChemicalToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    private final ChemicalStackIngredient leftInput;
    private final ChemicalStackIngredient rightInput;
    private final List<ChemicalStack> output;

    public ChemicalChemicalToChemicalRecipe(ChemicalStackIngredient leftInput, ChemicalStackIngredient rightInput, List<ChemicalStack> output) {
        this.leftInput = leftInput;
        this.rightInput = rightInput;
        this.output = List.copyOf(output);
    }

    public ChemicalStackIngredient getLeftInput() {
        return leftInput;
    }

    public ChemicalStackIngredient getRightInput() {
        return rightInput;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return output;
    }
}
