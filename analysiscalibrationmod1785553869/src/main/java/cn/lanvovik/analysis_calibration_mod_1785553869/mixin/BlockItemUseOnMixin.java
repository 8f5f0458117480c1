/*
 * Stops block placement for any item carrying the USURPED_UNPLACEABLE component by answering FAIL
 * at the start of BlockItem.useOn, before the normal placement code runs; empty stacks and items
 * without the component fall through unchanged.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockItem.class)
public class BlockItemUseOnMixin {

    /**
     * 当物品拥有 USURPED_UNPLACEABLE Component 时，
     * 阻止放置方块（如在地面右键放置方块）。
     *
     * 注入点：{@link BlockItem#useOn(UseOnContext)} 的 HEAD。
     */
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void usurperBlockUnplaceable(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        ItemStack stack = context.getItemInHand();
        if (stack.isEmpty()) return;

        // Only the presence of the component is checked, not its value, and cancelling here skips
        // all of the block item's use-on behaviour, not just placement.
        if (stack.has(ModDataComponents.USURPED_UNPLACEABLE.get())) {
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }
}
