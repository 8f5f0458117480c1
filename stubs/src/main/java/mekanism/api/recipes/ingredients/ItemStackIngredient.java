// Stand-in for Mekanism's ItemStackIngredient: the item stacks an input accepts, listed as representations.
package mekanism.api.recipes.ingredients;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class ItemStackIngredient {
    private final List<ItemStack> representations;

    public ItemStackIngredient(List<ItemStack> representations) {
        this.representations = List.copyOf(representations);
    }

    public List<ItemStack> getRepresentations() {
        return representations;
    }
}
