// Stand-in for Mekanism's CombinerRecipe: a main and an extra item input turned into item outputs.
package mekanism.api.recipes;

import java.util.List;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/**
 * A concrete class with fixed main and extra inputs and outputs; Mekanism's class is abstract.
 */
public class CombinerRecipe extends MekanismRecipe<RecipeInput> {
    private final ItemStackIngredient mainInput;
    private final ItemStackIngredient extraInput;
    private final List<ItemStack> output;

    public CombinerRecipe(ItemStackIngredient mainInput, ItemStackIngredient extraInput, List<ItemStack> output) {
        this.mainInput = mainInput;
        this.extraInput = extraInput;
        this.output = List.copyOf(output);
    }

    public ItemStackIngredient getMainInput() {
        return mainInput;
    }

    public ItemStackIngredient getExtraInput() {
        return extraInput;
    }

    public List<ItemStack> getOutputDefinition() {
        return output;
    }
}
