// Stand-in for Minecraft's MapIndex: the counter that hands out free map ids ("idcounts").
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class MapIndex extends SavedData {
    private int lastMapId = -1;

    public static SavedData.Factory<MapIndex> factory() {
        // Unlike the game's factory, this one names no data-fix type.
        return new SavedData.Factory<>(MapIndex::new, (tag, registries) -> {
            MapIndex index = new MapIndex();
            index.lastMapId = tag.contains("map") ? tag.getInt("map") : -1;
            return index;
        });
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("map", lastMapId);
        return tag;
    }

    public MapId getFreeAuxValueForMap() {
        lastMapId++;
        setDirty();
        return new MapId(lastMapId);
    }
}
