/*
 * Defines the frozen effect. Because shouldApplyEffectTickThisTick always answers true,
 * applyEffectTick runs every tick, cancelling all velocity and refreshing the frozen counter.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class FreezeMobEffect extends MobEffect {
    public FreezeMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // 清除运动
        entity.setDeltaMovement(0, 0, 0);
        // 设置冰冻帧数
        entity.setTicksFrozen(10);
        // Returning true keeps the effect active; the amplifier is ignored, so every level behaves
        // the same.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return true;
    }
}
