/*
 * A mob effect with no tick behaviour of its own; it only hands its category and color to the
 * parent.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * 命运骰子祝福：效果本身不做任何事。
 * 祝福类型存于效果等级（amplifier），由 FortuneDiceEffects 与 FortuneDiceEffectHandler 读取并兑现。
 */
public class DiceBlessingMobEffect extends MobEffect {
    public DiceBlessingMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
