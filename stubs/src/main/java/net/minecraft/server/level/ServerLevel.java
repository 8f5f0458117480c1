// Stand-in for Minecraft's ServerLevel: a Level of a MinecraftServer, ticked by it. Stand-in
// constructor: new ServerLevel(server, dimensionKey, dimensionTypeHolder) (the holder may be null:
// then the height is -64..320). tick() advances time, runs block-entity tickers, ticks every entity
// (players too). Block updates are mirrored into the local client's ClientLevel of the same dimension.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapIndex;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final StructureManager structureManager = new StructureManager(this);
    private final LongSet forcedChunks = new LongOpenHashSet();
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<DimensionType> dimensionType) {
        super(dimension, dimensionType, server.registryAccess(), false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e instanceof ServerPlayer p) list.add(p);
        }
        return list;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player.getId());
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entityList()) {
            if (e.getUUID().equals(uuid)) return e;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() { return entityList(); }

    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) dataStorage = new DimensionDataStorage(registryAccess());
        return dataStorage;
    }

    /** The server's registries (read when asked, so a server may set them after making its levels). */
    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    public StructureManager structureManager() { return structureManager; }

    public long getSeed() { return 0L; }

    /** The world spawn: the top of the column at x=0, z=0. */
    public BlockPos getSharedSpawnPos() {
        return getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO);
    }

    @Override
    public Holder<Biome> generatedBiome(int qx, int qy, int qz) {
        return chunkSource.getGenerator().getBiomeSource().getNoiseBiome(qx, qy, qz, chunkSource.randomState().sampler());
    }

    /** Marks a chunk as forced loaded (chunks never unload here; the set is only kept). */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    // ---- maps (kept in the overworld's data storage, as "map_<id>") ----

    @Override
    public MapItemSavedData getMapData(MapId id) {
        return server.overworld().getDataStorage().get(MapItemSavedData.factory(), id.key());
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        server.overworld().getDataStorage().set(id.key(), data);
    }

    public MapId getFreeMapId() {
        return server.overworld().getDataStorage().computeIfAbsent(MapIndex.factory(), "idcounts").getFreeAuxValueForMap();
    }

    // ---- time and weather ----

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
        this.rainLevel = raining ? 1.0F : 0.0F;
        this.thunderLevel = thundering ? 1.0F : 0.0F;
    }

    /** One server tick: time, weather countdowns, block-entity tickers, entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        boolean frozen = tickRateManager().isFrozen();
        if (!frozen) {
            gameTime++;
            if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
            tickWeather();
            tickBlockEntities();
            tickEntities();
        } else {
            for (ServerPlayer p : players()) p.tick();
        }
        ClientLevel client = mirror();
        if (client != null) client.setGameTimes(gameTime, dayTime);
    }

    /** A plain tick() that always has time left. */
    public void tick() { tick(() -> true); }

    /**
     * Weather only counts down and toggles here. A timer that reaches zero is not refilled with a
     * random length as in Minecraft, so each flag flips at most once per setWeatherParameters
     * call. Rain and thunder levels also jump straight to 0 or 1 instead of fading a little each
     * tick.
     */
    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            return;
        }
        if (rainTime > 0 && --rainTime == 0) raining = !raining;
        if (thunderTime > 0 && --thunderTime == 0) thundering = !thundering;
        rainLevel = raining ? 1.0F : 0.0F;
        thunderLevel = thundering ? 1.0F : 0.0F;
    }

    /**
     * Sends nothing and always returns 0. Minecraft's sendParticles sends particle packets to
     * nearby players and returns how many received them.
     */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        return 0;
    }

    /**
     * Sends nothing and always returns false, where Minecraft sends the packet to that player when
     * in range.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return false;
    }

    // ---- client mirror ----

    /** The local client's level when it shows this dimension, else null. */
    private ClientLevel mirror() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || !mc.level.dimension().equals(dimension())) return null;
        return mc.level;
    }

    /** Mirrors the new state and its block entity's data into the client level (as the packets would). */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ClientLevel client = mirror();
        if (client == null) return;
        BlockState state = getBlockState(pos);
        boolean fresh = false;
        if (client.getBlockState(pos) != state) {
            client.setBlock(pos, state, Block.UPDATE_CLIENTS);
            fresh = true;
        }
        BlockEntity be = getBlockEntity(pos);
        BlockEntity clientBe = client.getBlockEntity(pos);
        if (be == null || clientBe == null) return;
        if (fresh) {
            clientBe.handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
        Packet<?> packet = be.getUpdatePacket();
        if (packet instanceof ClientboundBlockEntityDataPacket data) {
            CompoundTag tag = data.getTag();
            if (!tag.isEmpty()) clientBe.loadWithComponents(tag, client.registryAccess());
        }
    }
}
