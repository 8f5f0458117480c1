// Stand-in for Mekanism's RotaryRecipe: chemical to fluid and/or fluid to chemical; a missing direction is null.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A concrete class with fixed directions here; Mekanism's RotaryRecipe is abstract.
 */
public class RotaryRecipe extends MekanismRecipe<RecipeInput> {
    private final ChemicalStackIngredient chemicalInput;
    private final List<FluidStack> fluidOutput;
    private final FluidStackIngredient fluidInput;
    private final List<ChemicalStack> chemicalOutput;

    public RotaryRecipe(ChemicalStackIngredient chemicalInput, List<FluidStack> fluidOutput,
                        FluidStackIngredient fluidInput, List<ChemicalStack> chemicalOutput) {
        this.chemicalInput = chemicalInput;
        this.fluidOutput = fluidOutput == null ? List.of() : List.copyOf(fluidOutput);
        this.fluidInput = fluidInput;
        this.chemicalOutput = chemicalOutput == null ? List.of() : List.copyOf(chemicalOutput);
    }

    public boolean hasChemicalToFluid() {
        return chemicalInput != null;
    }

    public boolean hasFluidToChemical() {
        return fluidInput != null;
    }

    public ChemicalStackIngredient getChemicalInput() {
        if (chemicalInput == null) {
            throw new IllegalStateException("This rotary recipe has no chemical to fluid direction");
        }
        return chemicalInput;
    }

    public FluidStackIngredient getFluidInput() {
        if (fluidInput == null) {
            throw new IllegalStateException("This rotary recipe has no fluid to chemical direction");
        }
        return fluidInput;
    }

    public List<FluidStack> getFluidOutputDefinition() {
        return fluidOutput;
    }

    public List<ChemicalStack> getChemicalOutputDefinition() {
        return chemicalOutput;
    }
}
