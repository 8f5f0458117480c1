// Stand-in for Mekanism's ItemStackToItemStackRecipe: an item input turned into item outputs (crusher, enrichment chamber, ...).
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with a fixed input and outputs; Mekanism's class is abstract.
 */
public class ItemStackToItemStackRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient input;
    private final List<ItemStack> output;

    public ItemStackToItemStackRecipe(ItemStackIngredient input, List<ItemStack> output) {
        this.input = input;
        this.output = List.copyOf(output);
    }

    public ItemStackIngredient getInput() {
        return input;
    }

    public List<ItemStack> getOutputDefinition() {
        return output;
    }
}
