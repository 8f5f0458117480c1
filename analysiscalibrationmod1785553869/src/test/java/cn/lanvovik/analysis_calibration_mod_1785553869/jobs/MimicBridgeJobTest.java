/*
 * Tests that build Mimic Bridges in a Sandbox, link a sender to receivers with the bridge binder,
 * and tick the world to check mirroring. The block in front of the sender is copied, with its
 * block-entity data such as stored energy or chest items, to the front of each receiver. The copy
 * is restored when removed, edits on the copy flow back to the sender within two ticks, and the
 * copy cannot be broken. placeFacing sets each bridge's facing by placing it against bedrock, and
 * bind selects the sender with a sneak-use and then binds a receiver. The last test checks that
 * linking a fifth receiver evicts the oldest.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MimicBridgeBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MimicBridgeBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** The Mimic Bridge mirrors the block in front of a sender onto its receivers, both ways. */
class MimicBridgeJobTest {
    private static final BlockPos SENDER = new BlockPos(0, 64, 0);
    /**
     * The receiver sits five blocks east of the sender, so the two fronts are separate positions.
     */
    private static final BlockPos RECEIVER = new BlockPos(5, 64, 0);

    @Test
    void copiesTheSendersFrontWithItsDataAndSyncsEditsBothWays() {
        try (Sandbox s = new Sandbox()) {
            // The sender faces north, so its front is SENDER.north(); the receiver faces east, so
            // its front is RECEIVER.east().
            placeFacing(s, SENDER, Direction.NORTH);
            placeFacing(s, RECEIVER, Direction.EAST);
            BlockPos senderFront = SENDER.north();
            BlockPos receiverFront = RECEIVER.east();
            s.level.setBlockAndUpdate(senderFront, ModBlocks.ANALYZER.get().defaultBlockState());
            // Energy is put into the sender's analyzer before binding, so the copy can be checked
            // for block entity data as well as the block.
            s.energy(senderFront).receiveEnergy(5_000, false);
            s.player.setPos(2, 64, 2);
            bind(s, SENDER, RECEIVER);
            // The newest chat message carries the translation key for a successful receiver bind.
            assertTrue(last(s).contains("bridge_binder_bound_receiver"));

            // One tick is enough for the copy to appear at the receiver's front.
            s.tick(1);
            assertEquals(ModBlocks.ANALYZER.get(), s.level.getBlockState(receiverFront).getBlock());
            assertEquals(5_000, s.energy(receiverFront).getEnergyStored(), "block entity data is copied");

            // An emptied receiver front is filled again.
            s.level.setBlockAndUpdate(receiverFront, Blocks.AIR.defaultBlockState());
            s.tick(1);
            assertEquals(ModBlocks.ANALYZER.get(), s.level.getBlockState(receiverFront).getBlock());

            // An edit of the receiver's copy goes back to the sender's front.
            s.energy(receiverFront).receiveEnergy(2_000, false);
            // Edits travel back over two ticks: 5,000 copied plus 2,000 added gives 7,000 at the
            // sender.
            s.tick(2);
            assertEquals(7_000, s.energy(senderFront).getEnergyStored());

            // The managed receiver front cannot be broken.
            s.hold(ItemStack.EMPTY);
            // destroyBlock returns false and the analyzer stays, so the receiver's front is
            // protected.
            assertFalse(s.player.gameMode.destroyBlock(receiverFront));
            assertEquals(ModBlocks.ANALYZER.get(), s.level.getBlockState(receiverFront).getBlock());
        }
    }

    @Test
    void aChestArrivesWithItsItemsAndWhatIsPutIntoTheCopyComesBack() {
        try (Sandbox s = new Sandbox()) {
            placeFacing(s, SENDER, Direction.NORTH);
            placeFacing(s, RECEIVER, Direction.EAST);
            s.level.setBlockAndUpdate(SENDER.north(), Blocks.CHEST.defaultBlockState());
            ((ChestBlockEntity) s.level.getBlockEntity(SENDER.north())).setItem(26, new ItemStack(Items.DIAMOND, 5));
            s.player.setPos(2, 64, 2);
            bind(s, SENDER, RECEIVER);
            s.tick(1);

            // The copy's item capability exposes the same 27 slots and contents as the sender's
            // chest.
            IItemHandler copy = s.level.getCapability(Capabilities.ItemHandler.BLOCK, RECEIVER.east(), null);
            assertEquals(27, copy.getSlots());
            assertTrue(copy.getStackInSlot(26).is(Items.DIAMOND));
            assertEquals(5, copy.getStackInSlot(26).getCount());
            // An insert into the copy's slot 0 is expected in the sender chest's slot 0 two ticks
            // later.
            copy.insertItem(0, new ItemStack(Items.EMERALD, 3), false);
            s.tick(2);
            ItemStack back = ((ChestBlockEntity) s.level.getBlockEntity(SENDER.north())).getItem(0);
            assertTrue(back.is(Items.EMERALD));
            assertEquals(3, back.getCount());
        }
    }

    @Test
    void aFifthReceiverEvictsTheOldestWhoseCopyIsCleared() {
        try (Sandbox s = new Sandbox()) {
            s.player.setPos(2, 64, 2);
            placeFacing(s, SENDER, Direction.NORTH);
            // Bamboo is the block to mirror; the receivers are placed with s.place and face up, so
            // each copy is checked above its bridge.
            s.level.setBlockAndUpdate(SENDER.north(), Blocks.BAMBOO.defaultBlockState());
            BlockPos[] receivers = new BlockPos[5];
            for (int i = 0; i < 5; i++) {
                // Receivers are spread along z = 3, two blocks apart on x, from 2 to 10.
                receivers[i] = new BlockPos(2 + i * 2, 64, 3);
                s.place(ModBlocks.MIMIC_BRIDGE.get(), receivers[i]);
            }
            bind(s, SENDER, receivers[0]);
            // The binder stays in hand and still has the sender selected, so plain uses bind
            // receivers 1 to 3, making four receivers.
            for (int i = 1; i < 4; i++) s.use(receivers[i]);
            s.tick(1);
            assertEquals(Blocks.BAMBOO, s.level.getBlockState(receivers[0].above()).getBlock());

            // This use binds the fifth receiver and evicts receivers[0], the first bound.
            s.use(receivers[4]);

            // No tick is needed: the eviction clears the evicted receiver's copy at once and
            // leaves it no longer a receiver.
            assertTrue(s.level.getBlockState(receivers[0].above()).isAir());
            assertFalse(((MimicBridgeBlockEntity) s.level.getBlockEntity(receivers[0])).isReceiver());
            // The sender keeps four receivers after the eviction.
            assertEquals(4, ((MimicBridgeBlockEntity) s.level.getBlockEntity(SENDER)).getReceivers().size());
        }
    }

    /** Places a bridge at pos from the player's hand against the block behind it, so it faces {@code facing}. */
    private static void placeFacing(Sandbox s, BlockPos pos, Direction facing) {
        // Bedrock goes on the side opposite facing; clicking its facing face places the bridge at
        // behind.relative(facing), which is pos.
        BlockPos behind = pos.relative(facing.getOpposite());
        s.level.setBlockAndUpdate(behind, Blocks.BEDROCK.defaultBlockState());
        s.hold(new ItemStack(ModBlocks.MIMIC_BRIDGE.get()));
        s.player.gameMode.useItemOn(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(behind), facing, behind, false));
        assertEquals(facing, s.level.getBlockState(pos).getValue(MimicBridgeBlock.FACING));
    }

    /** Sneak-uses a binder on the sender, then uses it on the receiver; the binder stays in hand. */
    private static void bind(Sandbox s, BlockPos sender, BlockPos receiver) {
        s.hold(new ItemStack(ModItems.BRIDGE_BINDER.get()));
        // Only the sender use is a sneak-use, which selects it; shift is released before the plain
        // use that binds the receiver.
        s.player.setShiftKeyDown(true);
        s.use(sender);
        s.player.setShiftKeyDown(false);
        s.use(receiver);
    }

    private static String last(Sandbox s) {
        // This returns the text of the newest chat message shown to the player; the list must not
        // be empty.
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
