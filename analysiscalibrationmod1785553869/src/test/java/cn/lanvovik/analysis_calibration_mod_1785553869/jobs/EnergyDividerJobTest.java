/*
 * Tests for the Energy Divider run in a Sandbox, which places blocks, drives the player's clicks
 * and advances server ticks; each test feeds FE through the energy capability at a position and
 * then asserts the stored amounts after some ticks. The first test works through the opened
 * screen, so the client menu's target list and button clicks reach the block entity. The second
 * needs no screen: a divider with an empty store moves energy from a generator into a store.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/** The Energy Divider pushes its FE into, or balances, the FE stores in range. */
class EnergyDividerJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * A and B are the two analyzers placed east of the divider; A comes first in the target list
     * the assertions below rely on.
     */
    private static final BlockPos A = new BlockPos(4, 64, 0);
    private static final BlockPos B = new BlockPos(8, 64, 0);

    @Test
    void suppliesStoresInRangeSkipsExcludedAndClampsRange() {
        try (Sandbox s = new Sandbox()) {
            EnergyDividerBlockEntity divider = (EnergyDividerBlockEntity) s.place(ModBlocks.ENERGY_DIVIDER.get(), POS);
            s.place(ModBlocks.ANALYZER.get(), A);
            s.place(ModBlocks.ANALYZER.get(), B);
            s.player.setPos(2, 64, 2);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(EnergyDividerScreen.class, s.screen());
            // With simulate false, receiveEnergy returns the amount accepted, so the divider's own
            // store took all 1,500,000 FE.
            assertEquals(1_500_000, s.energy(POS).receiveEnergy(1_500_000, false));

            s.tick(1);
            // Each analyzer takes at most 1,000,000 FE a call; the first in the list is served first.
            assertEquals(1_000_000, s.energy(A).getEnergyStored());
            // 1,500,000 minus the 1,000,000 served to A leaves 500,000 for B, which empties the
            // divider.
            assertEquals(500_000, s.energy(B).getEnergyStored());
            assertEquals(0, divider.getEnergyStorage().getEnergy());
            assertTrue(s.level.getBlockState(POS).getValue(EnergyDividerBlock.LIT));

            // The row toggle of the first target excludes it from the supply.
            EnergyDividerMenu clientMenu = ((EnergyDividerScreen) s.screen()).getMenu();
            assertEquals(2, clientMenu.getTargets().size());
            // This point is the first row's exclude toggle on the screen.
            s.clickScreen(245, 35);
            assertTrue(clientMenu.getTargets().get(0).excluded());
            s.energy(POS).receiveEnergy(1_000_000, false);
            s.tick(1);
            assertEquals(1_000_000, s.energy(A).getEnergyStored());
            // B gets the whole 1,000,000 in one tick, 500,000 + 1,000,000 = 1,500,000, while the
            // excluded A keeps what it had.
            assertEquals(1_500_000, s.energy(B).getEnergyStored());

            // With its own store empty it balances, but receive-only stores are never sources.
            s.tick(5);
            assertEquals(1_000_000, s.energy(A).getEnergyStored());
            assertEquals(1_500_000, s.energy(B).getEnergyStored());
            // LIT goes false once a tick moves no energy.
            assertFalse(s.level.getBlockState(POS).getValue(EnergyDividerBlock.LIT));

            // +10 three times: the range is clamped to 24 chunks.
            for (int i = 0; i < 3; i++) s.clickScreen(80 + 1, 150 + 1);
            assertEquals(EnergyDividerBlockEntity.MAX_RANGE, divider.getRangeRadius());
        }
    }

    @Test
    void emptyDividerBalancesAGeneratorIntoAStore() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.ENERGY_DIVIDER.get(), POS);
            BlockPos generator = new BlockPos(12, 64, 0);
            s.place(ModBlocks.COMBUSTION_GENERATOR.get(), generator);
            s.place(ModBlocks.ANALYZER.get(), A);
            // One coal goes into slot 0 of the generator's item capability to fuel it.
            s.level.getCapability(Capabilities.ItemHandler.BLOCK, generator, null).insertItem(0, new ItemStack(Items.COAL), false);

            s.tick(300);

            int store = s.energy(A).getEnergyStored();
            int left = s.energy(generator).getEnergyStored();
            assertTrue(store > 0, "the store receives from the generator");
            // The generator may stay ahead by at most twice 2048 plus one tick's 40 FE, a gap of
            // 4,136 FE.
            assertTrue(left - store <= 2 * 2048 + 40, "balanced to within the threshold: " + left + " vs " + store);
            // 300 ticks at 40 FE make 12,000 FE, and all of it must sit in the generator or the
            // store.
            assertEquals(300 * 40, store + left, "40 FE a tick, nothing lost");
        }
    }
}
