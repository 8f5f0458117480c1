// Stand-in for Mekanism's ChemicalCrystallizerRecipe: a chemical input turned into item outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class ChemicalCrystallizerRecipe extends MekanismRecipe<RecipeInput> {
    private final ChemicalStackIngredient input;
    private final List<ItemStack> output;

    public ChemicalCrystallizerRecipe(ChemicalStackIngredient input, List<ItemStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public ChemicalStackIngredient getInput() {
        return input;
    }

    public List<ItemStack> getOutputDefinition() {
        return output;
    }
}
