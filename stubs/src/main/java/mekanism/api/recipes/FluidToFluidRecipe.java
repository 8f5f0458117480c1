// Stand-in for Mekanism's FluidToFluidRecipe: a fluid input turned into fluid outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.FluidStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class FluidToFluidRecipe extends MekanismRecipe<RecipeInput> {
    private final FluidStackIngredient input;
    private final List<FluidStack> output;

    public FluidToFluidRecipe(FluidStackIngredient input, List<FluidStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public FluidStackIngredient getInput() {
        return input;
    }

    public List<FluidStack> getOutputDefinition() {
        return output;
    }
}
