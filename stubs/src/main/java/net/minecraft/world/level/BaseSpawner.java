// Stand-in for Minecraft's BaseSpawner: remembers which entity a spawner would spawn (as the
// "SpawnData" NBT) and can build a display entity of it. Nothing is spawned here.
package net.minecraft.world.level;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Keeps only the SpawnData tag, so no delays, ranges or spawn potentials are loaded or saved, and
 * setEntityId replaces the whole entity tag where Minecraft only sets its id.
 */
public class BaseSpawner {
    private CompoundTag spawnData;
    private Entity displayEntity;

    public void setEntityId(EntityType<?> type, Level level, RandomSource random, BlockPos pos) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        CompoundTag data = new CompoundTag();
        data.put("entity", entity);
        this.spawnData = data;
        this.displayEntity = null;
    }

    public Entity getOrCreateDisplayEntity(Level level, BlockPos pos) {
        if (displayEntity == null && spawnData != null && level != null) {
            CompoundTag entity = spawnData.getCompound("entity");
            if (entity.contains("id", 8)) {
                displayEntity = EntityType.loadEntityRecursive(entity.copy(), level, Function.identity());
            }
        }
        return displayEntity;
    }

    public void load(Level level, BlockPos pos, CompoundTag tag) {
        spawnData = tag.contains("SpawnData", 10) ? tag.getCompound("SpawnData").copy() : null;
        displayEntity = null;
    }

    public CompoundTag save(CompoundTag tag) {
        if (spawnData != null) tag.put("SpawnData", spawnData.copy());
        return tag;
    }
}
