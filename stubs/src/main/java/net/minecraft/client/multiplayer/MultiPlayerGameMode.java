// Stand-in for the client's MultiPlayerGameMode: container clicks run on the client menu (prediction)
// and then on the local server player's open menu, as the click packet would.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        menu.clicked(slotId, button, type, player);
        ServerPlayer server = serverPlayer();
        if (server != null && server.containerMenu != null && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, button, type, server);
            server.containerMenu.broadcastChanges();
        }
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer server = serverPlayer();
        if (server != null && server.containerMenu != null && server.containerMenu.containerId == containerId
                && server.containerMenu.clickMenuButton(server, buttonId)) {
            server.containerMenu.broadcastChanges();
        }
    }

    /** Right-click on a block: the client's own use (block first, then the held item), then the server's, as the use packet would. */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player,
                                                           net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.item.ItemStack stack = player.getItemInHand(hand);
        net.minecraft.world.level.block.state.BlockState state = player.level().getBlockState(hit.getBlockPos());
        boolean bypass = player.isSecondaryUseActive() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        boolean done = false;
        if (!bypass) {
            net.minecraft.world.ItemInteractionResult item = state.useItemOn(stack, player.level(), player, hand, hit);
            done = item.consumesAction() || item == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    && hand == net.minecraft.world.InteractionHand.MAIN_HAND
                    && state.useWithoutItem(player.level(), player, hit).consumesAction();
        }
        if (!done && !stack.isEmpty()) stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
        ServerPlayer server = serverPlayer();
        if (server == null) return net.minecraft.world.InteractionResult.PASS;
        return server.gameMode.useItemOn(server, server.serverLevel(), server.getItemInHand(hand), hand, hit);
    }

    private ServerPlayer serverPlayer() {
        return minecraft.getSingleplayerServer() == null ? null : minecraft.getSingleplayerServer().localPlayer();
    }
}
