/*
 * Builds sorted lists of selectable entries, each pairing a registry id with an icon stack, for
 * three categories: entity types found through spawn eggs, crop products and ore products. Crop
 * and ore products come first from two fixed block-to-item maps filled in the static block. The
 * crop list then adds more crop blocks found in the item registry, and the ore list picks blocks
 * by their common ore tags. The lists are rebuilt from the registries on every call, and the
 * validators scan a fresh list each time. Results therefore follow whatever is registered and
 * tagged when they run.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;

import org.jetbrains.annotations.Nullable;

/**
 * 创生镌刻师分类数据：
 * <ul>
 *   <li>entity — 刷怪蛋 → 实体 ID</li>
 *   <li>crop   — 作物方块的掉落产物</li>
 *   <li>ore    — 矿物战利品（rawXxx 等）</li>
 * </ul>
 */
public final class GenesisCarverData {

    public static final int CATEGORY_ENTITY = 0;
    public static final int CATEGORY_CROP   = 1;
    public static final int CATEGORY_ORE    = 2;

    /** 最多可选条目数 */
    public static final int MAX_SELECTED = 4;

    /**
     * id is a registry key in namespace:path form, produced by ResourceLocation.toString; icon is
     * the stack shown for that entry.
     */
    public record CategoryEntry(String id, ItemStack icon) {}

    private GenesisCarverData() {}

    // ═══════════════════════════════════════════════════════════
    //  作物 / 矿石 → 掉落产物映射（原版）
    // ═══════════════════════════════════════════════════════════

    private static final Map<Block, Item> CROP_PRODUCTS = new HashMap<>();
    /**
     * Several blocks may share a product, such as both iron ore blocks giving raw iron; these
     * collapse to one entry by item id in the lists. HashMap order is unspecified, but the final
     * sort by id hides it.
     */
    private static final Map<Block, Item> ORE_PRODUCTS  = new HashMap<>();

    static {
        // ── 作物 ──
        CROP_PRODUCTS.put(Blocks.WHEAT,               Items.WHEAT);
        CROP_PRODUCTS.put(Blocks.BEETROOTS,           Items.BEETROOT);
        CROP_PRODUCTS.put(Blocks.CARROTS,             Items.CARROT);
        CROP_PRODUCTS.put(Blocks.POTATOES,            Items.POTATO);
        CROP_PRODUCTS.put(Blocks.MELON_STEM,          Items.MELON);
        // Growing and attached stems map to the same fruit, so both end up as a single melon
        // entry.
        CROP_PRODUCTS.put(Blocks.ATTACHED_MELON_STEM, Items.MELON);
        CROP_PRODUCTS.put(Blocks.PUMPKIN_STEM,        Items.PUMPKIN);
        CROP_PRODUCTS.put(Blocks.ATTACHED_PUMPKIN_STEM, Items.PUMPKIN);
        CROP_PRODUCTS.put(Blocks.COCOA,               Items.COCOA_BEANS);
        CROP_PRODUCTS.put(Blocks.NETHER_WART,         Items.NETHER_WART);
        CROP_PRODUCTS.put(Blocks.SUGAR_CANE,          Items.SUGAR_CANE);
        CROP_PRODUCTS.put(Blocks.BAMBOO,              Items.BAMBOO);
        CROP_PRODUCTS.put(Blocks.BAMBOO_SAPLING,      Items.BAMBOO);
        CROP_PRODUCTS.put(Blocks.CACTUS,              Items.CACTUS);
        CROP_PRODUCTS.put(Blocks.SWEET_BERRY_BUSH,    Items.SWEET_BERRIES);
        CROP_PRODUCTS.put(Blocks.CHORUS_FLOWER,       Items.CHORUS_FRUIT);
        CROP_PRODUCTS.put(Blocks.PITCHER_CROP,        Items.PITCHER_PLANT);
        CROP_PRODUCTS.put(Blocks.TORCHFLOWER_CROP,    Items.TORCHFLOWER);
        // ── 菌类 / 海生 / 藤蔓 / 水生 ──
        CROP_PRODUCTS.put(Blocks.RED_MUSHROOM_BLOCK,   Items.RED_MUSHROOM);
        CROP_PRODUCTS.put(Blocks.BROWN_MUSHROOM_BLOCK, Items.BROWN_MUSHROOM);
        CROP_PRODUCTS.put(Blocks.KELP,                 Items.KELP);
        CROP_PRODUCTS.put(Blocks.KELP_PLANT,           Items.KELP);
        CROP_PRODUCTS.put(Blocks.SEA_PICKLE,           Items.SEA_PICKLE);
        CROP_PRODUCTS.put(Blocks.CAVE_VINES,           Items.GLOW_BERRIES);
        CROP_PRODUCTS.put(Blocks.CAVE_VINES_PLANT,     Items.GLOW_BERRIES);
        CROP_PRODUCTS.put(Blocks.BIG_DRIPLEAF,         Items.BIG_DRIPLEAF);
        CROP_PRODUCTS.put(Blocks.SMALL_DRIPLEAF,       Items.SMALL_DRIPLEAF);
        CROP_PRODUCTS.put(Blocks.VINE,                 Items.VINE);
        CROP_PRODUCTS.put(Blocks.LILY_PAD,             Items.LILY_PAD);

        // ── 矿石 ──
        ORE_PRODUCTS.put(Blocks.IRON_ORE,             Items.RAW_IRON);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_IRON_ORE,   Items.RAW_IRON);
        ORE_PRODUCTS.put(Blocks.GOLD_ORE,             Items.RAW_GOLD);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_GOLD_ORE,   Items.RAW_GOLD);
        ORE_PRODUCTS.put(Blocks.COPPER_ORE,           Items.RAW_COPPER);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_COPPER_ORE, Items.RAW_COPPER);
        // From here the ores map to the gem or dust itself rather than a raw item. Nether gold ore
        // gives nuggets, and ancient debris maps to its own item.
        ORE_PRODUCTS.put(Blocks.DIAMOND_ORE,           Items.DIAMOND);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_DIAMOND_ORE, Items.DIAMOND);
        ORE_PRODUCTS.put(Blocks.EMERALD_ORE,           Items.EMERALD);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_EMERALD_ORE, Items.EMERALD);
        ORE_PRODUCTS.put(Blocks.LAPIS_ORE,             Items.LAPIS_LAZULI);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_LAPIS_ORE,   Items.LAPIS_LAZULI);
        ORE_PRODUCTS.put(Blocks.REDSTONE_ORE,           Items.REDSTONE);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_REDSTONE_ORE, Items.REDSTONE);
        ORE_PRODUCTS.put(Blocks.COAL_ORE,               Items.COAL);
        ORE_PRODUCTS.put(Blocks.DEEPSLATE_COAL_ORE,     Items.COAL);
        ORE_PRODUCTS.put(Blocks.NETHER_GOLD_ORE,        Items.GOLD_NUGGET);
        ORE_PRODUCTS.put(Blocks.NETHER_QUARTZ_ORE,      Items.QUARTZ);
        ORE_PRODUCTS.put(Blocks.ANCIENT_DEBRIS,         Items.ANCIENT_DEBRIS);
    }

    // ═══════════════════════════════════════════════════════════
    //  列表枚举（基于注册表）
    // ═══════════════════════════════════════════════════════════

    /** 已注册刷怪蛋 → 实体类型 */
    public static List<CategoryEntry> getEntityEntries() {
        List<CategoryEntry> list = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof SpawnEggItem egg) {
                // A fresh stack carries no extra data, so getType reports the egg's default entity
                // type.
                EntityType<?> type = egg.getType(new ItemStack(item));
                // getKey gives the entity's registry key, and toString turns it into
                // namespace:path, for example minecraft:zombie.
                String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
                list.add(new CategoryEntry(id, new ItemStack(item)));
            }
        }
        list.sort(Comparator.comparing(CategoryEntry::id));
        return list;
    }

    /** 已注册作物及其掉落产物（含 CROP_PRODUCTS 映射与 CropBlock 方块） */
    public static List<CategoryEntry> getCropEntries() {
        LinkedHashMap<String, Item> byId = new LinkedHashMap<>();
        for (Item product : CROP_PRODUCTS.values()) {
            // An AIR product would give an empty icon stack, so it is skipped.
            if (product != null && product != Items.AIR) {
                String id = BuiltInRegistries.ITEM.getKey(product).toString();
                // Mapped products go in first. putIfAbsent keeps one entry per item id, so kelp
                // from both kelp blocks appears once.
                byId.putIfAbsent(id, product);
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            // Only items that place a block are looked at. Of these, a block adds an entry only if
            // it is a CropBlock and not already in the map, with the block's asItem result as the
            // product.
            if (item instanceof ItemNameBlockItem blockItem) {
                Block block = blockItem.getBlock();
                if (CROP_PRODUCTS.containsKey(block)) continue;
                if (block instanceof CropBlock) {
                    Item product = block.asItem();
                    if (product != null && product != Items.AIR) {
                        String id = BuiltInRegistries.ITEM.getKey(product).toString();
                        byId.putIfAbsent(id, product);
                    }
                }
            }
        }
        return toSortedEntries(byId);
    }

    /** 已注册带有 c:ores 相关标签的方块及其战利品 */
    public static List<CategoryEntry> getOreEntries() {
        LinkedHashMap<String, Item> byId = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!hasOreTag(block)) continue;
            // Blocks with a map entry use their mapped product. Any other tagged block falls back
            // to its own item, and a block with no item gives AIR and is skipped.
            Item product = ORE_PRODUCTS.getOrDefault(block, block.asItem());
            if (product != null && product != Items.AIR) {
                String id = BuiltInRegistries.ITEM.getKey(product).toString();
                byId.putIfAbsent(id, product);
            }
        }
        return toSortedEntries(byId);
    }

    private static boolean hasOreTag(Block block) {
        // Reads the block's current tag bindings, so the result depends on which tags are loaded
        // when it runs.
        for (TagKey<Block> tag : block.builtInRegistryHolder().tags().toList()) {
            if (!"c".equals(tag.location().getNamespace())) continue;
            String path = tag.location().getPath();
            // Accepts paths such as c:ores/iron or c:something/ores. The bare path c:ores matches
            // neither test, and no tag outside the c namespace counts.
            if (path.startsWith("ores/") || path.endsWith("/ores")) return true;
        }
        return false;
    }

    /**
     * Gives each collected item a new icon stack, then sorts by id so the output order does not
     * depend on map order.
     */
    private static List<CategoryEntry> toSortedEntries(Map<String, Item> byId) {
        List<CategoryEntry> list = new ArrayList<>();
        for (Map.Entry<String, Item> entry : byId.entrySet()) {
            list.add(new CategoryEntry(entry.getKey(), new ItemStack(entry.getValue())));
        }
        list.sort(Comparator.comparing(CategoryEntry::id));
        return list;
    }

    // ═══════════════════════════════════════════════════════════
    //  校验 & 解析
    // ═══════════════════════════════════════════════════════════

    public static boolean isValidEntityId(String id) {
        // tryParse returns null for a malformed id, so bad input gives false rather than an
        // exception.
        ResourceLocation key = ResourceLocation.tryParse(id);
        return key != null && BuiltInRegistries.ENTITY_TYPE.containsKey(key);
    }

    public static boolean isValidCropId(String id) {
        // Rebuilds the whole crop list on every call and compares ids exactly, so wheat fails
        // where minecraft:wheat matches.
        for (CategoryEntry e : getCropEntries()) {
            if (e.id().equals(id)) return true;
        }
        return false;
    }

    public static boolean isValidOreId(String id) {
        // Same exact full-id match as for crops, against a freshly built ore list.
        for (CategoryEntry e : getOreEntries()) {
            if (e.id().equals(id)) return true;
        }
        return false;
    }

    @Nullable
    public static EntityType<?> resolveEntityType(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // Returns null only when the id can't be parsed; otherwise it returns the registry lookup
        // result as is.
        return key == null ? null : BuiltInRegistries.ENTITY_TYPE.get(key);
    }

    @Nullable
    public static Item resolveItem(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // Returns null only when the id can't be parsed; otherwise it returns the item registry's
        // result for the key.
        return key == null ? null : BuiltInRegistries.ITEM.get(key);
    }

    public static ItemStack getEntityIcon(String id) {
        EntityType<?> type = resolveEntityType(id);
        if (type == null) return ItemStack.EMPTY;
        // byId finds the spawn egg registered for the type. A type with no egg gives an empty
        // stack, as does an id that can't be parsed.
        SpawnEggItem egg = SpawnEggItem.byId(type);
        return egg == null ? ItemStack.EMPTY : new ItemStack(egg);
    }
}
