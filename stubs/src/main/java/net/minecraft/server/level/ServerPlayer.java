// Stand-in for Minecraft's ServerPlayer: the server side of a player, with its game mode, connection, menus
// (mirrored into the local client's menu and screen) and moves between levels.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public boolean isCreative() { return gameMode.isCreative(); }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, serverLevel(), this, getScoreboardName());
    }

    private boolean isLocal() { return server.localPlayer() == this; }

    @Nullable
    private LocalPlayer clientPlayer() {
        return isLocal() ? Minecraft.getInstance().player : null;
    }

    /** Shown to this player; the local client's player is shown it too (as the chat packet would). */
    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        LocalPlayer client = clientPlayer();
        if (client != null) client.displayClientMessage(message, actionBar);
    }

    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message) {
        super.sendSystemMessage(message);
        LocalPlayer client = clientPlayer();
        if (client != null) client.sendSystemMessage(message);
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }

    // ---- moving ----

    /** Moves the player, into another level when {@code level} is not its own (posting PlayerChangedDimensionEvent). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        moveTo(x, y, z, yRot, xRot);
        if (level != from) {
            ResourceKey<Level> fromKey = from.dimension();
            if (containerMenu != null) closeContainer();
            setLevel(level);
            gameMode.setLevel(level);
            level.addNewPlayer(this);
            server.connectClient(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.dimension()));
        } else {
            LocalPlayer client = clientPlayer();
            if (client != null) client.moveTo(x, y, z, yRot, xRot);
        }
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        teleportTo(serverLevel(), x, y, z, getYRot(), getXRot());
    }

    // ---- menus ----

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return openMenu(provider, (Consumer<RegistryFriendlyByteBuf>) null);
    }

    /**
     * Builds the server menu; for the local player also the client menu (from the written extra data, as the
     * open-screen packet carries it) and the screen registered for the menu type. The server menu's changes
     * are mirrored into the client menu on broadcastChanges().
     */
    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        if (extraData != null) extraData.accept(buf);
        containerMenu = menu;
        LocalPlayer client = clientPlayer();
        // Only the local player's menu gets a synchronizer here, and no PlayerContainerEvent.Open
        // is posted. In Minecraft with NeoForge, every opened menu is given a synchronizer and a
        // slot listener that send changes over the connection, and the Open event is posted.
        if (client != null) openClientMenu(client, menu, buf, provider);
        return OptionalInt.of(containerCounter);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openClientMenu(LocalPlayer client, AbstractContainerMenu menu, RegistryFriendlyByteBuf buf,
                                MenuProvider provider) {
        MenuType type;
        try {
            type = menu.getType();
        } catch (UnsupportedOperationException e) {
            return;
        }
        RegistryFriendlyByteBuf copy = new RegistryFriendlyByteBuf(buf.copy(), server.registryAccess());
        AbstractContainerMenu clientMenu = (AbstractContainerMenu) type.create(menu.containerId, client.getInventory(), copy);
        client.containerMenu = clientMenu;
        menu.setSynchronizer(new Mirror(clientMenu));
        MenuScreens.create(type, Minecraft.getInstance(), menu.containerId, provider.getDisplayName());
    }

    /** Closes the open menu (PlayerContainerEvent.Close) and, for the local player, the client's menu and screen. */
    @Override
    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        if (menu == null) return;
        menu.removed(this);
        // With no menu open, containerMenu is null here. Minecraft never leaves it null: closing
        // puts the player's inventory menu back.
        containerMenu = null;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, menu));
        LocalPlayer client = clientPlayer();
        if (client != null && client.containerMenu != null && client.containerMenu.containerId == menu.containerId) {
            client.clientSideCloseContainer();
        }
    }

    /** Forwards a server menu's slots, carried stack and data into the client menu with the same id. */
    private static final class Mirror implements ContainerSynchronizer {
        private final AbstractContainerMenu client;

        Mirror(AbstractContainerMenu client) {
            this.client = client;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            client.initializeContents(menu.getStateId(), items, carried);
            for (int i = 0; i < data.length; i++) client.setData(i, data[i]);
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (slot < client.slots.size()) client.setItem(slot, menu.getStateId(), stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            client.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int index, int value) {
            client.setData(index, value);
        }
    }
}
