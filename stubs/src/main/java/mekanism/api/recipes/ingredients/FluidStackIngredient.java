// Stand-in for Mekanism's FluidStackIngredient: the fluid stacks an input accepts, listed as representations.
package mekanism.api.recipes.ingredients;

import java.util.List;
import net.neoforged.neoforge.fluids.FluidStack;

public class FluidStackIngredient {
    private final List<FluidStack> representations;

    public FluidStackIngredient(List<FluidStack> representations) {
        this.representations = List.copyOf(representations);
    }

    public List<FluidStack> getRepresentations() {
        return representations;
    }
}
