// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name. save() writes the
// dirty ones to NBT (kept in memory in place of files); a name not loaded yet is read back from
// that NBT through its factory. dropLoaded() forgets loaded objects, as a restart would.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null && files.containsKey(name)) {
            data = factory.deserializer().apply(files.get(name).getCompound("data"), registries);
            cache.put(name, data);
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty SavedData to its NBT and clears its dirty flag. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag file = new CompoundTag();
            file.put("data", e.getValue().save(new CompoundTag(), registries));
            files.put(e.getKey(), file);
            e.getValue().setDirty(false);
        }
    }

    /** Stand-in only: forgets the loaded objects, so the next get reads the saved NBT. */
    public void dropLoaded() { cache.clear(); }

    /** Stand-in only: the saved NBT of a name (null if never saved). */
    public CompoundTag savedTag(String name) { return files.get(name); }
}
