// Stand-in for Mekanism's FluidChemicalToChemicalRecipe: a fluid and a chemical input turned into chemical outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with fixed fluid and chemical inputs and outputs; Mekanism's class is abstract.
 */
public class FluidChemicalToChemicalRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient fluidInput;
    private final ChemicalStackIngredient chemicalInput;
    private final List<ChemicalStack> output;

    public FluidChemicalToChemicalRecipe(FluidStackIngredient fluidInput, ChemicalStackIngredient chemicalInput, List<ChemicalStack> output) {
        this.fluidInput = fluidInput;
        this.chemicalInput = chemicalInput;
        this.output = List.copyOf(output);
    }

    public FluidStackIngredient getFluidInput() {
        return fluidInput;
    }

    public ChemicalStackIngredient getChemicalInput() {
        return chemicalInput;
    }

    public List<ChemicalStack> getOutputDefinition() {
        return output;
    }
}
