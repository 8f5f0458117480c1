// Stand-in for Minecraft's LevelChunk: a ChunkAccess that belongs to a Level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() { return level; }

    @Override
    protected int minY() { return level.getMinBuildHeight(); }

    @Override
    protected int maxY() { return level.getMaxBuildHeight(); }

    @Override
    protected Holder<Biome> defaultBiome(int qx, int qy, int qz) { return level.generatedBiome(qx, qy, qz); }
}
