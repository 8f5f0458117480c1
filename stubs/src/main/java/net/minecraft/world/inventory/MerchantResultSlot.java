// Stand-in for Minecraft's MerchantResultSlot: a trade's output slot; nothing can be placed in it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MerchantResultSlot extends Slot {
    public MerchantResultSlot(Player player, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
