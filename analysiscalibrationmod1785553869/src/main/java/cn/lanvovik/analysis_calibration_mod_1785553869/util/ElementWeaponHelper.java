package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Utility for reading/writing ElementAttachment on melee weapons and
 * applying hit effects based on attached elements.
 * <p>
 * Damage is raised by 10% per attached unit.
 * <p>
 * Single element:
 * - Fire:  Ignite target for 2 seconds
 * - Ice:   Apply Slowness amplifier 1 for 2 seconds
 * <p>
 * Two elements:
 * ROCK without WIND:  Resistance amplifier 4 self-buff for 1s
 * FIRE+WATER   :  Damage x1.5
 * FIRE+ICE     :  Damage x2.0
 * FIRE+GRASS   :  Ignite 10s
 * FIRE+THUNDER :  Damage x1.5
 * THUNDER+WATER:  Scheduled lightning strike on target
 * THUNDER+ICE  :  Damage x1.5
 * WATER+ICE    :  Frozen effect for 0.5s
 * GRASS+WATER  :  Wound effect for 3s
 * GRASS+THUNDER:  Damage x1.5
 * WIND+FIRE    :  AOE ignite 2s (4-block radius)
 * WIND+ICE     :  AOE slowness amplifier 1 for 2s (4-block radius)
 * WIND+WATER   :  Damage x2.0
 * WIND+THUNDER :  Damage x2.0
 */
public final class ElementWeaponHelper {
    private ElementWeaponHelper() {}

    private static final double AOE_RADIUS = 4.0;

    // ─────────────────────────────────────────────────────────
    //  Item read/write helpers
    // ─────────────────────────────────────────────────────────

    /** Get the current element attachments on a weapon. */
    public static Map<ElementType, Integer> getAttachments(ItemStack weapon) {
        // A stack without the component reads as EMPTY, so callers always receive a map and never
        // null.
        var data = weapon.getOrDefault(ModDataComponents.ELEMENT_ATTACHMENTS.get(), ModDataComponents.ElementAttachment.EMPTY);
        return data.elements();
    }

    /** Check if a weapon can have another element attached. */
    public static boolean canAttach(ItemStack weapon, ElementType type) {
        var data = weapon.getOrDefault(ModDataComponents.ELEMENT_ATTACHMENTS.get(), ModDataComponents.ElementAttachment.EMPTY);
        return data.canAttach(type);
    }

    /** Attach an element to a weapon, returning a new stack with the updated attachment. */
    public static ItemStack attach(ItemStack weapon, ElementType type) {
        var data = weapon.getOrDefault(ModDataComponents.ELEMENT_ATTACHMENTS.get(), ModDataComponents.ElementAttachment.EMPTY);
        // When attaching is refused, the same stack is returned; otherwise a modified copy is
        // returned. Callers must use the return value and never assume the input changed.
        if (!data.canAttach(type)) return weapon;
        var result = weapon.copy();
        result.set(ModDataComponents.ELEMENT_ATTACHMENTS.get(), data.attach(type));
        return result;
    }

    // ─────────────────────────────────────────────────────────
    //  Hit effects
    // ─────────────────────────────────────────────────────────

    /**
     * Apply element-based modifications to the incoming damage of an attack.
     */
    public static void applyWeaponEffects(Player attacker, ItemStack weapon, LivingEntity target,
                                           LivingIncomingDamageEvent event) {
        Map<ElementType, Integer> elements = getAttachments(weapon);
        if (elements.isEmpty()) return;

        // Count total attached units
        int totalUnits = elements.values().stream().mapToInt(Integer::intValue).sum();
        // Scales with the total of all unit counts, not with the number of distinct elements. For
        // example, 3 units gives 1.3, so 10 incoming damage becomes 13.
        float damageMultiplier = 1.0f + (totalUnits * 0.10f); // +10% per unit

        float baseDamage = event.getAmount() * damageMultiplier;

        // Combination effects apply only when exactly one or two distinct elements are attached.
        // Three or more get only the unit scaling.
        Set<ElementType> keys = elements.keySet();
        if (keys.size() == 1) {
            // ── Single element ──
            ElementType el = keys.iterator().next();
            switch (el) {
                case FIRE -> target.igniteForSeconds(2);
                case ICE -> addSlowness(target, 40);
                default -> {}
            }
        } else if (keys.size() == 2) {
            // ── Combined effects ──
            boolean hasFire = keys.contains(ElementType.FIRE);
            boolean hasWater = keys.contains(ElementType.WATER);
            boolean hasGrass = keys.contains(ElementType.GRASS);
            boolean hasThunder = keys.contains(ElementType.THUNDER);
            boolean hasIce = keys.contains(ElementType.ICE);
            boolean hasWind = keys.contains(ElementType.WIND);
            boolean hasRock = keys.contains(ElementType.ROCK);

            // Rock paired with anything but wind: self-buff
            if (hasRock && !hasWind) {
                // Amplifier 4 is Resistance V, and 20 ticks is 1 second. No pair below includes
                // ROCK, so for ROCK this buff is the only combination effect.
                attacker.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20, 4));
            }

            // With exactly two keys, at most one branch can match, so the order of this chain does
            // not change results. Multipliers stack on the unit scaling: for example, 13 with
            // FIRE+ICE becomes 26.
            if (hasFire && hasWater) {
                baseDamage *= 1.5;
            } else if (hasFire && hasIce) {
                baseDamage *= 2.0;
            } else if (hasFire && hasGrass) {
                target.igniteForSeconds(10);
            } else if (hasFire && hasThunder) {
                baseDamage *= 1.5;
            } else if (hasThunder && hasWater) {
                // Lightning is scheduled only server-side; on the client this pair has no effect.
                if (target.level() instanceof ServerLevel level) {
                    LightningScheduler.schedule(level, target);
                }
            } else if (hasThunder && hasIce) {
                baseDamage *= 1.5;
            } else if (hasWater && hasIce) {
                // 10 ticks is 0.5 seconds, and 60 ticks for Wound is 3 seconds.
                target.addEffect(new MobEffectInstance(ModMobEffects.FROZEN, 10, 0));
            } else if (hasGrass && hasWater) {
                target.addEffect(new MobEffectInstance(ModMobEffects.WOUND, 60, 0));
            } else if (hasGrass && hasThunder) {
                baseDamage *= 1.5;
            } else if (hasWind && hasFire) {
                aoeEffect(target, attacker, e -> e.igniteForSeconds(2));
            } else if (hasWind && hasIce) {
                aoeEffect(target, attacker, e -> addSlowness(e, 40));
            } else if (hasWind && hasWater) {
                baseDamage *= 2.0;
            } else if (hasWind && hasThunder) {
                baseDamage *= 2.0;
            }
        }

        event.setAmount(baseDamage);
    }

    // ─────────────────────────────────────────────────────────
    //  Effect helpers
    // ─────────────────────────────────────────────────────────

    private static void addSlowness(LivingEntity target, int durationTicks) {
        // Amplifier 1 is Slowness II. 40 ticks is 2 seconds.
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, durationTicks, 1));
    }

    private static void aoeEffect(LivingEntity center, Player attacker, Consumer<LivingEntity> effect) {
        var level = center.level();
        // The area is a cube extending 4 blocks each way (8×8×8), not a sphere, so corner entities
        // up to about 6.9 blocks away are hit.
        AABB area = new AABB(
            center.getX() - AOE_RADIUS, center.getY() - AOE_RADIUS, center.getZ() - AOE_RADIUS,
            center.getX() + AOE_RADIUS, center.getY() + AOE_RADIUS, center.getZ() + AOE_RADIUS
        );
        var nearbyEntities = level.getEntitiesOfClass(LivingEntity.class, area);
        for (var entity : nearbyEntities) {
            // Only the attacker is excluded; the struck target itself is inside the box and
            // receives the effect.
            if (entity != attacker) {
                effect.accept(entity);
            }
        }
    }
}
