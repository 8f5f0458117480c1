// Stand-in for Minecraft's Level: keeps block states (by chunk), block entities with the tickers
// their blocks hand back, entities, game/day time and weather. Sounds, particles, light: no-ops.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public abstract class Level extends net.neoforged.neoforge.attachment.AttachmentHolder implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, TickingBlockEntity> tickers = new LinkedHashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    /**
     * Each level holds its own rules here, while in Minecraft the levels of one server share the
     * rules of the world data.
     */
    private final GameRules gameRules = new GameRules();
    private final TickRateManager tickRateManager = new TickRateManager();
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;

    protected Level(ResourceKey<Level> dimension, Holder<DimensionType> dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    // ---- identity ----

    public ResourceKey<Level> dimension() { return dimension; }

    public Holder<DimensionType> dimensionTypeRegistration() { return dimensionType; }

    public DimensionType dimensionType() { return dimensionType == null ? null : dimensionType.value(); }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public abstract MinecraftServer getServer();

    public abstract RecipeManager getRecipeManager();

    public abstract List<? extends Player> players();

    public abstract MapItemSavedData getMapData(MapId id);

    public GameRules getGameRules() { return gameRules; }

    public TickRateManager tickRateManager() { return tickRateManager; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Always Normal, with moon brightness 0.25 and the game time in the inhabited-time slot;
        // Minecraft uses the level's difficulty, the chunk's inhabited time at pos and the moon
        // phase.
        return new DifficultyInstance(net.minecraft.world.Difficulty.NORMAL, dayTime, gameTime, 0.25F);
    }

    // ---- height ----

    @Override
    public int getMinBuildHeight() { return dimensionType() == null ? -64 : dimensionType().minY(); }

    @Override
    public int getHeight() { return dimensionType() == null ? 384 : dimensionType().height(); }

    /** Every chunk is present in this stand-in; positions outside the height range are not. */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public boolean shouldTickBlocksAt(BlockPos pos) { return isLoaded(pos); }

    public boolean shouldTickBlocksAt(long chunkPos) { return true; }

    // ---- chunks ----

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        return create ? getChunk(chunkX, chunkZ) : getChunkIfPresent(chunkX, chunkZ);
    }

    /** A chunk that has been used already (any chunk is created on first use). */
    public LevelChunk getChunkIfPresent(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        // Creates a missing chunk, so this never gives null, where Minecraft's getChunk with
        // create false gives null for a chunk that is not loaded.
        return chunk != null ? chunk : getChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public List<LevelChunk> loadedChunks() { return new ArrayList<>(chunks.values()); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        // An unused chunk reads as air without being created, where Minecraft would load or
        // generate it.
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return setBlock(pos, state, flags); }

    /**
     * Replaces the state: the old state's onRemove, the new state's onPlace (server side), the new
     * block entity (for EntityBlocks) with its ticker, then client and neighbour updates as the flags ask.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        chunk.putBlockState(pos, state);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (!isClientSide) old.onRemove(this, pos, state, moved);
        BlockEntity existing = chunk.getBlockEntity(pos);
        if (existing != null && !(state.getBlock() == old.getBlock() && state.hasBlockEntity())) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (!isClientSide) state.onPlace(this, pos, old, moved);
        if (chunk.getBlockState(pos) != state) return true;
        if (state.hasBlockEntity()) {
            if (existing == null) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) setBlockEntity(created);
            } else {
                existing.setBlockState(state);
                updateTicker(existing);
            }
        }
        chunk.setUnsaved(true);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        // Neighbour shape updates are not run here and recursionLeft is ignored, unlike
        // Minecraft's setBlock, which calls updateShape around pos unless UPDATE_KNOWN_SHAPE is
        // set.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState replacement = getFluidState(pos).createLegacyBlock();
        return setBlock(pos, replacement, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Breaks the block: drops its loot (through BlockDropsEvent) when asked, then leaves air or its fluid. */
    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        FluidState fluid = getFluidState(pos);
        if (drop) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), entity, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        return destroyBlock(pos, drop, entity);
    }

    public void updateNeighborsAt(BlockPos pos, Block changed) {
        // Goes in Direction.values() order (down, up, north, south, west, east), while Minecraft's
        // order is west, east, down, up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            if (isOutsideBuildHeight(n)) continue;
            getBlockState(n).handleNeighborChanged(this, n, changed, pos, false);
        }
    }

    public void neighborChanged(BlockPos pos, Block changed, BlockPos fromPos) {
        getBlockState(pos).handleNeighborChanged(this, pos, changed, fromPos, false);
    }

    /** Sends the change to clients; the server level mirrors it into the client level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** The y above the highest non-air block of the column (the minimum height when empty). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x >> 4, z >> 4));
        return chunk == null ? getMinBuildHeight() : chunk.getHeight(type, x, z);
    }

    /** The biome the world generator gives a 4x4x4 cell (quart coordinates). */
    public Holder<Biome> generatedBiome(int qx, int qy, int qz) {
        return Biomes.defaultFor(this);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Takes the cell straight from pos >> 2 (x 7 gives quart 1), while Minecraft's
        // BiomeManager jitters the position first, so biome borders can fall elsewhere.
        return getChunkAt(pos).getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) return null;
        // Never creates a missing block entity, where Minecraft's server side makes one on read if
        // the state has a block entity.
        BlockEntity be = chunk.getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        return be != null && be.getType() == type ? Optional.of((T) be) : Optional.empty();
    }

    /** Puts the block entity in at its position (replacing any), takes its ticker, and calls onLoad. */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity old = chunk.getBlockEntity(pos);
        if (old != null && old != be) {
            old.setRemoved();
            tickers.remove(pos);
        }
        be.setLevel(this);
        be.setBlockState(getBlockState(pos));
        be.clearRemoved();
        chunk.putBlockEntity(pos, be);
        updateTicker(be);
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        BlockEntity be = chunk.removeBlockEntity(pos);
        tickers.remove(pos);
        if (be != null) be.setRemoved();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void updateTicker(BlockEntity be) {
        BlockEntityTicker ticker = be.getBlockState().getTicker(this, (BlockEntityType) be.getType());
        if (ticker == null) tickers.remove(be.getBlockPos());
        else tickers.put(be.getBlockPos(), new TickingBlockEntity(be, ticker));
    }

    /** Marks the chunk of a changed block entity as needing a save. */
    public void blockEntityChanged(BlockPos pos) {
        getChunkAt(pos).setUnsaved(true);
    }

    /** Runs the kept tickers of live block entities once. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        // Runs even while the tick rate is frozen, where Minecraft skips block entity ticks when
        // tickRateManager does not run normally.
        for (TickingBlockEntity t : new ArrayList<>(tickers.values())) {
            BlockEntity be = t.blockEntity();
            if (be.isRemoved() || getBlockEntity(be.getBlockPos()) != be) continue;
            ((BlockEntityTicker) t.ticker()).tick(this, be.getBlockPos(), be.getBlockState(), be);
        }
    }

    private record TickingBlockEntity(BlockEntity blockEntity, BlockEntityTicker<?> ticker) {
    }

    // ---- NeoForge capabilities ----

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, C context) {
        return cap.getCapability(this, pos, null, null, context);
    }

    public <T, C> T getCapability(BlockCapability<T, C> cap, BlockPos pos, BlockState state, BlockEntity be, C context) {
        return cap.getCapability(this, pos, state, be, context);
    }

    /**
     * Does nothing here; NeoForge's Level tells the capability listeners at pos to look the
     * capability up again.
     */
    public void invalidateCapabilities(BlockPos pos) {
    }

    // ---- entities ----

    /** Takes the entity in (it must be in this level already, as made with this level). */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // Entities are keyed by int id, not UUID, and no EntityJoinLevelEvent is posted;
        // Minecraft's server level refuses a taken UUID and lets that event cancel the add.
        if (entity.isRemoved()) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (entities.containsKey(entity.getId())) return false;
        entities.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    public Entity getEntity(int id) {
        Entity e = entities.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    /** Live entities of this level (a copy). */
    public List<Entity> entityList() {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!e.isRemoved() && e.level() == this) list.add(e);
        }
        return list;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) list.add(e);
        }
        return list;
    }

    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entityList()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) list.add(t);
            }
        }
        return list;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeToo) {
        Player best = null;
        double bestDist = -1;
        for (Player p : players()) {
            if (p.isRemoved()) continue;
            // Here creativeToo true keeps creative and spectator players and false skips both; in
            // Minecraft true skips both and false skips only spectators, so the Entity overload,
            // which passes true there and false here, picks from the same players.
            if (!creativeToo && (p.isCreative() || p.isSpectator())) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0 || d < maxDistance * maxDistance) && (best == null || d < bestDist)) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    /** Ticks every live entity once (unless its EntityTickEvent.Pre is cancelled) and forgets removed ones. */
    public void tickEntities() {
        for (Entity e : entityList()) {
            // Passengers tick directly here, with no EntityTickEvent.Post and no tickRateManager
            // check; Minecraft ticks a passenger through its vehicle and NeoForge posts Post after
            // each tick.
            if (!e.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) e.tick();
        }
        entities.values().removeIf(e -> e.isRemoved() || e.level() != this);
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() { return gameTime; }

    @Override
    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    public float getRainLevel(float partialTick) { return rainLevel; }

    /**
     * partialTick is ignored, where Minecraft blends the previous and current levels by it.
     */
    public float getThunderLevel(float partialTick) { return thunderLevel * rainLevel; }

    public void setRainLevel(float level) { this.rainLevel = level; }

    public void setThunderLevel(float level) { this.thunderLevel = level; }

    public boolean isRaining() { return rainLevel > 0.2F; }

    public boolean isThundering() { return getThunderLevel(1.0F) > 0.9F; }

    public boolean isRainingAt(BlockPos pos) {
        // Only the motion-blocking height is checked, while Minecraft also needs canSeeSky at pos
        // and rain as the biome's precipitation there, so a snowy column reads as raining here.
        return isRaining() && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    // ---- explosions ----

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction but NONE breaks blocks here, while Minecraft keeps blocks for MOB when
        // mob griefing is not allowed and picks drop decay from game rules per interaction.
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction != ExplosionInteraction.NONE);
        explosion.explode();
        explosion.finalizeExplosion();
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    // ---- effects without effect here ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
    }

    public void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
