// Stand-in for Minecraft's ThrowablePotionItem: a splash or lingering potion.
package net.minecraft.world.item;

public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Item.Properties properties) {
        super(properties);
    }
}
