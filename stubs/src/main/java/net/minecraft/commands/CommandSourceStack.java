// Stand-in for Minecraft's CommandSourceStack: who runs a command (server, level, entity) and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    @Nullable
    private final Entity entity;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, @Nullable Entity entity, String textName) {
        this.server = server;
        this.level = level;
        this.entity = entity;
        this.textName = textName;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    @Nullable
    public Entity getEntity() { return entity; }
    public String getTextName() { return textName; }
    public boolean isPlayer() { return entity instanceof ServerPlayer; }

    @Nullable
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) { return true; }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (entity instanceof Player player) player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        if (entity instanceof Player player) player.sendSystemMessage(message);
    }
}
