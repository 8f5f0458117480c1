// Stand-in for Minecraft's LocalPlayer: the client's own player. Closing its container closes the server
// player's too (as the close packet would), then the client menu and screen.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    @Override
    public void closeContainer() {
        ServerPlayer server = minecraft.getSingleplayerServer() == null ? null : minecraft.getSingleplayerServer().localPlayer();
        if (server != null && server.containerMenu != null) server.closeContainer();
        clientSideCloseContainer();
    }

    /** Closes the menu and the screen on the client only. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }
}
