package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.util.UsurperStackSizeManager;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives every stack of an item the maximum stack size that the Property Usurper twisted it to,
 * in place of the item's own.
 */
@Mixin(ItemStack.class)
public class ItemStackMaxStackSizeMixin {

    @Inject(method = "getMaxStackSize", at = @At("HEAD"), cancellable = true)
    private void usurperStackSizeOverride(CallbackInfoReturnable<Integer> cir) {
        int override = UsurperStackSizeManager.getOverrideForItem(((ItemStack) (Object) this).getItem());
        if (override > 0) {
            cir.setReturnValue(override);
        }
    }
}
