/*
 * Tests the binder in two ways. Client-side sneak uses open a naming screen, where a name is typed
 * and confirmed. Server-side uses of a loudspeaker push the binder's bindings into the quantum
 * terminal beneath it. Results are read from the player's last shown message, whose text is the
 * translation key under MSG followed by any arguments in parentheses. open sets sneaking and opens
 * the screen, confirm fills and accepts it, name runs the two in that order, and terminal builds
 * the terminal with its loudspeaker on top.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.InteractionBinderNamingScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InteractionBinderItem;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Interaction Binder names blocks and pushes the bindings into a running quantum terminal. */
class InteractionBinderJobTest {
    static final String MSG = "message.analysis_calibration_mod_1785553869.";
    static final BlockPos TARGET = new BlockPos(3, 1, 0);
    static final BlockPos TERMINAL = new BlockPos(0, 1, 3);

    @Test
    void namesABlockPushesItToTheTerminalAndUnbindsOnTheSecondUse() {
        try (Sandbox s = new Sandbox()) {
            QuantumTerminalBlockEntity terminal = terminal(s);
            s.place(ModBlocks.ANALYZER.get(), TARGET);
            s.hold(new ItemStack(ModItems.INTERACTION_BINDER.get()));
            name(s, TARGET, "box");
            assertEquals(MSG + "interaction_binder_bound(box)", last(s));

            s.use(TERMINAL.above());                                             // the loudspeaker
            assertEquals(MSG + "terminal_pushed(1)", last(s));
            assertEquals("box", terminal.getBindings().get(0).name());
            assertEquals(TARGET, terminal.getBindings().get(0).pos());

            // Using the already-bound target again while still sneaking opens no screen and
            // removes its binding. This leaves the binder empty, which the next loudspeaker use
            // reports.
            s.tick(1);
            s.clientUse(TARGET);                                                 // bound: no naming screen
            assertNull(s.screen());
            assertEquals(MSG + "interaction_binder_unbound", last(s));
            assertTrue(InteractionBinderItem.getBindings(s.player.getMainHandItem()).isEmpty());
            s.use(TERMINAL.above());
            assertEquals(MSG + "interaction_binder_empty", last(s));
        }
    }

    @Test
    void refusesBlankLongUsedNamesMissingTargetsAndLoudspeakersWithoutTerminal() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.ANALYZER.get(), TARGET);
            s.place(ModBlocks.ANALYZER.get(), TARGET.south(2));
            s.hold(new ItemStack(ModItems.INTERACTION_BINDER.get()));
            name(s, TARGET, "box");
            // A second block given a name the binder already holds is refused with name_used.
            name(s, TARGET.south(2), "box");
            assertEquals(MSG + "interaction_binder_name_used", last(s));

            InteractionBinderNamingScreen screen = open(s, TARGET.south(2));
            // The message count taken here shows that confirming a blank name sends nothing.
            int shown = s.player.getShownMessages().size();
            confirm(screen, "   ");                                              // OK stays disabled
            assertEquals(shown, s.player.getShownMessages().size());
            assertTrue(s.screen() == screen);
            confirm(screen, "x".repeat(40));                                     // cut to 32
            assertEquals(MSG + "interaction_binder_bound(" + "x".repeat(32) + ")", last(s));

            // A screen built directly for a dimension that does not exist cannot find its block,
            // so confirming reports block_missing.
            Minecraft.getInstance().setScreen(new InteractionBinderNamingScreen(
                    ResourceLocation.fromNamespaceAndPath("nowhere", "void"), TARGET, Direction.UP));
            confirm((InteractionBinderNamingScreen) s.screen(), "far");
            assertEquals(MSG + "interaction_binder_block_missing", last(s));

            // A loudspeaker placed on its own, with no terminal under it, reports no_terminal.
            s.level.setBlockAndUpdate(new BlockPos(5, 1, 5), ModBlocks.LOUDSPEAKER.get().defaultBlockState());
            s.use(new BlockPos(5, 1, 5));
            assertEquals(MSG + "interaction_binder_no_terminal", last(s));
        }
    }

    @Test
    void aBindingOfABlockWithoutAnItemIsSavedWithTheBinder() {
        try (Sandbox s = new Sandbox()) {
            // A melon stem has no item form, so its icon stack is empty. Saving the binder and
            // parsing it back must still keep the binding's name.
            s.level.setBlockAndUpdate(TARGET, Blocks.MELON_STEM.defaultBlockState());   // its icon is empty
            s.hold(new ItemStack(ModItems.INTERACTION_BINDER.get()));
            name(s, TARGET, "stem");
            Tag saved = s.player.getMainHandItem().save(s.level.registryAccess());
            ItemStack loaded = ItemStack.parse(s.level.registryAccess(), saved).orElseThrow();
            assertEquals("stem", InteractionBinderItem.getBindings(loaded).get(0).name());
        }
    }

    /** A quantum terminal with a loudspeaker on top (running). */
    static QuantumTerminalBlockEntity terminal(Sandbox s) {
        QuantumTerminalBlockEntity terminal = (QuantumTerminalBlockEntity) s.place(ModBlocks.QUANTUM_TERMINAL.get(), TERMINAL);
        s.level.setBlockAndUpdate(TERMINAL.above(), ModBlocks.LOUDSPEAKER.get().defaultBlockState());
        return terminal;
    }

    /** Sneak-uses the held binder on pos from the client, then names the block in the naming screen. */
    static void name(Sandbox s, BlockPos pos, String name) {
        confirm(open(s, pos), name);
    }

    static InteractionBinderNamingScreen open(Sandbox s, BlockPos pos) {
        // Sneaking is set on both the server player and the client player, and a tick passes
        // before the client-side use. With sneaking on, that use opens the naming screen, which
        // assertInstanceOf both checks and returns.
        s.player.setShiftKeyDown(true);
        Minecraft.getInstance().player.setShiftKeyDown(true);
        s.tick(1);
        s.clientUse(pos);
        return assertInstanceOf(InteractionBinderNamingScreen.class, s.screen());
    }

    /** Types the name into the screen's field and clicks its OK button. */
    static void confirm(InteractionBinderNamingScreen screen, String name) {
        // Fifty backspaces clear any earlier text, which is more than the 32 characters a name
        // keeps.
        for (int i = 0; i < 50; i++) screen.keyPressed(259, 0, 0);              // backspace
        for (char c : name.toCharArray()) screen.charTyped(c, 0);
        // The dialog is 156 by 64 and centred, and OK sits 110 across and 24 down inside it. On a
        // 320 by 240 window that is a click at (82 + 110, 88 + 24) = (192, 112).
        int x = (screen.width - 156) / 2, y = (screen.height - 64) / 2;
        screen.mouseClicked(x + 110, y + 24, 0);
    }

    /**
     * Returns the text of the newest shown message.
     */
    static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
