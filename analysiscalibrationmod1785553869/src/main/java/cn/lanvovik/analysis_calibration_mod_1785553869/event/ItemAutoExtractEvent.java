/*
 * Carries the automatically extracted ItemStack to listeners. Because it implements no
 * cancellation interface, listeners can only observe the extraction and cannot stop it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/**
 * 物品被自动提取事件
 */
public class ItemAutoExtractEvent extends Event {
    private final ItemStack stack;

    public ItemAutoExtractEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getStack() {
        return stack;
    }
}
