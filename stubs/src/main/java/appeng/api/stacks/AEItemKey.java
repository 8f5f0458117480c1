// Stand-in for AE2's AEItemKey: an item plus its data components (count dropped); equal when item and components are.
package appeng.api.stacks;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    private final ItemStack template;

    private AEItemKey(ItemStack template) {
        this.template = template;
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return new AEItemKey(stack.copyWithCount(1));
    }

    public Item getItem() {
        return template.getItem();
    }

    public ItemStack toStack(int count) {
        return template.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(template, other.template);
    }

    @Override
    public int hashCode() {
        return template.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "AEItemKey[" + template + "]";
    }
}
