package cn.lanvovik.analysis_calibration_mod_1785553869.mixin;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the ticker of a block entity that a Time Stasis Field Generator holds frozen. Extra ticks
 * that other machines hand out directly are not stopped here.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public class BlockEntityTickFreezeMixin {

    @Shadow
    @Final
    private BlockEntity blockEntity;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void timeStasisFreeze(CallbackInfo ci) {
        if (TimeStasisBlockEntity.isFrozen(blockEntity.getLevel(), blockEntity.getBlockPos())) {
            ci.cancel();
        }
    }
}
