// Stand-in for Mekanism's ItemStackChemicalToItemStackRecipe: an item and a chemical input turned into item outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ChemicalStackIngredient;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with fixed item and chemical inputs and outputs; Mekanism's class is abstract.
 */
public class ItemStackChemicalToItemStackRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient itemInput;
    private final ChemicalStackIngredient chemicalInput;
    private final List<ItemStack> output;

    public ItemStackChemicalToItemStackRecipe(ItemStackIngredient itemInput, ChemicalStackIngredient chemicalInput, List<ItemStack> output) {
        this.itemInput = itemInput;
        this.chemicalInput = chemicalInput;
        this.output = List.copyOf(output);
    }

    public ItemStackIngredient getItemInput() {
        return itemInput;
    }

    public ChemicalStackIngredient getChemicalInput() {
        return chemicalInput;
    }

    public List<ItemStack> getOutputDefinition() {
        return output;
    }
}
