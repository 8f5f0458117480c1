/*
 * Each test opens the etcher at POS through open and drives it with screen clicks at fixed
 * coordinates and GLFW key codes. It reads the game state back through the menu. The grid comes as
 * a flat byte array of 10 columns in row-major order, where 0 means empty; leftmostColumn and
 * filled read it. The fragment test writes a "fragments" byte array into the saved tag and loads
 * it back. It then crafts through the inventory screen that the etcher's screen opens.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherInventoryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The Causality Etcher's falling-block game on a 10 x 20 grid (500 FE a tick while a piece
 * falls) and its fragment inventory, where 9 fragments of a level make one causality logic circuit.
 */
class CausalityEtcherJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private static CausalityEtcherBlockEntity open(Sandbox s) {
        CausalityEtcherBlockEntity be = (CausalityEtcherBlockEntity) s.place(ModBlocks.CAUSALITY_ETCHER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(CausalityEtcherScreen.class, s.screen());
        return be;
    }

    /**
     * The column of a cell is i % 10, so cell 23 lies in column 3. The result is 10, one past the
     * last column, when the grid is empty.
     */
    private static int leftmostColumn(byte[] grid) {
        int min = 10;
        for (int i = 0; i < grid.length; i++) if (grid[i] != 0) min = Math.min(min, i % 10);
        return min;
    }

    /**
     * Counts cells that are not empty; a single piece on the grid gives 4.
     */
    private static int filled(byte[] grid) {
        int n = 0;
        for (byte b : grid) if (b != 0) n++;
        return n;
    }

    @Test
    void playsUntilTheStackReachesTheTopPausingAndResettingOnTheWay() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            CausalityEtcherScreen screen = (CausalityEtcherScreen) s.screen();
            CausalityEtcherMenu menu = screen.getMenu();
            s.energy(POS).receiveEnergy(1_000_000, false);
            // This tick runs before the game starts, so the 500 FE checked after the start comes
            // from the one running tick alone.
            s.tick(1);

            s.clickScreen(119, 17);   // start
            s.tick(1);
            assertTrue(menu.isRunning());
            assertEquals(4, filled(menu.getGrid()), "one piece on the grid");
            assertEquals(1_000_000 - 500, s.energy(POS).getEnergyStored());
            // The column is read before the key press, so the next assertion can expect it to move
            // by exactly one.
            int column = leftmostColumn(menu.getGrid());
            screen.keyPressed(65, 0, 0);   // A: left
            s.tick(1);
            assertEquals(column - 1, leftmostColumn(menu.getGrid()));

            s.clickScreen(119, 17);   // pause
            // Energy is read right after the pause click, and the 5 paused ticks must leave it
            // unchanged.
            int energy = s.energy(POS).getEnergyStored();
            s.tick(5);
            assertTrue(menu.isPaused());
            assertEquals(energy, s.energy(POS).getEnergyStored(), "no energy used while paused");
            s.clickScreen(119, 17);   // resume

            screen.keyPressed(83, 0, 0);   // S: fall one row a tick
            // The loop stops after at most 1,000 ticks, so the test ends even if the game never
            // does.
            for (int i = 0; i < 1_000 && !menu.isGameOver(); i++) s.tick(1);
            assertTrue(menu.isGameOver(), "pieces dropped in the middle stack up to the top");
            assertFalse(menu.isRunning());
            // Once the game is over, the etcher draws no more energy over 5 further ticks.
            energy = s.energy(POS).getEnergyStored();
            s.tick(5);
            assertEquals(energy, s.energy(POS).getEnergyStored());

            s.clickScreen(119, 121);  // reset
            s.tick(1);
            // After the reset click and one tick, the grid is fully empty and the game-over state
            // is cleared.
            assertEquals(0, filled(menu.getGrid()));
            assertFalse(menu.isGameOver());
        }
    }

    @Test
    void nineFragmentsOfALevelMakeOneCircuit() {
        try (Sandbox s = new Sandbox()) {
            CausalityEtcherBlockEntity be = open(s);
            // The etcher as saved with 9 basic (level 0) and 8 advanced (level 1) fragments.
            CompoundTag saved = be.saveWithoutMetadata(s.level.registryAccess());
            // The 17 bytes are written over the saved tag and loaded back. This is how the test
            // seeds the counts that the menu then reports as 9 and 8.
            byte[] fragments = new byte[17];
            for (int i = 9; i < 17; i++) fragments[i] = 8;
            saved.putByteArray("fragments", fragments);
            // The tag is loaded into the same block entity that is open, so the screens below see
            // the new fragments.
            be.loadWithComponents(saved, s.level.registryAccess());

            s.clickScreen(119, 105);  // fragment inventory
            CausalityEtcherInventoryScreen screen = assertInstanceOf(CausalityEtcherInventoryScreen.class, s.screen());
            // A tick passes before the counts are read from the inventory menu.
            s.tick(1);
            assertEquals(9, screen.getMenu().getNormalCount());
            assertEquals(8, screen.getMenu().getAdvancedCount());

            s.clickScreen(85, 103);   // craft
            // The crafted circuit appears in slot 0 of the open menu.
            assertTrue(s.player.containerMenu.getSlot(0).getItem().is(ModItems.BASIC_CAUSALITY_LOGIC_CIRCUIT.get()));
            s.clickScreen(85, 103);   // only 0 basic fragments left
            // The second craft adds nothing, because the first one used all 9 basic fragments.
            assertEquals(1, s.player.containerMenu.getSlot(0).getItem().getCount());

            s.clickScreen(27, 103);   // next recipe: advanced
            s.tick(1);
            s.clickScreen(85, 103);   // 8 advanced fragments are too few
            // The advanced recipe needs 9 fragments, so 8 make nothing and the slot still holds
            // the one basic circuit.
            assertEquals(1, s.player.containerMenu.getSlot(0).getItem().getCount());

            // Quick-moving slot 0 sends the circuit into the player's inventory.
            s.player.containerMenu.clicked(0, 0, ClickType.QUICK_MOVE, s.player);
            assertTrue(s.player.getInventory().contains(new ItemStack(ModItems.BASIC_CAUSALITY_LOGIC_CIRCUIT.get())));
        }
    }
}
