// Stand-in for Minecraft's ServerChunkCache: a server level's chunks (all present here), its
// generator's biome source and random state; tickets are accepted and change nothing.
package net.minecraft.server.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final RandomState randomState = new RandomState();
    private ChunkGenerator generator;
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ServerLevel getLevel() { return level; }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return level.getChunk(chunkX, chunkZ); }

    /**
     * The load flag is ignored and the chunk is always returned. Minecraft's cache gives null when
     * load is false and the chunk is not loaded.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) { return level.getChunk(chunkX, chunkZ); }

    public RandomState randomState() { return randomState; }

    /** The generator of the level's stem in the server's registries, else one answering the default biome. */
    public ChunkGenerator getGenerator() {
        if (generator == null) {
            LevelStem stem = level.registryAccess() == null ? null : level.registryAccess().registry(Registries.LEVEL_STEM)
                    .map(r -> r.get(level.dimension().location())).orElse(null);
            generator = stem != null && stem.generator() != null ? stem.generator()
                    : new ChunkGenerator(new BiomeSource(Biomes.defaultFor(level))) {
                    };
        }
        return generator;
    }

    public void setGenerator(ChunkGenerator generator) { this.generator = generator; }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    public void blockChanged(net.minecraft.core.BlockPos pos) {
    }
}
