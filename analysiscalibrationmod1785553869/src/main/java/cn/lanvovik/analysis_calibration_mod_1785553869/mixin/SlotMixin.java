/*
 * Posts an ItemTakenFromSlotEvent on the server when a player takes a non-empty stack out of an
 * output-only slot of a container other than their own inventory. The hook runs at the start of
 * Slot.onTake and returns early for quick moves, which AbstractContainerMenuMixin reports through
 * the shared QuickMoveTracker flag, for the four result slot types, for blacklisted item handlers,
 * and for any slot whose mayPlace accepts an empty stack.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ItemTakenFromSlotEvent;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.QuickMoveTracker;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.FurnaceResultSlot;
import net.minecraft.world.inventory.MerchantResultSlot;
import net.minecraft.world.inventory.NonInteractiveResultSlot;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Slot.class)
public class SlotMixin {

    /**
     * 在 Slot.onTake() 方法的 HEAD 注入。
     * 当玩家从某个 Slot 取出物品时触发。
     *
     * 排除结果槽（ResultSlot/FurnaceResultSlot/MerchantResultSlot/NonInteractiveResultSlot）
     * 以及黑名单中的容器。
     */
    @Inject(method = "onTake", at = @At("HEAD"))
    private void onTakeFireEvent(Player player, ItemStack stack, CallbackInfo ci) {
        if (player == null || player.level().isClientSide) return;
        if (stack.isEmpty()) return;

        // QUICK_MOVE 操作由 AbstractContainerMenuMixin.afterDoClick 处理
        if (QuickMoveTracker.isInQuickMove) return;

        Slot self = (Slot) (Object) this;
        // 排除玩家库存槽和结果槽
        Container container = self.container;
        if (container == player.getInventory()) return;
        if (self instanceof ResultSlot) return;
        if (self instanceof FurnaceResultSlot) return;
        if (self instanceof MerchantResultSlot) return;
        if (self instanceof NonInteractiveResultSlot) return;

        // 黑名单检查
        if (self instanceof SlotItemHandler slotItemHandler) {
            if (ModGameEvents.isBlacklistedItemHandler(slotItemHandler.getItemHandler())) return;
        }

        // 仅处理 mayPlace(EMPTY) 返回 false 的纯输出槽
        if (self.mayPlace(ItemStack.EMPTY)) return;

        NeoForge.EVENT_BUS.post(new ItemTakenFromSlotEvent(player, stack, container));
    }
}
