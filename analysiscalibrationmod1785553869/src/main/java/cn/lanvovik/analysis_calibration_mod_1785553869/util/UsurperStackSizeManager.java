/*
 * Caches per-item maximum stack size overrides in a static map keyed by item registry id and
 * mirrors them into an attachment on the overworld. The map is filled lazily from that attachment
 * on the first getOverride, setOverride or removeOverride call, and every change writes a fresh
 * copy back. A value of 0 means no override.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

public class UsurperStackSizeManager {
    private static final Map<ResourceLocation, Integer> OVERRIDES = new HashMap<>();
    private static boolean loaded = false;

    public static void load(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        Map<ResourceLocation, Integer> persisted = overworld.getData(ModAttachments.getStackSizeOverrides());
        // With no stored attachment the cached map is left as is, but loading is still marked
        // done.
        if (persisted != null) {
            OVERRIDES.clear();
            OVERRIDES.putAll(persisted);
        }
        loaded = true;
    }

    private static void save(ServerLevel level) {
        // A copy is stored so later changes to the cached map reach the attachment only through
        // another save.
        level.getServer().overworld().setData(ModAttachments.getStackSizeOverrides(), new HashMap<>(OVERRIDES));
    }

    public static int getOverride(ServerLevel level, Item item) {
        if (!loaded) {
            load(level);
        }
        return OVERRIDES.getOrDefault(itemId(item), 0);
    }

    /**
     * Reads the cache without loading it, so before any load it returns 0 for every item.
     */
    public static int getOverrideForItem(Item item) {
        return OVERRIDES.getOrDefault(itemId(item), 0);
    }

    public static boolean hasOverride(ServerLevel level, Item item) {
        // Only positive values count, so an override set to 0 or below reads as absent.
        return getOverride(level, item) > 0;
    }

    public static void setOverride(ServerLevel level, Item item, int max) {
        if (!loaded) {
            load(level);
        }
        OVERRIDES.put(itemId(item), max);
        save(level);
    }

    public static void removeOverride(ServerLevel level, Item item) {
        if (!loaded) {
            load(level);
        }
        OVERRIDES.remove(itemId(item));
        save(level);
    }

    private static ResourceLocation itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item);
    }
}
