// Stand-in for Mekanism's ItemStackToFluidRecipe: an item input turned into fluid outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class ItemStackToFluidRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient input;
    private final List<FluidStack> output;

    public ItemStackToFluidRecipe(ItemStackIngredient input, List<FluidStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<FluidStack> getOutputDefinition() {
        return output;
    }
}
