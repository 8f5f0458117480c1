// Stand-in for Minecraft's CompoundContainer: two containers seen as one (first, then second).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int getContainerSize() {
        return first.getContainerSize() + second.getContainerSize();
    }

    @Override
    public boolean isEmpty() {
        return first.isEmpty() && second.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        int n = first.getContainerSize();
        return slot < n ? first.getItem(slot) : second.getItem(slot - n);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int n = first.getContainerSize();
        return slot < n ? first.removeItem(slot, amount) : second.removeItem(slot - n, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int n = first.getContainerSize();
        return slot < n ? first.removeItemNoUpdate(slot) : second.removeItemNoUpdate(slot - n);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int n = first.getContainerSize();
        if (slot < n) {
            first.setItem(slot, stack);
        } else {
            second.setItem(slot - n, stack);
        }
    }

    @Override
    public int getMaxStackSize() {
        return first.getMaxStackSize();
    }

    @Override
    public void setChanged() {
        first.setChanged();
        second.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return first.stillValid(player) && second.stillValid(player);
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        int n = first.getContainerSize();
        return slot < n ? first.canPlaceItem(slot, stack) : second.canPlaceItem(slot - n, stack);
    }

    @Override
    public void clearContent() {
        first.clearContent();
        second.clearContent();
    }
}
