// Stand-in for Mekanism's ChemicalStackIngredient: the chemical stacks an input accepts, listed as representations.
package mekanism.api.recipes.ingredients;

import java.util.List;
import mekanism.api.chemical.ChemicalStack;

public class ChemicalStackIngredient {
    private final List<ChemicalStack> representations;

    public ChemicalStackIngredient(List<ChemicalStack> representations) {
        this.representations = List.copyOf(representations);
    }

    public List<ChemicalStack> getRepresentations() {
        return representations;
    }
}
