/*
 * Keeps a persistent count for each item id, stored once in the overworld's saved-data storage so
 * that every dimension shares it. get loads or creates the instance, and record raises a count and
 * marks the data dirty so the game writes it out. save and load turn the map into a list of
 * compounds, each holding an id and a count under records, and read it back in the same order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * 物品命名记录的全局持久化（存于主世界 SavedData）。
 */
public class LibraryRecordData extends SavedData {

    /** itemId → 记录次数 */
    private final Map<String, Integer> records = new LinkedHashMap<>();

    private LibraryRecordData() {}

    private static LibraryRecordData create() {
        return new LibraryRecordData();
    }

    private static LibraryRecordData load(CompoundTag tag, HolderLookup.Provider registries) {
        LibraryRecordData data = create();
        ListTag list = tag.getList("records", Tag.TAG_COMPOUND);
        for (Tag e : list) {
            // getList with TAG_COMPOUND yields only compound entries, so this cast holds; a
            // missing records key gives an empty list.
            CompoundTag entry = (CompoundTag) e;
            data.records.put(entry.getString("id"), entry.getInt("n"));
        }
        return data;
    }

    private static final Factory<LibraryRecordData> FACTORY =
            new Factory<>(LibraryRecordData::create, LibraryRecordData::load);

    /** 获取主世界实例的记录数据；非服务端/无世界返回 null */
    @Nullable
    public static LibraryRecordData get(@Nullable Level level) {
        MinecraftServer server = level == null ? null : level.getServer();
        if (server == null) return null;
        ServerLevel overworld = server.overworld();
        // computeIfAbsent returns the stored instance, loading it through load or creating it on
        // first use, under this name.
        return overworld.getDataStorage().computeIfAbsent(FACTORY, "constructum_library_records");
    }

    /**
     * 记录一次：次数 +1。
     *
     * @return 记录后的累计次数；id 为空时返回 0
     */
    public int record(@Nullable String itemId) {
        // Null or empty ids are ignored and report 0. Otherwise the first call for an id returns
        // 1, and the next returns 2.
        if (itemId == null || itemId.isEmpty()) return 0;
        int count = records.getOrDefault(itemId, 0) + 1;
        records.put(itemId, count);
        // Without setDirty, the change would not be written when the data is saved.
        setDirty();
        return count;
    }

    /** 查询某物品的累计记录次数 */
    public int getCount(@Nullable String itemId) {
        return itemId == null ? 0 : records.getOrDefault(itemId, 0);
    }

    /** 全部命名记录的快照（插入顺序） */
    public Map<String, Integer> getAll() {
        // Returns a copy, so callers cannot change the stored counts.
        return new LinkedHashMap<>(records);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var e : records.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", e.getKey());
            entry.putInt("n", e.getValue());
            list.add(entry);
        }
        tag.put("records", list);
        return tag;
    }
}
