/*
 * Checks what element attachments do in combat. weapon() builds a held diamond carrying element
 * units added through ElementWeaponHelper.attach, zombie() spawns zombies along x at height 64,
 * and the player attacks them directly. The tests cover the 10 % bonus per unit on a base hit of
 * 1, fire setting the target alight, and the tooltip lines. They also cover pair effects:
 * freezing, a wound, a resistance buff on the attacker, and fire spreading to a nearby mob.
 * Thunder with water calls three delayed lightning hits of 5 each.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementWeaponHelper;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** A weapon carrying elements hits harder, adds the elements' effects, and lists them in its tooltip. */
class ElementWeaponJobTest {
    /**
     * Namespace in the raw tooltip translation keys that the first test matches.
     */
    private static final String MOD = "analysis_calibration_mod_1785553869";

    /** A weapon (any held item counts) with the elements attached one unit at a time, as the Element Attacher does. */
    private static ItemStack weapon(ElementType... elements) {
        ItemStack weapon = new ItemStack(Items.DIAMOND);
        for (ElementType element : elements) {
            // attach returns the stack to keep, so each result is fed to the next call. For
            // example, FIRE, FIRE gives two fire units.
            weapon = ElementWeaponHelper.attach(weapon, element);
        }
        return weapon;
    }

    /**
     * Spawns at height 64 with the given x. The target at 2 and a bystander at 4 stand close
     * enough for the wind-fire spread check.
     */
    private static Mob zombie(Sandbox s, int x) {
        return EntityType.ZOMBIE.spawn(s.level, new BlockPos(x, 64, 0), MobSpawnType.COMMAND);
    }

    @Test
    void fireWeaponHitsHarderSetsAlightAndTellsItsElements() {
        try (Sandbox s = new Sandbox()) {
            Mob zombie = zombie(s, 2);
            s.hold(weapon(ElementType.FIRE, ElementType.FIRE));
            s.player.attack(zombie);

            // Two units add 20 %, so the hit of 1 becomes 1.2 and the zombie's 20 health drops to
            // 18.8.
            assertEquals(20 - 1.2f, zombie.getHealth(), 1e-4); // a hit of 1, +10 % per unit
            // The burn the hit sets on the zombie is expected to be exactly 40 ticks.
            assertEquals(40, zombie.getRemainingFireTicks());
            List<String> tooltip = s.player.getMainHandItem()
                    .getTooltipLines(Item.TooltipContext.of(s.level), s.player, TooltipFlag.NORMAL)
                    .stream().map(Component::getString).toList();
            assertTrue(tooltip.contains("tooltip." + MOD + ".element_attach_header"), tooltip::toString);
            assertTrue(tooltip.contains("element." + MOD + ".fire ×2"), tooltip::toString);
            // Lines are raw keys with their arguments. The boost shows 20 for two units, which
            // matches the 1.2 damage above.
            assertTrue(tooltip.contains("tooltip." + MOD + ".element_damage_boost(20)"), tooltip::toString);
        }
    }

    @Test
    void pairsOfElementsAddTheirCombinedEffects() {
        try (Sandbox s = new Sandbox()) {
            Mob target = zombie(s, 2);
            Mob bystander = zombie(s, 4);

            // The plain hit removes 1, so the pair hit is measured from 19.
            s.hold(new ItemStack(Items.DIAMOND)); // no elements: a plain hit
            s.player.attack(target);
            s.hold(weapon(ElementType.FIRE, ElementType.ICE));
            s.player.attack(target);
            // FIRE with ICE is two units, or 1.2, and this pair doubles it. The result is 20 − 1 −
            // 2.4 = 16.6.
            assertEquals(20 - 1 - 2.4f, target.getHealth(), 1e-4); // 1.2 doubled

            s.hold(weapon(ElementType.WATER, ElementType.ICE));
            s.player.attack(target);
            // The target is hit again with each new pair, so every check reads the effect the last
            // hit added.
            assertTrue(target.hasEffect(ModMobEffects.FROZEN));

            s.hold(weapon(ElementType.GRASS, ElementType.WATER));
            s.player.attack(target);
            assertTrue(target.hasEffect(ModMobEffects.WOUND));

            s.hold(weapon(ElementType.ROCK, ElementType.FIRE));
            s.player.attack(target);
            // The rock pair buffs the attacker rather than the target.
            assertTrue(s.player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
            // The target stays unlit even though the weapon carries a fire unit.
            assertFalse(target.isOnFire()); // rock pairs give only the self-buff

            s.hold(weapon(ElementType.WIND, ElementType.FIRE));
            s.player.attack(target);
            // The wind-fire pair ignites the bystander two blocks away, while the attacker is not
            // set on fire.
            assertTrue(bystander.isOnFire());
            assertFalse(s.player.isOnFire());
        }
    }

    @Test
    void thunderAndWaterCallThreeLightningStrikesAMinuteApart() {
        try (Sandbox s = new Sandbox()) {
            Mob target = zombie(s, 2);
            s.hold(weapon(ElementType.THUNDER, ElementType.WATER));
            s.player.attack(target);
            float afterHit = target.getHealth();

            // No damage for 59 ticks, so the first strike has not landed yet.
            s.tick(59);
            assertEquals(afterHit, target.getHealth(), 1e-4);
            s.tick(1);
            // The first strike lands on tick 60 and takes 5.
            assertEquals(afterHit - 5, target.getHealth(), 1e-4);
            s.tick(200);
            // By tick 260 all three strikes have landed, taking 15 in all.
            assertEquals(afterHit - 15, target.getHealth(), 1e-4);
        }
    }
}
