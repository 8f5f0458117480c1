/*
 * Handles right-clicks with a bridge-linking item on mimic bridge blocks. useOn ignores anything
 * that is not a MimicBridgeBlock with a MimicBridgeBlockEntity and does nothing on the client. On
 * the server it sends sneak-clicks to handleSenderUse and plain clicks to handleReceiverUse. The
 * stack keeps the last marked sender as a BinderTarget component holding a dimension and a
 * position. The receiver path reads it to find that sender's block entity and add or remove a
 * one-way link there, so a sender must be marked before a receiver can be linked.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MimicBridgeBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MimicBridgeBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 中继绑定器。
 *
 * <p>【交互语义】</p>
 * <ol>
 *   <li><b>Shift + 右键</b>一个中继方块 → 设为"发送中继"（记录其坐标 + 维度，以物品数据组件
 *       {@link ModDataComponents#BRIDGE_BINDER_SENDER} 持久化在绑定器上）。</li>
 *   <li><b>右键</b>另一个中继方块 → 以它为"接收中继"与此前记录的发送中继建立连接
 *       （单向：发送端 → 接收端）；若已连接则取消该连接。</li>
 *   <li><b>Shift + 右键</b>已是发送端的中继 → 取消其发送端身份。</li>
 * </ol>
 */
public class BridgeBinderItem extends Item {

    public BridgeBinderItem() {
        // The stack size is capped at one, so each binder carries its own stored sender.
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Sneaking and messages both need a player, so a use without one passes.
        if (player == null) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        Block block = level.getBlockState(clickedPos).getBlock();
        // Both the block and its entity are checked: a bridge block whose entity is missing or of
        // another type passes instead of being handled.
        if (!(block instanceof MimicBridgeBlock)) {
            return InteractionResult.PASS;
        }

        BlockEntity be = level.getBlockEntity(clickedPos);
        if (!(be instanceof MimicBridgeBlockEntity bridgeBe)) {
            return InteractionResult.PASS;
        }

        // All binding state changes happen on the server; the client only reports success so the
        // hand swings.
        if (level.isClientSide) {
            return InteractionResult.sidedSuccess(true);
        }

        ItemStack stack = context.getItemInHand();
        ResourceLocation dimension = level.dimension().location();
        // A null value means no sender has been marked with this binder yet.
        ModDataComponents.BinderTarget pending =
                stack.getOrDefault(ModDataComponents.BRIDGE_BINDER_SENDER.get(), null);

        if (player.isShiftKeyDown()) {
            handleSenderUse(level, stack, bridgeBe, pending, clickedPos, dimension, player);
        } else {
            handleReceiverUse(level, stack, bridgeBe, pending, clickedPos, dimension, player);
        }

        // Here isClientSide is always false, so this yields the server-side success result.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Shift + 右键：设置 / 取消当前中继为发送端。 */
    private void handleSenderUse(Level level, ItemStack stack,
                                 MimicBridgeBlockEntity bridgeBe,
                                 ModDataComponents.BinderTarget pending,
                                 BlockPos clickedPos, ResourceLocation dimension, Player player) {
        // Sneak-clicking toggles: an existing sender is unmarked, any other bridge becomes a
        // sender.
        if (bridgeBe.isSender()) {
            // 取消发送端；若绑定器记录的正是该中继，一并清除
            bridgeBe.unbindAsSender();
            // The stored record is dropped only if both position and dimension match, so a binder
            // pointing at a different sender keeps its record.
            if (pending != null && pending.pos().equals(clickedPos) && pending.dimension().equals(dimension)) {
                stack.remove(ModDataComponents.BRIDGE_BINDER_SENDER.get());
            }
            msg(player, "bridge_binder_unbound_sender");
        } else {
            // 设置发送端并写入绑定器数据组件
            bridgeBe.setSender(true);
            // This overwrites any earlier stored sender; the earlier bridge is not unmarked and
            // stays a sender.
            stack.set(ModDataComponents.BRIDGE_BINDER_SENDER.get(),
                    new ModDataComponents.BinderTarget(dimension, clickedPos));
            msg(player, "bridge_binder_set_sender", clickedPos.getX(), clickedPos.getY(), clickedPos.getZ());
        }
    }

    /** 右键：以当前中继为接收端，与已记录的发送端建立 / 取消单向连接。 */
    private void handleReceiverUse(Level level, ItemStack stack,
                                   MimicBridgeBlockEntity receiverBe,
                                   ModDataComponents.BinderTarget pending,
                                   BlockPos clickedPos, ResourceLocation dimension, Player player) {
        // The checks run in order: a sender is stored, it is in this dimension, and it is not the
        // clicked block.
        if (pending == null) {
            msg(player, "bridge_binder_need_sender_first");
            return;
        }
        // Links never cross dimensions, for example an overworld sender with a receiver clicked in
        // the nether.
        if (!pending.dimension().equals(dimension)) {
            msg(player, "bridge_binder_wrong_dimension");
            return;
        }
        if (pending.pos().equals(clickedPos)) {
            msg(player, "bridge_binder_self");
            return;
        }

        // Looking the sender up in the current level is valid only because the dimension check
        // above already matched.
        BlockEntity sbe = level.getBlockEntity(pending.pos());
        // A stale record, from a removed sender or a sender since unmarked, is cleared, so the
        // next plain click asks for a sender again.
        if (!(sbe instanceof MimicBridgeBlockEntity senderBe) || !senderBe.isSender()) {
            // 发送端方块已被移除或失效，清除绑定器上记录的发送端
            stack.remove(ModDataComponents.BRIDGE_BINDER_SENDER.get());
            msg(player, "bridge_binder_sender_invalid");
            return;
        }

        // The receiver entity answers whether it is linked to the stored sender, but the unlink
        // goes through the sender's removeReceiver, which holds the receiver list.
        boolean alreadyBound = receiverBe.isReceiverOf(dimension, pending.pos());
        if (alreadyBound) {
            // 已是该发送端的接收端 → 右键取消（解绑）
            senderBe.removeReceiver(new ModDataComponents.BinderTarget(dimension, clickedPos));
            msg(player, "bridge_binder_unbound_receiver");
            return;
        }

        // A false result from addReceiver is reported as an existing link instead of an error.
        boolean added = senderBe.addReceiver(new ModDataComponents.BinderTarget(dimension, clickedPos));
        if (added) {
            msg(player, "bridge_binder_bound_receiver");
        } else {
            msg(player, "bridge_binder_already_bound");
        }
    }

    /**
     * Message keys get the mod's message prefix, and true shows the text above the hotbar instead
     * of in chat.
     */
    private static void msg(Player player, String key, Object... args) {
        player.displayClientMessage(
                Component.translatable("message.analysis_calibration_mod_1785553869." + key, args), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.bridge_binder_hint"));
        // The tooltip reads the same component as useOn and shows the stored sender's coordinates
        // without its dimension.
        ModDataComponents.BinderTarget pending =
                stack.getOrDefault(ModDataComponents.BRIDGE_BINDER_SENDER.get(), null);
        if (pending == null) {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.bridge_binder_no_sender"));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.bridge_binder_has_sender",
                    pending.pos().getX(), pending.pos().getY(), pending.pos().getZ()));
        }
    }
}
