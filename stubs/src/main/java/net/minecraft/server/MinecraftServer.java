// Stand-in for Minecraft's MinecraftServer: levels, players, recipes, loot tables, commands and the server tick,
// in one JVM with the client. Tests build one with new MinecraftServer() after the loader has run.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RegistryAccess.Frozen registryAccess;
    private final PotionBrewing potionBrewing;
    private int tickCount;
    private final java.util.ArrayDeque<Runnable> pendingTasks = new java.util.ArrayDeque<>();
    @Nullable
    private ServerPlayer localPlayer;

    /** Loads the registries, levels (one per level stem), recipes and loot tables; posts the command and brewing events. */
    public MinecraftServer() {
        Bootstrap.bootStrap();
        ServerLifecycleHooks.setCurrentServer(this);
        registryAccess = StandInServerData.buildRegistries();
        Registry<LevelStem> stems = registryAccess.registryOrThrow(Registries.LEVEL_STEM);
        for (var entry : stems.entrySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, entry.getKey().location());
            levels.put(key, new ServerLevel(this, key, entry.getValue().type()));
        }
        recipeManager.replaceRecipes(StandInServerData.loadRecipes(registryAccess));
        StandInServerData.loadLootTables(reloadableRegistries);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        PotionBrewing.Builder brewing = new PotionBrewing.Builder(FeatureFlags.DEFAULT_FLAGS);
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brewing));
        potionBrewing = brewing.build();
    }

    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public RecipeManager getRecipeManager() { return recipeManager; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public RegistryAccess.Frozen registryAccess() { return registryAccess; }
    public PotionBrewing potionBrewing() { return potionBrewing; }
    public int getTickCount() { return tickCount; }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }
    public Set<ResourceKey<Level>> levelKeys() { return levels.keySet(); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    /** Queues the task; queued tasks run after the current (or next) server tick, as the server's task loop runs them. */
    public void execute(Runnable task) { pendingTasks.add(task); }

    public boolean isSameThread() { return true; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), null, "Server");
    }

    /** One server tick: ServerTickEvent.Pre, every level's tick (entities and players too), Post, then menu sync. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        for (ServerPlayer player : playerList.getPlayers()) {
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
        syncClientPlayer();
        for (Runnable task; (task = pendingTasks.poll()) != null; ) task.run();
    }

    /** Mirrors the local player's inventory, health and food into the client's player (as the sync packets would). */
    private void syncClientPlayer() {
        LocalPlayer client = Minecraft.getInstance().player;
        if (localPlayer == null || client == null) return;
        Inventory from = localPlayer.getInventory();
        Inventory to = client.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
        }
        to.selected = from.selected;
        client.setHealth(localPlayer.getHealth());
        client.getFoodData().setFoodLevel(localPlayer.getFoodData().getFoodLevel());
        client.getFoodData().setSaturation(localPlayer.getFoodData().getSaturationLevel());
        client.experienceLevel = localPlayer.experienceLevel;
        client.experienceProgress = localPlayer.experienceProgress;
        client.totalExperience = localPlayer.totalExperience;
    }

    public void tickServer() { tickServer(() -> true); }

    /** Stops the server: every player leaves; the current-server handle is cleared. */
    public void stopServer() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) playerList.remove(player);
        // The levels close: their block entities are removed, as unloading their chunks removes them.
        for (ServerLevel level : getAllLevels()) {
            for (net.minecraft.world.level.chunk.LevelChunk chunk : level.loadedChunks()) {
                chunk.getBlockEntities().values().forEach(net.minecraft.world.level.block.entity.BlockEntity::setRemoved);
            }
        }
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    // ---- the local player (stand-in only) ----

    /**
     * A player named {@code name} joins the overworld at its origin, and the local client connects as that player:
     * Minecraft.getInstance() gets a LocalPlayer and a ClientLevel of the same dimension.
     */
    public ServerPlayer joinLocalPlayer(String name) {
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, name);
        player.moveTo(0.5, 0, 0.5, 0f, 0f);
        playerList.addPlayer(player);
        level.addNewPlayer(player);
        localPlayer = player;
        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(this);
        connectClient(player);
        return player;
    }

    /** The player the local client is connected to, or null. */
    @Nullable
    public ServerPlayer localPlayer() { return localPlayer; }

    /** Stand-in only: forgets the local player when it leaves. */
    public void clearLocalPlayer(ServerPlayer player) {
        if (localPlayer != player) return;
        localPlayer = null;
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
    }

    /** Gives the client a level for the player's dimension and a LocalPlayer in it, where the server player is. */
    public void connectClient(ServerPlayer player) {
        if (player != localPlayer) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel clientLevel = ClientLevel.of(player.serverLevel());
        LocalPlayer client = new LocalPlayer(mc, clientLevel, player.getScoreboardName());
        client.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        clientLevel.addFreshEntity(client);
        mc.level = clientLevel;
        mc.player = client;
        syncClientPlayer();
    }
}
