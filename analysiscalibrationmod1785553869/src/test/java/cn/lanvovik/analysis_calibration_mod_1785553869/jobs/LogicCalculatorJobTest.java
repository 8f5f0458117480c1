/*
 * Drives the Logic Calculator's screen by computing pixel centres of maze cells and sending
 * clicks, drags and releases to them, then ticks the block entity while it walks the maze. Button
 * 0 on column 0 marks the entrance, button 1 on column 19 marks the exit, and a drag along a row
 * draws walls. The first test checks that a walk along a corridor with walls beside it finishes,
 * yields nine operation primes and spends all 190,000 FE. The second test checks the refusal
 * message for a maze with no path and the cancellation of a walk with no wall nearby.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LogicCalculatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LogicCalculatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Logic Calculator walks a 20×20 maze drawn on its screen and outputs operation primes. */
class LogicCalculatorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void walksAnEntranceToExitCorridorAndOutputsOnePrimePerTwentyTicks() {
        try (Sandbox s = new Sandbox()) {
            LogicCalculatorBlockEntity be = open(s);
            cell(s, 1, 0, 0);   // entrance
            cell(s, 1, 19, 1);  // exit
            // A wall row under the corridor, drawn by dragging from (2,1) to (2,18).
            LogicCalculatorScreen screen = (LogicCalculatorScreen) s.screen();
            screen.mouseClicked(x(s, 1), y(s, 2), 0);
            for (int col = 2; col <= 18; col++) {
                screen.mouseDragged(x(s, col), y(s, 2), 0, 7, 0);
            }
            screen.mouseReleased(x(s, 18), y(s, 2), 0);
            // Cells are indexed row × 20 + col, so row 2 gives 40 + col; the click on col 1 plus
            // the drag makes walls at 41 to 58.
            for (int col = 1; col <= 18; col++) assertTrue(be.getMaze().isWall(40 + col));
            assertEquals(190_000, s.energy(POS).receiveEnergy(190_000, false));

            s.clickScreen(180, 22);
            assertTrue(be.isSolving());
            cell(s, 5, 5, 0);
            // Cell (5, 5) is index 5 × 20 + 5 = 105; it stays open because the click came while
            // the walk was running.
            assertFalse(be.getMaze().isWall(105), "no edits while solving");

            // 190 ticks hold nine whole 20-tick steps, which matches the nine primes checked
            // below.
            s.tick(190);

            assertFalse(be.isSolving(), "the walker reached the exit");
            assertEquals(9, be.getOutputHandler().getStackInSlot(0).getCount());
            assertTrue(be.getOutputHandler().getStackInSlot(0).is(ModItems.OPERATION_PRIME.get()));
            assertEquals(0, s.energy(POS).getEnergyStored());
            // LIT is read one tick after the walk ended, giving the block a tick to turn it off.
            s.tick(1);
            assertFalse(s.level.getBlockState(POS).getValue(LogicCalculatorBlock.LIT));
        }
    }

    @Test
    void refusesAMazeWithoutPathAndCancelsAWalkWithNoWallNearby() {
        try (Sandbox s = new Sandbox()) {
            LogicCalculatorBlockEntity be = open(s);
            s.energy(POS).receiveEnergy(100_000, false);
            s.clickScreen(180, 22);
            assertFalse(be.isSolving());
            var shown = s.player.getShownMessages();
            // The check looks for the key text in the newest message the player was shown.
            assertTrue(shown.get(shown.size() - 1).getString().contains("logic_calc_path_missing"));

            cell(s, 1, 0, 0);
            cell(s, 1, 19, 1);
            // Index 20 is row 1, col 0, the cell just marked as entrance with button 0.
            assertFalse(be.getMaze().isWall(20), "boundary cells are never walls");
            s.clickScreen(180, 22);
            assertTrue(be.isSolving());
            s.tick(20);
            // At the 20-tick check the walker's 3×3 holds no wall: the walk is cancelled, nothing made.
            assertFalse(be.isSolving());
            assertTrue(be.getOutputHandler().getStackInSlot(0).isEmpty());
        }
    }

    private static LogicCalculatorBlockEntity open(Sandbox s) {
        LogicCalculatorBlockEntity be = (LogicCalculatorBlockEntity) s.place(ModBlocks.LOGIC_CALCULATOR.get(), POS);
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(LogicCalculatorScreen.class, s.screen());
        return be;
    }

    /**
     * Screen x of a cell's centre: the grid starts 28 px right of the GUI's left edge, cells are 7
     * px wide, and +3 lands mid-cell.
     */
    private static double x(Sandbox s, int col) {
        return ((LogicCalculatorScreen) s.screen()).getGuiLeft() + 28 + col * 7 + 3;
    }

    /**
     * Same for rows: the grid starts 18 px below the GUI's top edge.
     */
    private static double y(Sandbox s, int row) {
        return ((LogicCalculatorScreen) s.screen()).getGuiTop() + 18 + row * 7 + 3;
    }

    /**
     * A click followed by a release on the same cell, with no drag between them, so that only this
     * cell changes.
     */
    private static void cell(Sandbox s, int row, int col, int button) {
        s.screen().mouseClicked(x(s, col), y(s, row), button);
        s.screen().mouseReleased(x(s, col), y(s, row), button);
    }
}
