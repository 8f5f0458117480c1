/*
 * Checks the /open command through helpers shared with `QuantumTerminalJobTest`. `terminal` sets
 * up a terminal with named bindings, `open` runs the command with a name and returns its result,
 * and `last` reads the newest message. The cases cover opening a far analyzer and a far chest for
 * 10,000 FE each, and the failures for blank or unknown names, a missing dimension and a chunk
 * that never loads.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.FAR;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.MSG;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.TERMINAL;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.binding;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.last;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.open;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.QuantumTerminalJobTest.terminal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RemoteContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

/** /open <name> opens a terminal binding's machine from anywhere. */
class OpenCommandJobTest {

    @Test
    void opensTheBoundAnalyzerFromAfar() {
        try (Sandbox s = new Sandbox()) {
            // The analyzer stands at `FAR`, which the terminal binding below names "box".
            s.place(ModBlocks.ANALYZER.get(), FAR);
            terminal(s, binding("box", FAR));
            s.energy(TERMINAL).receiveEnergy(10_000, false);

            assertEquals(1, open(s, "box"));
            assertInstanceOf(AnalyzerScreen.class, s.screen());
            assertEquals(0, s.energy(TERMINAL).getEnergyStored());   // 10,000 FE an open
            s.tick(20);                                               // 300 blocks away, still open
            assertInstanceOf(AnalyzerMenu.class, s.player.containerMenu);
        }
    }

    @Test
    void opensABoundChestInTheRemoteContainerScreen() {
        try (Sandbox s = new Sandbox()) {
            // A plain chest is set at `FAR`, and two diamonds go in its slot 4 to be seen from
            // afar.
            s.level.setBlockAndUpdate(FAR, Blocks.CHEST.defaultBlockState());
            ((ChestBlockEntity) s.level.getBlockEntity(FAR)).setItem(4, new ItemStack(Items.DIAMOND, 2));
            terminal(s, binding("chest", FAR));
            s.energy(TERMINAL).receiveEnergy(10_000, false);

            assertEquals(1, open(s, "chest"));
            RemoteContainerScreen screen = assertInstanceOf(RemoteContainerScreen.class, s.screen());
            // A single chest has 27 slots, and the remote menu shows that many container slots.
            assertEquals(27, screen.getMenu().getContainerSlots());
            // One tick lets the chest's contents reach the client menu before slot 4 is read.
            s.tick(1);
            assertTrue(screen.getMenu().getSlot(4).getItem().is(Items.DIAMOND));
            assertEquals(0, s.energy(TERMINAL).getEnergyStored());
        }
    }

    @Test
    void reportsBlankAndUnknownNamesMissingDimensionsAndUnreachableChunks() {
        try (Sandbox s = new Sandbox()) {
            // "gone" points at a dimension the server does not have; "sky" points at y 5,000 in
            // the default dimension.
            terminal(s, binding("gone", ResourceLocation.parse("minecraft:nowhere"), FAR),
                    binding("sky", new BlockPos(0, 5_000, 0)));
            // 100,000 FE covers several 10,000 FE opens, so energy is not what makes these cases
            // fail.
            s.energy(TERMINAL).receiveEnergy(100_000, false);

            // A name of only spaces counts as blank: the result is 0 and the usage message is
            // shown.
            assertEquals(0, open(s, "   "));
            assertEquals(MSG + "open_usage", last(s));
            assertEquals(0, open(s, "nothing"));
            // The expected text carries the unknown name in parentheses after the key.
            assertEquals(MSG + "binding_not_found(nothing)", last(s));
            assertEquals(0, open(s, "gone"));
            // An unknown dimension fails at once with result 0.
            assertEquals(MSG + "binding_dimension_missing", last(s));

            assertEquals(1, open(s, "sky"));                          // waits for the chunk
            // After 199 ticks no new message has come, so the newest is still the dimension
            // message from before.
            s.tick(199);
            assertEquals(MSG + "binding_dimension_missing", last(s));
            s.tick(1);
            // On the 200th tick the wait ends with the unreachable message.
            assertEquals(MSG + "binding_chunk_unreachable", last(s));
            // No screen was opened for the failed wait.
            assertNull(s.screen());
        }
    }
}
