/*
 * Reports each real, non-empty extraction from an ItemStackHandler by posting an
 * ItemAutoExtractEvent after extractItem returns, unless ModGameEvents lists that handler as
 * blacklisted.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ItemAutoExtractEvent;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemStackHandler.class)
public class ItemHandlerMixin {

    /**
     * 在 ItemStackHandler 的 extractItem(int, int, boolean) 执行完成后被调用。
     * 非模拟提取且当前 Handler 不在黑名单中时，
     * 对提取出的非空物品发布 ItemAutoExtractEvent。
     */
    @Inject(method = "extractItem", at = @At("RETURN"))
    private void onExtractItem(int slot, int amount, boolean simulate, CallbackInfoReturnable<ItemStack> cir) {
        // A simulated extraction only tests what could be taken and changes nothing, so it must
        // not produce an event.
        if (simulate) return;

        // 黑名单检查：跳过黑名单中的 Handler
        if (ModGameEvents.isBlacklistedItemHandler((ItemStackHandler) (Object) this)) return;

        ItemStack extracted = cir.getReturnValue();
        if (!extracted.isEmpty()) {
            // The event receives the same stack object that extractItem hands back to its caller.
            NeoForge.EVENT_BUS.post(new ItemAutoExtractEvent(extracted));
        }
    }
}
