/*
 * Keeps a world-wide set of unlocked item id strings as saved data on the overworld, read through
 * get and changed through unlock. Entries persist under the "unlocked" list tag, and only
 * additions that change the set mark the data for saving.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class SpellUnlockData extends SavedData {

    public static final int UNLOCK_THRESHOLD = 8;

    private final Set<String> unlockedItems = new HashSet<>();

    private SpellUnlockData() {
    }

    private static SpellUnlockData create() {
        return new SpellUnlockData();
    }

    /**
     * Rebuilds the set from the string list; a missing tag reads as an empty list, giving no
     * unlocks.
     */
    private static SpellUnlockData load(CompoundTag tag, HolderLookup.Provider registries) {
        SpellUnlockData data = create();
        for (Tag entry : tag.getList("unlocked", Tag.TAG_STRING)) {
            data.unlockedItems.add(entry.getAsString());
        }
        return data;
    }

    private static final Factory<SpellUnlockData> FACTORY =
            new Factory<>(SpellUnlockData::create, SpellUnlockData::load);

    /**
     * Returns null when there is no level or no server, so callers must handle that case;
     * otherwise every level shares the overworld's single instance.
     */
    public static SpellUnlockData get(Level level) {
        MinecraftServer server = level == null ? null : level.getServer();
        if (server == null) {
            return null;
        }

        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, "constructum_spell_unlocks");
    }

    public void unlock(String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return;
        }
        // Set.add is false for duplicates, so re-unlocking an item does not trigger a save.
        if (unlockedItems.add(itemId)) {
            setDirty();
        }
    }

    public boolean isUnlocked(String itemId) {
        return itemId != null && unlockedItems.contains(itemId);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Written in HashSet iteration order, so the list order is not stable between saves.
        for (String id : unlockedItems) {
            list.add(StringTag.valueOf(id));
        }
        tag.put("unlocked", list);
        return tag;
    }
}
