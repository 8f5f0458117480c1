/*
 * The single test places a generator at POS and a cosmic smelter just east of it. The smelter
 * serves only as an energy sink, so the FE pushed out can be read from its storage. Fuel is
 * shift-clicked in through the generator's screen. Over the following ticks the test checks the
 * fuel count, the LIT block state, the burn counters shown by the menu and the energy in the sink.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CombustionGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CombustionGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CombustionGeneratorScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Combustion Generator burns furnace fuel for 40 FE a tick and pushes it to its neighbours. */
class CombustionGeneratorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos SINK = POS.east();

    @Test
    void burnsCoalForFortyFeATickIntoTheNeighbour() {
        try (Sandbox s = new Sandbox()) {
            CombustionGeneratorBlockEntity be = (CombustionGeneratorBlockEntity) s.place(ModBlocks.COMBUSTION_GENERATOR.get(), POS);
            s.place(ModBlocks.COSMIC_SMELTER.get(), SINK);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            s.player.setPos(0.5, 64, 2.5);
            CombustionGeneratorScreen screen = (CombustionGeneratorScreen) s.screen();

            s.shiftClickIn(new ItemStack(Items.DIAMOND, 4));
            // The 4 diamonds are refused, so the slot is still empty.
            assertTrue(be.getItemHandler().getStackInSlot(0).isEmpty(), "the slot takes only fuel");
            s.shiftClickIn(new ItemStack(Items.COAL, 2));
            assertEquals(2, be.getItemHandler().getStackInSlot(0).getCount());

            s.tick(1);
            // The first tick takes one coal from the slot and starts a burn of 1,600 ticks, of
            // which 1,599 remain.
            assertEquals(1, be.getItemHandler().getStackInSlot(0).getCount());
            assertTrue(s.level.getBlockState(POS).getValue(CombustionGeneratorBlock.LIT));
            // The 40 FE made in that tick has already reached the sink.
            assertEquals(40, s.energy(SINK).getEnergyStored());
            assertEquals(1_599, screen.getMenu().getBurnTimeRemaining());
            assertEquals(1_600, screen.getMenu().getBurnTimeTotal());

            s.tick(1_599);
            // 1,600 ticks × 40 FE = 64,000. The second coal is still in its slot, so the next burn
            // starts on a later tick.
            assertEquals(64_000, s.energy(SINK).getEnergyStored(), "one coal: 1,600 ticks of 40 FE");
            assertEquals(1, be.getItemHandler().getStackInSlot(0).getCount());
            // The 1,601 ticks cover the second coal's 1,600 ticks of burning plus one more tick
            // with nothing to burn, after which the block is no longer lit.
            s.tick(1_601);
            assertEquals(128_000, s.energy(SINK).getEnergyStored());
            // The generator keeps no energy of its own, because everything it made was pushed to
            // the sink.
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertFalse(s.level.getBlockState(POS).getValue(CombustionGeneratorBlock.LIT));
        }
    }
}
