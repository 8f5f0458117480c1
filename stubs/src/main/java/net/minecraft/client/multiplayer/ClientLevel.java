// Stand-in for Minecraft's ClientLevel: the client's copy of one dimension. The server level
// mirrors block changes and block-entity update data into it; ClientLevel.of(serverLevel) makes one
// holding what the server level holds now (as chunk sending would). Its recipes are the server's.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ClientLevel extends Level {
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, registryAccess, true);
    }

    /** A client level for the server level's dimension, filled with its blocks and block entities' update tags. */
    public static ClientLevel of(ServerLevel server) {
        ClientLevel client = new ClientLevel(server.dimension(), server.dimensionTypeRegistration(), server.registryAccess());
        client.setGameTimes(server.getGameTime(), server.getDayTime());
        for (LevelChunk chunk : server.loadedChunks()) {
            for (var e : chunk.getBlockStates().entrySet()) {
                client.setBlock(e.getKey(), e.getValue(), Block.UPDATE_NONE);
            }
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                BlockEntity clientBe = client.getBlockEntity(be.getBlockPos());
                if (clientBe != null) clientBe.handleUpdateTag(be.getUpdateTag(server.registryAccess()), client.registryAccess());
            }
        }
        return client;
    }

    @Override
    public MinecraftServer getServer() { return null; }

    /** The generated biome is what the local server's level of this dimension has. */
    @Override
    public Holder<Biome> generatedBiome(int qx, int qy, int qz) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = server == null ? null : server.getLevel(dimension());
        return level != null ? level.generatedBiome(qx, qy, qz) : super.generatedBiome(qx, qy, qz);
    }

    @Override
    public RecipeManager getRecipeManager() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? new RecipeManager() : server.getRecipeManager();
    }

    @Override
    public List<Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e instanceof Player p) list.add(p);
        }
        return list;
    }

    @Override
    public MapItemSavedData getMapData(MapId id) { return maps.get(id); }

    public void overrideMapData(MapId id, MapItemSavedData data) { maps.put(id, data); }

    /** The server's time, as the time packets would carry it. */
    public void setGameTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** One client tick: block-entity tickers and entities (time comes from the server). */
    public void tick() {
        tickBlockEntities();
        tickEntities();
    }
}
