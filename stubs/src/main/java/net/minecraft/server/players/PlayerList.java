// Stand-in for Minecraft's PlayerList: the players on the server, looked up by UUID or name.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }
    public int getPlayerCount() { return players.size(); }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) player.displayClientMessage(message, overlay);
    }

    /** Stand-in only: adds a joined player (the server does this in joinLocalPlayer). */
    public void addPlayer(ServerPlayer player) { players.add(player); }

    /** A player leaves: PlayerLoggedOutEvent, its menu closes, it leaves its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.closeContainer();
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        server.clearLocalPlayer(player);
    }
}
