// Stand-in for Minecraft's ChunkMap: the chunk sender; biome resends go to the client level's copy.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Copies the chunks' biomes into the local client's level of the same dimension. */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.level == null || !mc.level.dimension().equals(level.dimension())) return;
        ClientLevel client = mc.level;
        for (ChunkAccess chunk : chunks) {
            BiomeResolver copy = (x, y, z, sampler) -> chunk.getNoiseBiome(x, y, z);
            client.getChunk(chunk.getPos().x, chunk.getPos().z).fillBiomesFromNoise(copy, null);
        }
    }
}
