// Stand-in for NeoForge's SlotItemHandler: a menu slot that reads and writes one slot of an
// IItemHandler instead of a Container.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int handlerIndex;

    public SlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(new SimpleContainer(0), index, xPosition, yPosition);
        this.itemHandler = itemHandler;
        this.handlerIndex = index;
    }

    public IItemHandler getItemHandler() {
        return itemHandler;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && itemHandler.isItemValid(handlerIndex, stack);
    }

    @Override
    public ItemStack getItem() {
        return itemHandler.getStackInSlot(handlerIndex);
    }

    @Override
    public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(handlerIndex, stack);
        setChanged();
    }

    @Override
    public int getMaxStackSize() {
        return itemHandler.getSlotLimit(handlerIndex);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Only the smaller of slot limit and max stack size; NeoForge simulates inserting a full
        // stack into the emptied slot so the handler's rules cap it.
        return Math.min(itemHandler.getSlotLimit(handlerIndex), stack.getMaxStackSize());
    }

    @Override
    public boolean mayPickup(Player player) {
        return !itemHandler.extractItem(handlerIndex, 1, true).isEmpty();
    }

    @Override
    public ItemStack remove(int amount) {
        return itemHandler.extractItem(handlerIndex, amount, false);
    }
}
