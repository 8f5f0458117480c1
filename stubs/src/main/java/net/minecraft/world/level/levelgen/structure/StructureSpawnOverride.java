// Stand-in for Minecraft's StructureSpawnOverride: the mobs a structure spawns instead of its biome's.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.level.biome.MobSpawnSettings;

public record StructureSpawnOverride(BoundingBoxType boundingBox, WeightedRandomList<MobSpawnSettings.SpawnerData> spawns) {
    public enum BoundingBoxType { PIECE, STRUCTURE }
}
