/*
 * Checks the Annihilation Imbuement's two halves through its screen. Potions go into the upper
 * half to reach players and into the lower half to reach mobs. The helper open places the block at
 * POS, stands the player beside it in the same chunk and opens the screen with an empty hand. The
 * helper potion builds a bottle whose only effect is Speed for 3600 ticks, so each test can watch
 * that one effect appear, last and vanish.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnnihilationImbuementBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementScreen;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.Test;

/** The Annihilation Imbuement gives its potions' effects to players (upper) and mobs (lower). */
class AnnihilationImbuementJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void upperHalfGivesPlayersInItsChunkTheEffectWhileTheyStay() {
        try (Sandbox s = new Sandbox()) {
            AnnihilationImbuementBlockEntity be = open(s);
            // Shift-clicking puts the potion in the upper half, the one the clickScreen at (110,
            // 27) enables, as isUpperEnabled confirms.
            s.shiftClickIn(potion(Items.POTION));
            s.clickScreen(110, 27);
            assertTrue(be.isUpperEnabled());
            s.energy(POS).receiveEnergy(50_000, false);

            s.tick(1);
            assertTrue(s.player.hasEffect(MobEffects.MOVEMENT_SPEED));
            assertTrue(s.level.getBlockState(POS).getValue(AnnihilationImbuementBlock.LIT));
            // The asserted stores fit a cost of 10,000 a tick: 50,000 becomes 40,000 after this
            // tick and 0 after the fifth tick below.
            assertEquals(40_000, s.energy(POS).getEnergyStored());

            // x = 20 lies in the next chunk along x, outside the machine's chunk at x 0–15.
            s.player.setPos(20, 64, 2);
            s.tick(1);
            assertFalse(s.player.hasEffect(MobEffects.MOVEMENT_SPEED), "leaving the chunk removes it");

            // The entanglement card makes the upper half server-wide.
            s.player.setPos(2, 64, 2);
            // The player returns inside the chunk and reach first, so the use reopens the screen
            // for the card.
            s.use(POS);
            s.shiftClickIn(new ItemStack(ModItems.ENTANGLEMENT_CARD.get()));
            assertTrue(be.isEntangled());
            s.player.setPos(20, 64, 2);
            s.tick(1);
            assertTrue(s.player.hasEffect(MobEffects.MOVEMENT_SPEED));

            s.tick(2);
            assertEquals(0, s.energy(POS).getEnergyStored());
            s.tick(1);
            // Once the store is empty, the next tick stops the machine and the effect goes with
            // it.
            assertFalse(s.player.hasEffect(MobEffects.MOVEMENT_SPEED), "stopping removes it");
        }
    }

    @Test
    void lowerHalfAffectsMobsOnlyRangesClampAndSplashPotionsAreRefused() {
        try (Sandbox s = new Sandbox()) {
            AnnihilationImbuementBlockEntity be = open(s);
            ItemStack splash = potion(Items.SPLASH_POTION);
            s.shiftClickIn(splash);
            // A refused stack stays in the player's inventory, so its count is still 1.
            assertEquals(1, splash.getCount(), "splash potions are refused");
            // Puts the potion straight into the lower half's first slot, since shift-clicking
            // would send it to the upper half.
            s.putIn(potion(Items.POTION), AnnihilationImbuementMenu.LOWER_START);
            s.clickScreen(110, 101);
            for (int i = 0; i < 3; i++) s.clickScreen(55, 61);
            for (int i = 0; i < 2; i++) s.clickScreen(55, 135);
            // Three clicks on one button and two on another leave the ranges at 24 and 12.
            assertEquals(24, be.getUpperRange());
            assertEquals(12, be.getLowerRange());
            Mob cow = EntityType.COW.create(s.level);
            // x = 12·16 + 8 = 200 is the centre of chunk 12 along x, so the cow lies just within a
            // lower range of 12 if that range counts chunks.
            cow.setPos(12 * 16 + 8, 64, 8);
            s.level.addFreshEntity(cow);
            s.energy(POS).receiveEnergy(10_000, false);

            s.tick(1);

            assertTrue(cow.hasEffect(MobEffects.MOVEMENT_SPEED));
            // The player stands right beside the machine yet gets nothing, because the lower half
            // affects mobs only.
            assertFalse(s.player.hasEffect(MobEffects.MOVEMENT_SPEED));
        }
    }

    @Test
    void eachMobInRangeGetsItsOwnEffectThatRunsDownAtOneTickATick() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            s.putIn(potion(Items.POTION), AnnihilationImbuementMenu.LOWER_START);
            s.clickScreen(110, 101);
            Mob cow = EntityType.COW.create(s.level);
            Mob pig = EntityType.PIG.create(s.level);
            cow.setPos(8, 64, 8);
            pig.setPos(9, 64, 9);
            s.level.addFreshEntity(cow);
            s.level.addFreshEntity(pig);
            s.energy(POS).receiveEnergy(10_000, false);

            s.tick(1);

            // 3600 ticks from the potion, minus the one tick that ran after the effect was given.
            assertEquals(3599, cow.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
            assertEquals(3599, pig.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
        }
    }

    /**
     * Leaves the player at (2, 64, 2), in the machine's chunk and within reach, with the machine's
     * screen open.
     */
    private static AnnihilationImbuementBlockEntity open(Sandbox s) {
        AnnihilationImbuementBlockEntity be =
                (AnnihilationImbuementBlockEntity) s.place(ModBlocks.ANNIHILATION_IMBUEMENT.get(), POS);
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(AnnihilationImbuementScreen.class, s.screen());
        return be;
    }

    private static ItemStack potion(Item bottle) {
        ItemStack stack = new ItemStack(bottle);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(),
                List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600))));
        return stack;
    }
}
