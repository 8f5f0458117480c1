/*
 * Packages the player, the taken stack and the source container into one event for listeners. All
 * three are fixed in the constructor, and since the class is not cancellable, listeners can react
 * to the take but not undo it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/**
 * 物品从容器槽位被玩家取出时触发
 */
public class ItemTakenFromSlotEvent extends Event {
    private final Player player;
    /**
     * The constructor stores the stack as given without copying it, so a listener that changes it
     * changes the caller's object.
     */
    private final ItemStack stack;
    private final Container container;

    public ItemTakenFromSlotEvent(Player player, ItemStack stack, Container container) {
        this.player = player;
        this.stack = stack;
        this.container = container;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getStack() {
        return stack;
    }

    public Container getContainer() {
        return container;
    }
}
