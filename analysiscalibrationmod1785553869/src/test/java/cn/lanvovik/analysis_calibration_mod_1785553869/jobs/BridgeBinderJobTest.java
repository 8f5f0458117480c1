/*
 * Checks the Bridge Binder's sender-and-receiver linking between mimic bridges, read through the
 * newest message shown to the player. The helper use sets sneaking before each click, because a
 * sneaking use records or clears a sender while a plain use links or unlinks a receiver. The first
 * test runs one link cycle and undoes it. The second uses two binders to show a receiver moving to
 * a second sender, then the refusals for a removed sender and for another dimension.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MimicBridgeBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The Bridge Binder records a sender bridge (sneak-use) and links receivers to it (use). */
class BridgeBinderJobTest {
    private static final String MSG = "message.analysis_calibration_mod_1785553869.bridge_binder_";
    private static final BlockPos SENDER = new BlockPos(0, 1, 3);
    private static final BlockPos RECEIVER = new BlockPos(3, 1, 0);

    @Test
    void linksAReceiverToTheRecordedSenderAndUnlinksItAgain() {
        try (Sandbox s = new Sandbox()) {
            MimicBridgeBlockEntity sender = (MimicBridgeBlockEntity) s.place(ModBlocks.MIMIC_BRIDGE.get(), SENDER);
            MimicBridgeBlockEntity receiver = (MimicBridgeBlockEntity) s.place(ModBlocks.MIMIC_BRIDGE.get(), RECEIVER);
            s.hold(new ItemStack(ModItems.BRIDGE_BINDER.get()));
            // A receiver can't be linked before this binder has recorded a sender.
            assertEquals(MSG + "need_sender_first", use(s, RECEIVER, false));
            // The message carries the recorded sender's coordinates.
            assertEquals(MSG + "set_sender(0, 1, 3)", use(s, SENDER, true));
            assertTrue(sender.isSender());
            // A plain use on the recorded sender itself is refused.
            assertEquals(MSG + "self", use(s, SENDER, false));
            assertEquals(MSG + "bound_receiver", use(s, RECEIVER, false));
            assertTrue(receiver.isReceiverOf(Level.OVERWORLD.location(), SENDER));
            assertEquals(1, sender.getReceivers().size());
            // A plain use on a receiver already linked to this sender unlinks it.
            assertEquals(MSG + "unbound_receiver", use(s, RECEIVER, false));
            assertFalse(receiver.isReceiver());
            assertEquals(MSG + "unbound_sender", use(s, SENDER, true));
            assertFalse(sender.isSender());
        }
    }

    @Test
    void refusesAGoneSenderAReceiverTakenByAnotherSenderAndOtherDimensions() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.MIMIC_BRIDGE.get(), SENDER);
            // SENDER.east(2) is the second binder's sender.
            s.place(ModBlocks.MIMIC_BRIDGE.get(), SENDER.east(2));
            s.place(ModBlocks.MIMIC_BRIDGE.get(), RECEIVER);
            ItemStack first = new ItemStack(ModItems.BRIDGE_BINDER.get());
            ItemStack second = new ItemStack(ModItems.BRIDGE_BINDER.get());
            s.hold(first);
            use(s, SENDER, true);
            use(s, RECEIVER, false);
            s.hold(second);
            use(s, SENDER.east(2), true);
            assertEquals(MSG + "bound_receiver", use(s, RECEIVER, false));       // now the second sender's
            s.hold(first);
            // The first binder's sender no longer owns the receiver, so linking is refused.
            assertEquals(MSG + "already_bound", use(s, RECEIVER, false));

            s.level.removeBlock(SENDER, false);
            // The first binder still records the removed SENDER, so its link fails.
            assertEquals(MSG + "sender_invalid", use(s, RECEIVER, false));

            s.hold(second);
            ServerLevel nether = s.server.getLevel(Level.NETHER);
            s.player.teleportTo(nether, 0.5, 1, 0.5, 0f, 0f);
            // Placed directly with setBlockAndUpdate, so no bedrock support is needed below it.
            nether.setBlockAndUpdate(RECEIVER, ModBlocks.MIMIC_BRIDGE.get().defaultBlockState());
            s.player.setShiftKeyDown(false);
            // Uses the nether level directly because Sandbox.use always clicks in the overworld
            // level it kept at construction.
            s.player.gameMode.useItemOn(s.player, nether, s.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(RECEIVER), Direction.UP, RECEIVER, false));
            // The second binder's sender is in the overworld, so linking a receiver in the nether
            // is refused.
            assertEquals(MSG + "wrong_dimension", last(s));
        }
    }

    /**
     * Sets sneaking on the server player only, then clicks and returns that click's message.
     */
    private static String use(Sandbox s, BlockPos pos, boolean sneak) {
        s.player.setShiftKeyDown(sneak);
        s.use(pos);
        return last(s);
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
