// Stand-in for Mekanism's ElectrolysisRecipe: a fluid input split into pairs of chemical outputs (left and right).
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with a fixed input and output pairs; Mekanism's class is abstract and also has
 * an energy multiplier.
 */
public class ElectrolysisRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient input;
    private final List<ElectrolysisRecipeOutput> output;

    public ElectrolysisRecipe(FluidStackIngredient input, List<ElectrolysisRecipeOutput> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public FluidStackIngredient getInput() {
        return input;
    }

    public List<ElectrolysisRecipeOutput> getOutputDefinition() {
        return output;
    }

    public record ElectrolysisRecipeOutput(ChemicalStack left, ChemicalStack right) {
    }
}
