// Stand-in for Minecraft's MobSpawnSettings: which mobs may spawn, as SpawnerData entries.
package net.minecraft.world.level.biome;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.entity.EntityType;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new MobSpawnSettings();

    /** One spawn entry: an entity type, a weight and a group size. */
    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> type;
        public final int minCount;
        public final int maxCount;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(Weight.of(weight));
            this.type = type;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }
}
