/*
 * Turns a shift-click out of an output-only container slot into one server-side
 * ItemTakenFromSlotEvent carrying how many items actually left the slot. Three injections into
 * doClick work in order: the HEAD hook clears the per-menu capture fields, the hook before
 * quickMoveStack copies the source stack and raises the static QuickMoveTracker flag, and the TAIL
 * hook lowers the flag, compares counts and posts the event. While the flag is up, SlotMixin skips
 * its own onTake event, so the quick move is reported here instead.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ItemTakenFromSlotEvent;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.QuickMoveTracker;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin {

    /**
     * Copy of the source slot's stack taken just before the first quickMoveStack call of the
     * current click; EMPTY when nothing was captured.
     */
    @Unique
    private ItemStack acm$capturedBeforeItem = ItemStack.EMPTY;

    /**
     * Set once a capture happens in this click, so later quickMoveStack calls in the same click
     * cannot overwrite the first snapshot.
     */
    @Unique
    private boolean acm$didCaptureQuickMove = false;

    // =====================================================================
    // 进入 doClick 时重置标记
    // =====================================================================

    @Inject(method = "doClick", at = @At("HEAD"))
    private void beforeDoClick(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        acm$capturedBeforeItem = ItemStack.EMPTY;
        acm$didCaptureQuickMove = false;
    }

    // =====================================================================
    // QUICK_MOVE 拦截：激活 QuickMoveTracker + 捕获源槽位物品
    //
    // @At INVOKE 注入到 quickMoveStack() 调用之前。
    // 此时源槽位的物品尚未被修改。
    // 在此捕获源槽位完整物品，激活 QuickMoveTracker 标志。
    // =====================================================================

    @Inject(method = "doClick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;quickMoveStack(Lnet/minecraft/world/entity/player/Player;I)Lnet/minecraft/world/item/ItemStack;"))
    private void onQuickMoveStack(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        if (player == null || player.level().isClientSide) return;
        if (acm$didCaptureQuickMove) return;

        Slot slot = ((AbstractContainerMenu) (Object) this).slots.get(slotId);
        // Only slots whose mayPlace refuses even an empty stack are tracked, the same output-only
        // test SlotMixin applies; an empty source slot gives nothing to measure.
        if (slot == null || !slot.hasItem() || slot.mayPlace(ItemStack.EMPTY)) return;

        acm$capturedBeforeItem = slot.getItem().copy();
        acm$didCaptureQuickMove = true;
        QuickMoveTracker.isInQuickMove = true;
    }

    // =====================================================================
    // QUICK_MOVE 事件发送：doClick 执行完毕后检测变化并发送事件
    // =====================================================================

    @Inject(method = "doClick", at = @At("TAIL"))
    private void afterDoClick(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // Cleared before any early return, client side included, so the static flag does not stay
        // raised after the click that set it.
        QuickMoveTracker.isInQuickMove = false;

        if (player == null || player.level().isClientSide) return;
        if (!acm$didCaptureQuickMove) return;

        Slot slot = ((AbstractContainerMenu) (Object) this).slots.get(slotId);

        // 结果槽不发送事件
        if (slot instanceof ResultSlot) return;

        if (slot instanceof SlotItemHandler slotItemHandler) {
            if (ModGameEvents.isBlacklistedItemHandler(slotItemHandler.getItemHandler())) return;
        }

        // 检测物品是否被移动
        // 物品不一定消失——可能被移到另一个槽位（物品仍在游戏内）
        int afterCount = (slot != null && slot.hasItem()) ? slot.getItem().getCount() : 0;
        // The drop in the source slot is what moved: 64 captured and 10 left gives 54, and the
        // event carries a copy of the captured stack with count 54; if the slot kept or regained
        // its count, moved is zero or less and nothing is posted.
        int moved = acm$capturedBeforeItem.getCount() - afterCount;

        if (moved > 0 && !acm$capturedBeforeItem.isEmpty()) {
            ItemStack takenStack = acm$capturedBeforeItem.copyWithCount(moved);
            NeoForge.EVENT_BUS.post(new ItemTakenFromSlotEvent(player, takenStack, slot != null ? slot.container : null));
        }
    }
}
