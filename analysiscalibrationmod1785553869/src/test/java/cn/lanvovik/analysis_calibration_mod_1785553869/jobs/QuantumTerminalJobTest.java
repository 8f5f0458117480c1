/*
 * Drives the Quantum Terminal through a Sandbox and checks what it keeps. The terminal helper
 * places the terminal with a loudspeaker on top, ticks once, and then calls push. Push sneak-uses
 * a binder carrying BoundBlockData entries on that loudspeaker. The tests then read the terminal's
 * bindings, its LIT state, its screen, the result of the /open command and the newest chat
 * message. Each test opens its own Sandbox in try-with-resources and closes it at the end. The
 * order inside the terminal helper matters: the loudspeaker goes up and one tick runs before
 * anything is pushed.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.QuantumTerminalBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.BoundBlockData;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InteractionBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalScreen;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Quantum Terminal (under a loudspeaker) keeps named bindings pushed from a binder. */
class QuantumTerminalJobTest {
    /**
     * Prefix of the message translation keys. Assertions append a key, with any arguments in
     * parentheses, and compare the result to the newest shown message, as in terminal_pushed(1).
     */
    static final String MSG = "message.analysis_calibration_mod_1785553869.";
    static final BlockPos TERMINAL = new BlockPos(0, 1, 0);
    /**
     * FAR lies 300 blocks along x from the terminal. Every binding points there, and the second
     * test also places an analyzer at it.
     */
    static final BlockPos FAR = new BlockPos(300, 1, 0);

    @Test
    void keepsPushedBindingsAndDeletesThemFromItsScreen() {
        try (Sandbox s = new Sandbox()) {
            QuantumTerminalBlockEntity terminal = terminal(s, binding("box", FAR));
            // One binding was pushed, so the message carries the count 1.
            assertEquals(MSG + "terminal_pushed(1)", last(s));
            assertEquals(List.of("box"), terminal.getBindings().stream().map(BoundBlockData::name).toList());
            assertTrue(s.level.getBlockState(TERMINAL).getValue(QuantumTerminalBlock.LIT));

            s.use(TERMINAL);                                  // opens the terminal's screen
            QuantumTerminalScreen screen = assertInstanceOf(QuantumTerminalScreen.class, s.screen());
            assertEquals("box", screen.getMenu().getEntries().get(0).name());
            GuiGraphics g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            String inventory = s.player.getInventory().getDisplayName().getString();
            // Finds where the inventory label was drawn by matching its text among the recorded
            // draw calls. It then subtracts the screen's top so the y is relative to the GUI.
            int labelY = g.texts().stream().filter(t -> t.text().equals(inventory)).findFirst().orElseThrow().y()
                    - screen.getGuiTop();
            // The list rows start at y 22 and are 18 high, so four rows end at 22 + 72 = 94. The
            // 9-high label must start there or lower and end no lower than the first slot's top.
            assertTrue(labelY >= 22 + 4 * 18 && labelY + 9 <= screen.getMenu().slots.get(0).y,
                    "the inventory label lies between the four list rows and the slots, not at " + labelY);
            // Clicks 2 pixels inside the mark whose corner is at (150, 22) on the screen.
            s.clickScreen(150 + 2, 22 + 2);                   // the first row's delete mark
            assertTrue(terminal.getBindings().isEmpty());
            // Deleting on the screen also clears the binding from the binder still held in the
            // main hand, not only from the terminal.
            assertTrue(InteractionBinderItem.getBindings(s.player.getMainHandItem()).isEmpty());
        }
    }

    @Test
    void refusesWithoutLoudspeakerOrEnergyAndBeyondThirtyBindings() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.ANALYZER.get(), FAR);
            QuantumTerminalBlockEntity terminal = terminal(s, binding("box", FAR));
            // The command returns 0 when the terminal refuses. Here it has no energy yet, so no
            // screen opens.
            assertEquals(0, open(s, "box"));
            assertEquals(MSG + "terminal_no_energy", last(s));
            assertNull(s.screen());

            s.energy(TERMINAL).receiveEnergy(10_000, false);
            // Removing the loudspeaker and ticking once switches the terminal off, even though it
            // now has energy.
            s.level.setBlockAndUpdate(TERMINAL.above(), Blocks.AIR.defaultBlockState());
            s.tick(1);
            assertFalse(s.level.getBlockState(TERMINAL).getValue(QuantumTerminalBlock.LIT));
            assertEquals(0, open(s, "box"));
            assertEquals(MSG + "terminal_not_running", last(s));
            // The refused open spent nothing: all 10,000 FE are still stored.
            assertEquals(10_000, s.energy(TERMINAL).getEnergyStored());

            s.level.setBlockAndUpdate(TERMINAL.above(), ModBlocks.LOUDSPEAKER.get().defaultBlockState());
            List<BoundBlockData> many = new ArrayList<>();
            for (int i = 0; i < 31; i++) many.add(binding("n" + i, FAR));
            // Together with box, 32 distinct names are offered, so two of them are not kept.
            push(s, many);                                    // 1 + 31 names: 30 kept
            assertEquals(MSG + "terminal_limit_reached(30)", last(s));
            assertEquals(30, terminal.getBindings().size());
        }
    }

    @Test
    void savesAndLoadsABindingWhoseBlockHasNoItem() {
        try (Sandbox s = new Sandbox()) {
            QuantumTerminalBlockEntity terminal = terminal(s,
                    new BoundBlockData("fire", Level.OVERWORLD.location(), FAR, Direction.UP, ItemStack.EMPTY));
            QuantumTerminalBlockEntity loaded = new QuantumTerminalBlockEntity(TERMINAL, terminal.getBlockState());
            // Saves the terminal without metadata and loads that tag into a fresh entity with the
            // same position and state. Both steps use the level's registries.
            loaded.loadWithComponents(terminal.saveWithoutMetadata(s.level.registryAccess()), s.level.registryAccess());
            assertEquals(List.of("fire"), loaded.getBindings().stream().map(BoundBlockData::name).toList());
        }
    }

    static BoundBlockData binding(String name, BlockPos pos) {
        // Puts the binding in the overworld.
        return binding(name, Level.OVERWORLD.location(), pos);
    }

    static BoundBlockData binding(String name, ResourceLocation dimension, BlockPos pos) {
        // Every binding made here faces up and carries an analyzer item stack.
        return new BoundBlockData(name, dimension, pos, Direction.UP, new ItemStack(ModBlocks.ANALYZER.get()));
    }

    /** A terminal with a loudspeaker on top, ticked once, holding the bindings pushed into it. */
    static QuantumTerminalBlockEntity terminal(Sandbox s, BoundBlockData... bindings) {
        QuantumTerminalBlockEntity terminal =
                (QuantumTerminalBlockEntity) s.place(ModBlocks.QUANTUM_TERMINAL.get(), TERMINAL);
        s.level.setBlockAndUpdate(TERMINAL.above(), ModBlocks.LOUDSPEAKER.get().defaultBlockState());
        // This tick falls after the loudspeaker is placed and before the push, so the push meets a
        // terminal that has already run once with the loudspeaker above.
        s.tick(1);
        push(s, List.of(bindings));
        return terminal;
    }

    /** Sneak-uses an interaction binder holding the bindings on the loudspeaker. */
    static void push(Sandbox s, List<BoundBlockData> bindings) {
        ItemStack binder = new ItemStack(ModItems.INTERACTION_BINDER.get());
        // List.copyOf hands the component an unmodifiable list and throws on null entries.
        binder.set(ModDataComponents.INTERACTION_BINDINGS.get(), List.copyOf(bindings));
        s.hold(binder);
        s.player.setShiftKeyDown(true);
        // Shift is held only around this use, so the test's later uses are plain uses.
        s.use(TERMINAL.above());
        s.player.setShiftKeyDown(false);
    }

    static int open(Sandbox s, String name) {
        // Runs /open with the player as the command source and returns the command's result count.
        return s.server.getCommands().performPrefixedCommand(s.player.createCommandSourceStack(), "/open " + name);
    }

    static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        // Reads the newest shown message; it throws if no message has been shown.
        return shown.get(shown.size() - 1).getString();
    }
}
