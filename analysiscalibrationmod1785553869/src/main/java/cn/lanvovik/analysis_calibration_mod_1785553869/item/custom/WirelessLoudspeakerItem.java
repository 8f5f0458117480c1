/*
 * Implements a handheld link to a quantum terminal. Sneak-using on a terminal block binds the
 * stack to it, or unbinds it when it is already the bound one, storing dimension and position in a
 * stack component. Any other use, on a block or in the air, has the server look up the bound
 * terminal. The server then sends the player a payload listing its bindings, which is empty when
 * nothing is bound or found.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.QuantumTerminalBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLoudspeakerOpenPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

public class WirelessLoudspeakerItem extends Item {
    public WirelessLoudspeakerItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        Level level = ctx.getLevel();
        BlockPos clicked = ctx.getClickedPos();
        ItemStack stack = ctx.getItemInHand();
        // Only a sneaking click on a terminal changes the binding; a sneaking click elsewhere
        // falls through to opening the screen.
        if (player.isShiftKeyDown() && level.getBlockState(clicked).getBlock() instanceof QuantumTerminalBlock) {
            if (!level.isClientSide) toggleTerminalBinding(player, stack, level, clicked);
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, while the
            // binding itself changes only on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        openGui(level, player, stack);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        openGui(level, player, player.getItemInHand(hand));
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    private void toggleTerminalBinding(Player player, ItemStack stack, Level level, BlockPos clicked) {
        ModDataComponents.BinderTarget current = stack.getOrDefault(ModDataComponents.LOUDSPEAKER_TERMINAL.get(), null);
        BlockPos immutable = clicked.immutable();
        // Same terminal means same dimension and same position, and only then is the binding
        // removed. Otherwise any existing binding is replaced by this terminal.
        boolean sameTerminal = current != null && current.dimension().equals(level.dimension().location())
                && current.pos().equals(immutable);
        if (sameTerminal) {
            stack.remove(ModDataComponents.LOUDSPEAKER_TERMINAL.get());
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.loudspeaker_terminal_unbound"), true);
        } else {
            stack.set(ModDataComponents.LOUDSPEAKER_TERMINAL.get(),
                    new ModDataComponents.BinderTarget(level.dimension().location(), immutable));
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.loudspeaker_terminal_bound"), true);
        }
    }

    private void openGui(Level level, Player player, ItemStack stack) {
        // Does nothing on the client or for a player that is not a ServerPlayer.
        if (level.isClientSide || !(player instanceof ServerPlayer serverPlayer)) return;
        List<ClientboundLoudspeakerOpenPayload.TerminalBinding> entries = new ArrayList<>();
        ModDataComponents.BinderTarget target = stack.getOrDefault(
                ModDataComponents.LOUDSPEAKER_TERMINAL.get(), null);
        if (target != null) {
            // Resolves the stored dimension id to a server level. An unknown dimension or a
            // missing terminal block entity leaves the list empty, and the payload is still sent.
            ServerLevel dim = serverPlayer.server.getLevel(ResourceKey.create(Registries.DIMENSION, target.dimension()));
            if (dim != null && dim.getBlockEntity(target.pos()) instanceof QuantumTerminalBlockEntity terminal) {
                // One entry per terminal binding, each tagged with the terminal's dimension and
                // position.
                for (ModDataComponents.BoundBlockData binding : terminal.getBindings()) {
                    entries.add(new ClientboundLoudspeakerOpenPayload.TerminalBinding(
                            dim.dimension().location(), target.pos(), binding));
                }
            }
        }
        PacketDistributor.sendToPlayer(serverPlayer, new ClientboundLoudspeakerOpenPayload(entries));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.analysis_calibration_mod_1785553869.wireless_loudspeaker_hint"));
        // When bound, the tooltip adds the stored dimension id and coordinates; otherwise it adds
        // the unbound status.
        ModDataComponents.BinderTarget t = stack.getOrDefault(ModDataComponents.LOUDSPEAKER_TERMINAL.get(), null);
        if (t != null) {
            BlockPos p = t.pos();
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.loudspeaker_terminal_bound_status",
                    t.dimension(), p.getX(), p.getY(), p.getZ()));
        } else {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.loudspeaker_terminal_unbound_status"));
        }
    }
}
