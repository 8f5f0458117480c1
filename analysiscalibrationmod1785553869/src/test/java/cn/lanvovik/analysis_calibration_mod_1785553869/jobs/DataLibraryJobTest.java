/*
 * Drives the Data Library at height 64. open() places it, moves the player next to it, uses it and
 * checks that its screen opened. shiftClickIn then fills the prime and input slots from the
 * player. The first test gives eight coal, 40 operation primes and 800,000 FE. After 800 ticks
 * everything is used up, coal is unlocked in the world's SpellUnlockData, and the screen's menu
 * lists a record of 8 coal. The second test shows progress stopping short of where a prime is
 * needed, and shows which slot accepts primes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.DataLibraryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.SpellUnlockData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Data Library records items, paying operation primes, and unlocks them for the compositor. */
class DataLibraryJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void recordsAnItemEightTimesAndUnlocksItWorldWide() {
        try (Sandbox s = new Sandbox()) {
            DataLibraryBlockEntity library = open(s);
            s.shiftClickIn(new ItemStack(ModItems.OPERATION_PRIME.get(), 40));
            s.shiftClickIn(new ItemStack(Items.COAL, 8));
            assertEquals(40, library.getPrimeHandler().getStackInSlot(0).getCount());
            assertEquals(8, library.getInputHandler().getStackInSlot(0).getCount());
            // receiveEnergy returns the amount accepted, so this also proves the buffer takes the
            // full 800,000 FE.
            assertEquals(800_000, s.energy(POS).receiveEnergy(800_000, false));

            // Each record takes 100 ticks at 1,000 FE per tick. Eight coal need 800 ticks and
            // exactly 800,000 FE.
            s.tick(800);

            assertTrue(SpellUnlockData.get(s.level).isUnlocked("minecraft:coal"));
            assertTrue(library.getInputHandler().getStackInSlot(0).isEmpty());
            // Each record uses 5 primes, so 8 coal use all 40.
            assertTrue(library.getPrimeHandler().getStackInSlot(0).isEmpty());
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertEquals(new ClientboundDataLibraryRecordPayload.Entry("minecraft:coal", 8),
                    ((DataLibraryScreen) s.screen()).getMenu().getRecords().get(0));
        }
    }

    @Test
    void progressWaitsForAPrimeAndPrimesAreNeverRecorded() {
        try (Sandbox s = new Sandbox()) {
            DataLibraryBlockEntity library = open(s);
            s.shiftClickIn(new ItemStack(Items.COAL, 1));
            s.energy(POS).receiveEnergy(100_000, false);
            s.tick(30);
            // Parked at 19 of 100: the step that would take a prime is not made and costs nothing.
            assertEquals(19, ((DataLibraryScreen) s.screen()).getMenu().getProgress());
            // Each progress step costs 1,000 FE, so 19 steps leave 81,000 of the 100,000.
            assertEquals(100_000 - 19 * 1_000, s.energy(POS).getEnergyStored());

            ItemStack primes = new ItemStack(ModItems.OPERATION_PRIME.get(), 64);
            s.shiftClickIn(primes);
            // 81 more ticks take progress from 19 to 100 and finish one record, spending 5 of the
            // 64 primes.
            s.tick(81);
            assertEquals(1, library.getRecordCount("minecraft:coal"));
            assertEquals(64 - 5, library.getPrimeHandler().getStackInSlot(0).getCount());

            // The prime slot takes 5 more; the input refuses the rest, which stays with the player.
            ItemStack more = new ItemStack(ModItems.OPERATION_PRIME.get(), 64);
            s.shiftClickIn(more);
            assertEquals(64, library.getPrimeHandler().getStackInSlot(0).getCount());
            // The prime slot held 59 and takes 5 to reach 64. The input slot refuses primes, so
            // the stack passed in keeps 59.
            assertEquals(59, more.getCount());
            assertTrue(library.getInputHandler().getStackInSlot(0).isEmpty());
        }
    }

    /**
     * Places the library, puts the player at 2,64,2 beside it and opens it with an empty hand.
     * Returns the block entity for slot and record checks.
     */
    private static DataLibraryBlockEntity open(Sandbox s) {
        DataLibraryBlockEntity library = (DataLibraryBlockEntity) s.place(ModBlocks.DATA_LIBRARY.get(), POS);
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(DataLibraryScreen.class, s.screen());
        return library;
    }
}
