// Stand-in for Minecraft's Structure: a data-driven structure kind with its spawn overrides (no generation).
package net.minecraft.world.level.levelgen.structure;

import java.util.Map;
import net.minecraft.world.entity.MobCategory;

public class Structure {
    private final Map<MobCategory, StructureSpawnOverride> spawnOverrides;

    public Structure(Map<MobCategory, StructureSpawnOverride> spawnOverrides) {
        this.spawnOverrides = spawnOverrides;
    }

    public Map<MobCategory, StructureSpawnOverride> spawnOverrides() { return spawnOverrides; }
}
