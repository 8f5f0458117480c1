// Stand-in for Minecraft's Equipable: an item worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    static Equipable get(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof Equipable e) {
            return e;
        }
        if (item instanceof BlockItem bi && bi.getBlock() instanceof Equipable e) {
            return e;
        }
        return null;
    }
}
