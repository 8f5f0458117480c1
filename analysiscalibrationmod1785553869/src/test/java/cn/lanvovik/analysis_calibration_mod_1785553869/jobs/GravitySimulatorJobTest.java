/*
 * Drives the gravity machine through its screen inside a Sandbox, clicking at pixel positions
 * built from the menu's layout constants. It then ticks once and reads the vertical motion of cows
 * that mob places at chosen distances, along with stored energy and the LIT state. The first test
 * checks a plain downward pull at acceleration 1 in the machine's own chunk. The second pushes the
 * settings past their limits, turns on reverse gravity and checks range, clamping and the
 * no-energy case.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GravitySimulatorMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GravitySimulatorMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GravitySimulatorMachineScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Gravity Simulator pushes the non-player entities of its chunk square down or up. */
class GravitySimulatorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The + click lands one pixel past BTN_X + BTN_W and the - click one pixel inside BTN_X, each
     * paired with a row's Y + 1.
     */
    private static final int PLUS = GravitySimulatorMachineMenu.BTN_X + GravitySimulatorMachineMenu.BTN_W + 1;
    private static final int MINUS = GravitySimulatorMachineMenu.BTN_X + 1;

    @Test
    void pullsMobsInItsChunkDownAndSlowsGroundedOnes() {
        try (Sandbox s = new Sandbox()) {
            GravitySimulatorMachineBlockEntity be = (GravitySimulatorMachineBlockEntity) s.place(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(GravitySimulatorMachineScreen.class, s.screen());
            s.clickScreen(PLUS, GravitySimulatorMachineMenu.ACCEL_Y + 1);
            // receiveEnergy returns the amount accepted, so 10,000 shows the buffer took all of
            // it.
            assertEquals(10_000, s.energy(POS).receiveEnergy(10_000, false));
            Mob inside = mob(s, 8, 8);
            Mob outside = mob(s, 40, 8);
            s.player.setPos(4, 64, 4);

            s.tick(1);

            assertEquals(1, be.getAcceleration());
            // After one tick at acceleration 1, the inside cow has -0.15 vertical motion and,
            // being on the ground, slowness at amplifier 0. The cow at x 40 lies in chunk 2 and
            // the player is skipped, so both stay at 0, and the tick costs 1,000 energy.
            assertEquals(-0.15, inside.getDeltaMovement().y, 1e-9);
            assertEquals(0, inside.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertEquals(0.0, outside.getDeltaMovement().y);
            assertEquals(0.0, s.player.getDeltaMovement().y);
            assertEquals(9_000, s.energy(POS).getEnergyStored());
            assertTrue(s.level.getBlockState(POS).getValue(GravitySimulatorMachineBlock.LIT));
        }
    }

    @Test
    void reverseAtTopAccelerationPushesEveryNonPlayerEntityUp() {
        try (Sandbox s = new Sandbox()) {
            GravitySimulatorMachineBlockEntity be = (GravitySimulatorMachineBlockEntity) s.place(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            s.clickScreen(GravitySimulatorMachineMenu.LABEL_X + 1, GravitySimulatorMachineMenu.REVERSE_Y + 1);
            // Seven + clicks from 0 would reach 7, and range gets one - click and then seven +
            // clicks. Both read back 5, the top of their 0..5 clamps.
            for (int i = 0; i < 7; i++) s.clickScreen(PLUS, GravitySimulatorMachineMenu.ACCEL_Y + 1);
            s.clickScreen(MINUS, GravitySimulatorMachineMenu.RANGE_Y + 1);
            for (int i = 0; i < 7; i++) s.clickScreen(PLUS, GravitySimulatorMachineMenu.RANGE_Y + 1);
            assertEquals(5, be.getAcceleration(), "acceleration is clamped to 0..5");
            assertEquals(5, be.getRangeRadius(), "range is clamped to 0..5 chunks");
            assertTrue(be.isReverseGravity());
            // x 88 is in chunk 5, inside a 5-chunk range, while x 104 is in chunk 6, just outside
            // it.
            Mob far = mob(s, 5 * 16 + 8, 8);
            Mob beyond = mob(s, 6 * 16 + 8, 8);
            s.player.setPos(2, 64, 2);

            s.tick(1);
            assertFalse(s.level.getBlockState(POS).getValue(GravitySimulatorMachineBlock.LIT),
                    "no energy: the machine stays off");
            assertFalse(far.isRemoved());

            s.energy(POS).receiveEnergy(1_000, false);
            s.tick(1);
            assertFalse(far.isRemoved(), "mobs are pushed, not deleted");
            // Reverse gravity at acceleration 5 sets upward motion to 0.08 + 5 * 0.15 = 0.83,
            // while the cow past the range keeps 0.
            assertEquals(0.08 + 5 * 0.15, far.getDeltaMovement().y, 1e-9);
            assertEquals(0.0, beyond.getDeltaMovement().y);
            assertFalse(s.player.isRemoved());

            // A click on the reverse switch row leaves the machine disabled.
            s.clickScreen(GravitySimulatorMachineMenu.LABEL_X + 1, GravitySimulatorMachineMenu.REVERSE_SWITCH_Y + 1);
            assertFalse(be.isEnabled());
        }
    }

    private static Mob mob(Sandbox s, double x, double z) {
        // Each cow is marked as on the ground before it is added, which the slowness check relies
        // on.
        Mob mob = EntityType.COW.create(s.level);
        mob.setPos(x, 64, z);
        mob.setOnGround(true);
        s.level.addFreshEntity(mob);
        return mob;
    }
}
