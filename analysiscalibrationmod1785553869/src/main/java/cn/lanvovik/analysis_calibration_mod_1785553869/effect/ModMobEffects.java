/*
 * Creates a deferred register for the mod's three mob effects: frozen, wound and dice blessing.
 * Each effect has its category and an RGB colour. The holders resolve to real effects only after
 * register has attached EFFECTS to the mod event bus.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.effect;

import cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom.DiceBlessingMobEffect;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom.FreezeMobEffect;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.custom.WoundMobEffect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMobEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "analysis_calibration_mod_1785553869");

    /**
     * The second argument is the effect's colour as 0xRRGGBB, as MobEffect uses it for particles
     * and display. The category decides whether the effect counts as harmful or beneficial.
     */
    public static final DeferredHolder<MobEffect, MobEffect> FROZEN = EFFECTS.register("frozen",
            () -> new FreezeMobEffect(MobEffectCategory.HARMFUL, 0x87CEEB));

    public static final DeferredHolder<MobEffect, MobEffect> WOUND = EFFECTS.register("wound",
            () -> new WoundMobEffect(MobEffectCategory.HARMFUL, 0xC41E3A));

    public static final DeferredHolder<MobEffect, MobEffect> DICE_BLESSING = EFFECTS.register("dice_blessing",
            () -> new DiceBlessingMobEffect(MobEffectCategory.BENEFICIAL, 0xE0B84A));

    /**
     * This must be called with the mod event bus while the mod is being constructed. If it is not,
     * get() on FROZEN, WOUND or DICE_BLESSING fails because the registry entries were never
     * created.
     */
    public static void register(IEventBus eventBus) {
        EFFECTS.register(eventBus);
    }
}
