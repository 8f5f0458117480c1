// Stand-in for NeoForge's ItemHandlerHelper: inserts a stack into a handler slot by slot.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Inserts into the slots in order; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler dest, ItemStack stack, boolean simulate) {
        if (dest == null || stack.isEmpty()) {
            return stack;
        }
        for (int i = 0; i < dest.getSlots() && !stack.isEmpty(); i++) {
            stack = dest.insertItem(i, stack, simulate);
        }
        return stack;
    }

    /** Fills slots that already hold the same item first, then empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
        if (inventory == null || stack.isEmpty()) {
            return stack;
        }
        if (!stack.isStackable()) {
            return insertItem(inventory, stack, simulate);
        }
        for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
            ItemStack inSlot = inventory.getStackInSlot(i);
            if (!inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                stack = inventory.insertItem(i, stack, simulate);
            }
        }
        for (int i = 0; i < inventory.getSlots() && !stack.isEmpty(); i++) {
            if (inventory.getStackInSlot(i).isEmpty()) {
                stack = inventory.insertItem(i, stack, simulate);
            }
        }
        return stack;
    }
}
