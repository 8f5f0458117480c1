/*
 * Checks the Wireless Loudspeaker using the terminal, target, message prefix and last-message
 * helpers of InteractionBinderJobTest. boundTerminal gives a terminal with the binding "box" to an
 * analyzer and a loudspeaker bound to it. openList uses the loudspeaker in the air to get the list
 * screen, and clickRowThenOpen selects the first row and presses the open button. The tests cover
 * the energy cost of opening, deleting rows, refusals when the loudspeaker or terminal is gone,
 * and a selection that follows its row.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.InteractionBinderJobTest.MSG;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.InteractionBinderJobTest.TARGET;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.InteractionBinderJobTest.TERMINAL;
import static cn.lanvovik.analysis_calibration_mod_1785553869.jobs.InteractionBinderJobTest.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.WirelessLoudspeakerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CombustionGeneratorMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Wireless Loudspeaker lists a terminal's bindings anywhere and opens one as /open does. */
class WirelessLoudspeakerJobTest {

    @Test
    void listsTheBoundTerminalsBindingsAndOpensOneForTenThousandFe() {
        try (Sandbox s = new Sandbox()) {
            QuantumTerminalBlockEntity terminal = boundTerminal(s);
            // The terminal gets 15,000 FE through its energy capability, with no side given.
            s.level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, TERMINAL, null)
                    .receiveEnergy(15_000, false);

            WirelessLoudspeakerScreen screen = openList(s);
            GuiGraphics g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            assertEquals(1, g.items().size());                                   // one row, the analyzer's icon
            assertTrue(g.items().get(0).stack().is(ModBlocks.ANALYZER.get().asItem()));
            clickRowThenOpen(screen);
            assertInstanceOf(AnalyzerMenu.class, s.player.containerMenu);
            // Opening drew 10,000 FE from the terminal's 15,000, leaving 5,000.
            assertEquals(5_000, terminal.getEnergyStorage().getEnergyStored());

            // The cross on a row deletes the binding from the terminal.
            Minecraft.getInstance().player.closeContainer();
            screen = openList(s);
            int px = (screen.width - 176) / 2, py = (screen.height - 176) / 2;
            // The 176 by 176 panel is centred. The first row's delete cross is at px + 12 + 152 -
            // 9 = px + 155, and py + 36 + 5 = py + 41 lands inside that row.
            screen.mouseClicked(px + 12 + 152 - 9, py + 36 + 5, 0);
            assertTrue(terminal.getBindings().isEmpty());
        }
    }

    @Test
    void refusesWithoutTheBoundLoudspeakerOrTheTerminal() {
        try (Sandbox s = new Sandbox()) {
            boundTerminal(s);
            WirelessLoudspeakerScreen screen = openList(s);
            ItemStack speaker = s.player.getMainHandItem();
            s.hold(ItemStack.EMPTY);
            // With the bound loudspeaker no longer in hand, opening is refused even though the
            // list screen is already showing.
            clickRowThenOpen(screen);
            assertEquals(MSG + "loudspeaker_terminal_unbound", last(s));

            s.hold(speaker);
            screen = openList(s);
            // The terminal is removed after the list was shown, so the refusal comes when a row is
            // opened, not when the list opens.
            s.level.removeBlock(TERMINAL, false);
            clickRowThenOpen(screen);
            assertEquals(MSG + "terminal_missing", last(s));

            s.player.setShiftKeyDown(true);
            // The new terminal is a different block entity at the same position, and the
            // loudspeaker still treats it as its bound terminal.
            s.place(ModBlocks.QUANTUM_TERMINAL.get(), TERMINAL);
            s.hold(speaker);
            s.use(TERMINAL);                                                     // same place again: unbinds
            assertEquals(MSG + "loudspeaker_terminal_unbound", last(s));
        }
    }

    @Test
    void deletingARowAboveTheSelectionOpensTheSelectedBinding() {
        try (Sandbox s = new Sandbox()) {
            boundTerminal(s);
            ItemStack speaker = s.player.getMainHandItem();
            // A combustion generator two blocks south of the analyzer is named "stove" and pushed
            // to the terminal after "box", so it becomes the second row.
            s.place(ModBlocks.COMBUSTION_GENERATOR.get(), TARGET.south(2));
            s.hold(new ItemStack(ModItems.INTERACTION_BINDER.get()));
            InteractionBinderJobTest.name(s, TARGET.south(2), "stove");
            s.use(TERMINAL.above());
            s.player.setShiftKeyDown(false);
            Minecraft.getInstance().player.setShiftKeyDown(false);
            s.hold(speaker);
            s.energy(TERMINAL).receiveEnergy(15_000, false);

            WirelessLoudspeakerScreen screen = openList(s);
            int px = (screen.width - 176) / 2, py = (screen.height - 176) / 2;
            // Rows are 20 pixels apart, so py + 36 + 20 + 5 = py + 61 lies inside the second row.
            screen.mouseClicked(px + 30, py + 36 + 20 + 5, 0);                  // select "stove"
            screen.mouseClicked(px + 12 + 152 - 9, py + 36 + 5, 0);             // delete "box" above it
            screen.mouseClicked(px + 176 - 56 - 10 + 4, py + 176 - 14 - 10 + 4, 0);
            // The generator's menu opens, so after "box" is deleted the selection still points at
            // "stove", not at the row index it had before.
            assertInstanceOf(CombustionGeneratorMenu.class, s.player.containerMenu);
        }
    }

    /** A running terminal holding the binding "box" to an analyzer, pushed by the interaction binder; the player then holds a loudspeaker bound to it. */
    private static QuantumTerminalBlockEntity boundTerminal(Sandbox s) {
        QuantumTerminalBlockEntity terminal = InteractionBinderJobTest.terminal(s);
        s.place(ModBlocks.ANALYZER.get(), TARGET);
        s.hold(new ItemStack(ModItems.INTERACTION_BINDER.get()));
        InteractionBinderJobTest.name(s, TARGET, "box");
        s.use(TERMINAL.above());
        s.hold(new ItemStack(ModItems.WIRELESS_LOUDSPEAKER.get()));
        s.use(TERMINAL);
        assertEquals(MSG + "loudspeaker_terminal_bound", last(s));
        // Sneaking is cleared on both the server and the client player so that later uses start
        // unsneaked. The refusal test turns it back on to unbind.
        s.player.setShiftKeyDown(false);
        Minecraft.getInstance().player.setShiftKeyDown(false);
        return terminal;
    }

    /** Uses the loudspeaker in the air: the server sends the list and the client shows it. */
    private static WirelessLoudspeakerScreen openList(Sandbox s) {
        // The item is used through the server player's game mode with nothing targeted.
        // assertInstanceOf then returns the screen already cast.
        s.player.gameMode.useItem(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND);
        return assertInstanceOf(WirelessLoudspeakerScreen.class, s.screen());
    }

    private static void clickRowThenOpen(WirelessLoudspeakerScreen screen) {
        int px = (screen.width - 176) / 2, py = (screen.height - 176) / 2;
        screen.mouseClicked(px + 30, py + 36 + 5, 0);
        // The point px + 114, py + 156 comes from 176 - 56 - 10 + 4 and 176 - 14 - 10 + 4, four
        // pixels in from the open button's corner.
        screen.mouseClicked(px + 176 - 56 - 10 + 4, py + 176 - 14 - 10 + 4, 0);
    }
}
