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

    private ServerPlayer serverPlayer() {
        return minecraft.getSingleplayerServer() == null ? null : minecraft.getSingleplayerServer().localPlayer();
    }
}
