// Stand-in for Minecraft's ChunkAccess: a 16x16 column of block states and block entities, plus
// its biomes (one per 4x4x4 cell, filled by fillBiomesFromNoise; unset cells answer the level's
// default biome).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, Holder<Biome>> biomes = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() { return chunkPos; }

    protected abstract int minY();

    protected abstract int maxY();

    /** The biome of a cell that nothing has set. */
    protected abstract Holder<Biome> defaultBiome(int qx, int qy, int qz);

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = states.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Stores the state only (the level does the hooks). */
    public void putBlockState(BlockPos pos, BlockState state) {
        if (state.isAir()) states.remove(pos);
        else states.put(pos.immutable(), state);
    }

    /** The non-air states of this chunk. */
    public Map<BlockPos, BlockState> getBlockStates() { return states; }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void putBlockEntity(BlockPos pos, BlockEntity be) { blockEntities.put(pos.immutable(), be); }

    public BlockEntity removeBlockEntity(BlockPos pos) { return blockEntities.remove(pos); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }

    public boolean isUnsaved() { return unsaved; }

    /** The y just above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = minY();
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            BlockPos p = e.getKey();
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top && type.isOpaque().test(e.getValue())) top = p.getY() + 1;
        }
        return top;
    }

    private static long cell(int qx, int qy, int qz) {
        return ((long) qx & 0x3FFFFF) << 42 | ((long) qy & 0xFFFFF) << 22 | ((long) qz & 0x3FFFFF);
    }

    /** The biome of a 4x4x4 cell (quart coordinates). */
    public Holder<Biome> getNoiseBiome(int qx, int qy, int qz) {
        Holder<Biome> b = biomes.get(cell(qx, qy, qz));
        return b != null ? b : defaultBiome(qx, qy, qz);
    }

    /** Sets every cell's biome from the resolver (asked per 4x4x4 cell, in quart coordinates). */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = chunkPos.getMinBlockX() >> 2;
        int qz0 = chunkPos.getMinBlockZ() >> 2;
        for (int qy = minY() >> 2; qy < maxY() >> 2; qy++) {
            for (int dx = 0; dx < 4; dx++) {
                for (int dz = 0; dz < 4; dz++) {
                    Holder<Biome> b = resolver.getNoiseBiome(qx0 + dx, qy, qz0 + dz, sampler);
                    if (b != null) biomes.put(cell(qx0 + dx, qy, qz0 + dz), b);
                }
            }
        }
        unsaved = true;
    }
}
