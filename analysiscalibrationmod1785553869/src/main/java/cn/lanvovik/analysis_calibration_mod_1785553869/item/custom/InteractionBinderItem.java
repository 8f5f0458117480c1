/*
 * Collects a list of named block bindings (dimension, position, name) on a single binder item and
 * hands them to a quantum terminal. Shift-right-clicking a loudspeaker merges the item's list into
 * the terminal directly below it. Shift-right-clicking an unbound block opens a naming screen on
 * the client. Shift-right-clicking an already-bound block removes that entry on the server.
 * `unbindByName` lets server code strip a name from every binder in online players' inventories,
 * and `getBindings` is the shared reader that treats a missing component as an empty list.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LoudspeakerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.InteractionBinderClientHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 交互绑定器。
 *
 * Shift + 右键（喇叭）→ 取出绑定写入喇叭下方量子终端
 * Shift + 右键（未绑定方块）→ 弹出命名界面（本地客户端打开）→ 保存新绑定
 * Shift + 右键（已绑定方块）→ 解除该绑定
 *
 * 绑定按 dimension + pos + name 存储在物品上。
 */
public class InteractionBinderItem extends Item {

    /**
     * Limited to one per stack so each binder holds its own binding list.
     */
    public InteractionBinderItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Non-sneaking clicks pass through to the block's own interaction.
        if (player == null || !player.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();

        // The loudspeaker check comes before the binding logic, so a loudspeaker itself can never
        // be bound or unbound with this item.
        if (level.getBlockState(pos).getBlock() instanceof LoudspeakerBlock) {
            if (!level.isClientSide) {
                pushToTerminal(level, pos, stack, player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Both sides compute `alreadyBound` from the same stack to decide what each side does.
        List<ModDataComponents.BoundBlockData> existing = getBindings(stack);
        boolean alreadyBound = isAlreadyBound(existing, level.dimension().location(), pos);

        // For an unbound block the server leaves the stack unchanged; nothing in this method
        // writes a new binding.
        if (!level.isClientSide) {
            if (alreadyBound) {
                // The stored list is copied before filtering, and the result is stored via
                // `List.copyOf` as an unmodifiable list.
                List<ModDataComponents.BoundBlockData> filtered = new ArrayList<>(existing);
                filtered.removeIf(b -> b.dimension().equals(level.dimension().location()) && b.pos().equals(pos));
                stack.set(ModDataComponents.INTERACTION_BINDINGS.get(), List.copyOf(filtered));
                player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.interaction_binder_unbound"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        } else {
            // The naming screen opens only on the client and only for a block not yet in the list;
            // clicking a bound block opens nothing.
            if (!alreadyBound) {
                InteractionBinderClientHelper.openNamingScreen(level.dimension().location(), pos, context.getClickedFace());
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    private void pushToTerminal(Level level, BlockPos loudspeakerPos, ItemStack stack, Player player) {
        // The terminal must sit directly below the loudspeaker, one block down.
        BlockPos terminalPos = loudspeakerPos.below();
        BlockEntity be = level.getBlockEntity(terminalPos);
        if (!(be instanceof QuantumTerminalBlockEntity terminal)) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.interaction_binder_no_terminal"), true);
            return;
        }
        // Checks run in order (terminal present, running, list non-empty), and each failure shows
        // its own message and stops.
        if (!terminal.isRunning()) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.terminal_not_running"), true);
            return;
        }
        List<ModDataComponents.BoundBlockData> bindings = getBindings(stack);
        if (bindings.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.interaction_binder_empty"), true);
            return;
        }
        // `mergeBindings` returns a rejected count; any rejection shows the limit message,
        // otherwise the push message reports the item's full list size.
        int rejected = terminal.mergeBindings(bindings);
        if (rejected > 0) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.terminal_limit_reached", 30), true);
        } else {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.terminal_pushed", bindings.size()), true);
        }
    }

    /**
     * A stack without the component yields an immutable empty list, so callers must copy before
     * mutating.
     */
    public static List<ModDataComponents.BoundBlockData> getBindings(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.INTERACTION_BINDINGS.get(), List.of());
    }

    /** 从所有在线玩家背包里的绑定器中移除指定名称的绑定。 */
    public static void unbindByName(MinecraftServer server, String name) {
        // Only main inventory slots of currently online players are scanned; offline players keep
        // their bindings.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Inventory inv = player.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (s.getItem() != ModItems.INTERACTION_BINDER.get()) continue;
                List<ModDataComponents.BoundBlockData> all = getBindings(s);
                // Stacks without a matching name are skipped, so their component is never
                // rewritten.
                if (all.stream().noneMatch(b -> b.name().equals(name))) continue;
                List<ModDataComponents.BoundBlockData> filtered =
                        all.stream().filter(b -> !b.name().equals(name)).toList();
                s.set(ModDataComponents.INTERACTION_BINDINGS.get(), List.copyOf(filtered));
            }
        }
    }

    /**
     * Matches on dimension and position only; the name is not compared.
     */
    private static boolean isAlreadyBound(List<ModDataComponents.BoundBlockData> list, ResourceLocation dim, BlockPos pos) {
        for (ModDataComponents.BoundBlockData b : list) {
            if (b.dimension().equals(dim) && b.pos().equals(pos)) return true;
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flagIn) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.interaction_binder_hint"));
        List<ModDataComponents.BoundBlockData> bindings = getBindings(stack);
        // The tooltip shows either the unbound status or the count of stored bindings.
        if (bindings.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.interaction_binder_unbound_status"));
        } else {
            tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.interaction_binder_bound_status", bindings.size()));
        }
    }
}
