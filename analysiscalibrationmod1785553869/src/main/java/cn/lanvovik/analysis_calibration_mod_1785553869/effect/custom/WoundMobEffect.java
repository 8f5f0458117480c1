package cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * 伤口：流血，持续期间每秒受到伤害。
 */
public class WoundMobEffect extends MobEffect {
    public WoundMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    /**
     * Each bleed deals 1 damage per amplifier level, so Wound I takes 1 health a second. Returning
     * true keeps the effect active.
     */
    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // 流血伤害
        entity.hurt(entity.damageSources().generic(), 1.0F + amplifier);
        return true;
    }

    /**
     * Bleeds once every 20 ticks, so the 60-tick Wound from a weapon hit bleeds three times.
     */
    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        return duration % 20 == 0;
    }
}
