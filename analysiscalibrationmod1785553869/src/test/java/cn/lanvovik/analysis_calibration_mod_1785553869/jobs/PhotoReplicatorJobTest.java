/*
 * Checks the Photo Replicator through its screen. `open` places the block and opens it, then
 * photos and a catalyst are shift-clicked in and FE is supplied. The first test runs a nether star
 * job for 100 ticks and checks the output slot, the used inputs, the energy and the LIT state. The
 * second checks that a non-catalyst is refused, that 999 FE makes no progress, that an ender pearl
 * gives a different photo, and that a result unlike the occupied output blocks the job.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.PhotoReplicatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PhotoReplicatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PhotoReplicatorScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;
import org.junit.jupiter.api.Test;

/** The Photo Replicator turns a photo and a catalyst into a special photo. */
class PhotoReplicatorJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void replicatesAPhotoWithANetherStar() {
        try (Sandbox s = new Sandbox()) {
            PhotoReplicatorBlockEntity be = open(s);
            assertInstanceOf(PhotoReplicatorScreen.class, s.screen());
            // Two photos go to slot 0 and the nether star to slot 1; slot 2 is the output.
            s.shiftClickIn(new ItemStack(ModItems.PHOTO.get(), 2));
            s.shiftClickIn(new ItemStack(Items.NETHER_STAR));
            // 100,000 FE pays exactly for a 100-tick job at 1,000 FE a tick.
            s.energy(POS).receiveEnergy(100_000, false);

            s.tick(1);
            // The block is lit after the first tick of work.
            assertTrue(s.level.getBlockState(POS).getValue(PhotoReplicatorBlock.LIT));
            // 1 + 99 = 100 ticks finish the job.
            s.tick(99);

            ItemStackHandler slots = be.getItemHandler();
            assertTrue(slots.getStackInSlot(2).is(ModItems.REPLICATED_PHOTO.get()));
            // One of the two photos and the whole catalyst are used, and the last of the energy is
            // spent.
            assertEquals(1, slots.getStackInSlot(0).getCount());
            assertTrue(slots.getStackInSlot(1).isEmpty());
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertFalse(s.level.getBlockState(POS).getValue(PhotoReplicatorBlock.LIT));
        }
    }

    @Test
    void refusesOtherCatalystsAMismatchedOutputAndRunsOnlyOnPower() {
        try (Sandbox s = new Sandbox()) {
            PhotoReplicatorBlockEntity be = open(s);
            ItemStackHandler slots = be.getItemHandler();
            ItemStack diamond = new ItemStack(Items.DIAMOND);
            s.shiftClickIn(diamond);
            // A diamond is not a catalyst, so shift-clicking leaves the player's stack at its full
            // count.
            assertEquals(1, diamond.getCount());                  // no catalyst: stays with the player
            assertTrue(slots.getStackInSlot(1).isEmpty());

            s.shiftClickIn(new ItemStack(ModItems.PHOTO.get(), 2));
            s.shiftClickIn(new ItemStack(Items.ENDER_PEARL));
            s.energy(POS).receiveEnergy(999, false);
            s.tick(5);                                            // under 1,000 FE a tick: no progress
            assertTrue(slots.getStackInSlot(2).isEmpty());
            assertEquals(999, s.energy(POS).getEnergyStored());

            // 999 + 200,001 = 201,000 FE, enough for two 100,000 FE jobs.
            s.energy(POS).receiveEnergy(200_001, false);
            s.tick(100);
            // The ender pearl catalyst makes an ender binding photo.
            assertTrue(slots.getStackInSlot(2).is(ModItems.ENDER_BINDING_PHOTO.get()));

            s.shiftClickIn(new ItemStack(Items.NETHER_STAR));     // result differs from the output
            s.tick(100);
            // The nether star would make a different photo than the one in the output, so nothing
            // runs. Output and input stay at 1, and the 101,000 FE left after the pearl job is
            // untouched.
            assertEquals(1, slots.getStackInSlot(2).getCount());
            assertEquals(1, slots.getStackInSlot(0).getCount());
            assertEquals(101_000, s.energy(POS).getEnergyStored());
        }
    }

    private static PhotoReplicatorBlockEntity open(Sandbox s) {
        PhotoReplicatorBlockEntity be = (PhotoReplicatorBlockEntity) s.place(ModBlocks.PHOTO_REPLICATOR.get(), POS);
        s.hold(ItemStack.EMPTY);
        // The hand is emptied so that using the block opens its screen.
        s.use(POS);
        return be;
    }
}
