// Stand-in for Minecraft's StructureStart: one placed structure (kind, chunk, box); INVALID_START is none.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), null);

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final BoundingBox boundingBox;

    public StructureStart(Structure structure, ChunkPos chunkPos, BoundingBox boundingBox) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
    }

    /**
     * Valid when both structure and box are set; Minecraft's StructureStart is valid when it has
     * pieces.
     */
    public boolean isValid() { return structure != null && boundingBox != null; }

    public Structure getStructure() { return structure; }

    public ChunkPos getChunkPos() { return chunkPos; }

    public BoundingBox getBoundingBox() { return boundingBox; }
}
