// Stand-in helper (no counterpart in Minecraft): what the server loads at start in place of the game's
// data packs: the data-driven registries (vanilla entries the mod reads plus dimension JSON on the
// classpath), recipes through their serializers' codecs, and loot tables (a few vanilla mob tables plus JSON).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

/**
 * Each biome here is made with MobSpawnSettings.EMPTY, so no biome lists any mobs to spawn.
 * Minecraft's biomes also carry their spawn lists and other settings.
 */
final class StandInServerData {
    private static final String[] BIOMES = {"plains", "the_void", "desert", "forest", "taiga", "jungle", "swamp",
            "savanna", "badlands", "ocean", "river", "beach", "snowy_plains", "mushroom_fields", "dark_forest",
            "birch_forest", "meadow", "cherry_grove", "nether_wastes", "soul_sand_valley", "crimson_forest",
            "warped_forest", "basalt_deltas", "the_end", "end_highlands", "deep_dark", "lush_caves", "dripstone_caves"};
    private static final String[] STRUCTURES = {"village_plains", "village_desert", "desert_pyramid", "jungle_pyramid",
            "igloo", "swamp_hut", "pillager_outpost", "mineshaft", "stronghold", "monument", "mansion", "fortress",
            "bastion_remnant", "end_city", "ancient_city", "trial_chambers", "shipwreck", "ruined_portal"};
    private static final Object[][] ENCHANTMENTS = {{"sharpness", 5}, {"smite", 5}, {"bane_of_arthropods", 5},
            {"knockback", 2}, {"fire_aspect", 2}, {"looting", 3}, {"sweeping_edge", 3}, {"efficiency", 5},
            {"silk_touch", 1}, {"unbreaking", 3}, {"fortune", 3}, {"power", 5}, {"punch", 2}, {"flame", 1},
            {"infinity", 1}, {"protection", 4}, {"fire_protection", 4}, {"feather_falling", 4},
            {"blast_protection", 4}, {"projectile_protection", 4}, {"respiration", 3}, {"aqua_affinity", 1},
            {"thorns", 3}, {"mending", 1}, {"luck_of_the_sea", 3}, {"lure", 3}};

    private StandInServerData() {
    }

    // ---- data-driven registries ----

    static RegistryAccess.Frozen buildRegistries() {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        for (String id : BIOMES) biomes.register(key(Registries.BIOME, mc(id)), new Biome(MobSpawnSettings.EMPTY));
        for (ResourceLocation id : ClasspathResources.listJson("data", "worldgen/biome").keySet()) {
            if (!biomes.containsKey(id)) biomes.register(key(Registries.BIOME, id), new Biome(MobSpawnSettings.EMPTY));
        }

        MappedRegistry<DimensionType> types = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        // These three types differ from Minecraft's in several ways. All three use the
        // infiniburn_overworld tag, where Minecraft gives the nether and the end their own tags.
        // The nether's logical height equals its 256 height, where Minecraft's is 128. The end
        // gets has_raids false, because that flag follows skyLight here, where Minecraft's end
        // allows raids.
        types.register(BuiltinDimensionTypes.OVERWORLD, dimensionType(-64, 384, OptionalLong.empty(), true, false,
                BuiltinDimensionTypes.OVERWORLD_EFFECTS));
        types.register(BuiltinDimensionTypes.NETHER, dimensionType(0, 256, OptionalLong.of(18000L), false, true,
                BuiltinDimensionTypes.NETHER_EFFECTS));
        types.register(BuiltinDimensionTypes.END, dimensionType(0, 256, OptionalLong.of(6000L), false, false,
                BuiltinDimensionTypes.END_EFFECTS));
        for (Map.Entry<ResourceLocation, JsonElement> e : ClasspathResources.listJson("data", "dimension_type").entrySet()) {
            if (!types.containsKey(e.getKey())) {
                types.register(key(Registries.DIMENSION_TYPE, e.getKey()), parseDimensionType(e.getValue().getAsJsonObject()));
            }
        }

        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        stems.register(LevelStem.OVERWORLD, stem(types, BuiltinDimensionTypes.OVERWORLD.location(), biomes, mc("plains")));
        stems.register(LevelStem.NETHER, stem(types, BuiltinDimensionTypes.NETHER.location(), biomes, mc("nether_wastes")));
        stems.register(LevelStem.END, stem(types, BuiltinDimensionTypes.END.location(), biomes, mc("the_end")));
        for (Map.Entry<ResourceLocation, JsonElement> e : ClasspathResources.listJson("data", "dimension").entrySet()) {
            if (stems.containsKey(e.getKey())) continue;
            JsonObject json = e.getValue().getAsJsonObject();
            ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
            ResourceLocation biome = mc("plains");
            JsonObject generator = json.has("generator") ? json.getAsJsonObject("generator") : null;
            if (generator != null && generator.has("settings") && generator.getAsJsonObject("settings").has("biome")) {
                biome = ResourceLocation.parse(generator.getAsJsonObject("settings").get("biome").getAsString());
            } else if (generator != null && generator.has("biome_source")
                    && generator.getAsJsonObject("biome_source").has("biome")) {
                biome = ResourceLocation.parse(generator.getAsJsonObject("biome_source").get("biome").getAsString());
            }
            if (types.containsKey(type)) stems.register(key(Registries.LEVEL_STEM, e.getKey()), stem(types, type, biomes, biome));
        }

        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DamageTypes.VANILLA.forEach(damageTypes::register);

        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        // Only the enchantments listed in ENCHANTMENTS are registered, fewer than Minecraft has.
        // Each carries just a name and a max level, without the costs, slots and effects a
        // Minecraft enchantment defines.
        for (Object[] e : ENCHANTMENTS) {
            String id = (String) e[0];
            enchantments.register(key(Registries.ENCHANTMENT, mc(id)),
                    new Enchantment(Component.translatable("enchantment.minecraft." + id), (Integer) e[1]));
        }

        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        for (String id : STRUCTURES) structures.register(key(Registries.STRUCTURE, mc(id)), new Structure(Map.of()));

        return new RegistryAccess.ImmutableRegistryAccess(
                List.of(biomes, types, stems, damageTypes, enchantments, structures));
    }

    private static LevelStem stem(Registry<DimensionType> types, ResourceLocation type, Registry<Biome> biomes,
                                  ResourceLocation biome) {
        Holder<Biome> biomeHolder = biomes.getHolder(biome).map(h -> (Holder<Biome>) h)
                .orElseGet(() -> biomes.getHolder(mc("plains")).orElseThrow());
        // Every stem here gets a flat generator with one fixed biome and no layers. This holds for
        // the built-in overworld, nether and end too, which use noise generators with many biomes
        // in Minecraft.
        return new LevelStem(types.getHolder(type).orElseThrow(),
                new FlatLevelSource(new FlatLevelGeneratorSettings(java.util.Optional.empty(), biomeHolder, List.of())));
    }

    private static DimensionType dimensionType(int minY, int height, OptionalLong fixedTime, boolean skyLight,
                                               boolean ceiling, ResourceLocation effects) {
        return new DimensionType(fixedTime, skyLight, ceiling, ceiling, skyLight, ceiling ? 8.0 : 1.0, skyLight,
                ceiling, minY, height, height, TagKey.create(Registries.BLOCK, mc("infiniburn_overworld")), effects,
                ceiling ? 0.1f : 0.0f, new DimensionType.MonsterSettings(ceiling, skyLight, UniformInt.of(0, 7), 0));
    }

    private static DimensionType parseDimensionType(JsonObject j) {
        OptionalLong fixedTime = j.has("fixed_time") ? OptionalLong.of(j.get("fixed_time").getAsLong()) : OptionalLong.empty();
        String infiniburn = str(j, "infiniburn", "#minecraft:infiniburn_overworld");
        if (infiniburn.startsWith("#")) infiniburn = infiniburn.substring(1);
        int light = j.has("monster_spawn_light_level") && j.get("monster_spawn_light_level").isJsonPrimitive()
                ? j.get("monster_spawn_light_level").getAsInt() : 7;
        return new DimensionType(fixedTime, bool(j, "has_skylight", true), bool(j, "has_ceiling", false),
                bool(j, "ultrawarm", false), bool(j, "natural", true), num(j, "coordinate_scale", 1.0),
                bool(j, "bed_works", true), bool(j, "respawn_anchor_works", false), (int) num(j, "min_y", -64),
                (int) num(j, "height", 384), (int) num(j, "logical_height", num(j, "height", 384)),
                TagKey.create(Registries.BLOCK, ResourceLocation.parse(infiniburn)),
                ResourceLocation.parse(str(j, "effects", "minecraft:overworld")), (float) num(j, "ambient_light", 0.0),
                new DimensionType.MonsterSettings(bool(j, "piglin_safe", false), bool(j, "has_raids", true),
                        UniformInt.of(0, light), (int) num(j, "monster_spawn_block_light_limit", 0)));
    }

    // ---- recipes ----

    /** Every data/<ns>/recipe/*.json read through the codec of the serializer its "type" names. */
    static List<RecipeHolder<?>> loadRecipes(RegistryAccess registries) {
        RegistryOps<JsonElement> ops = registries.createSerializationContext(JsonOps.INSTANCE);
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : ClasspathResources.listJson("data", "recipe").entrySet()) {
            JsonObject json = e.getValue().getAsJsonObject();
            if (!json.has("type")) continue;
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
            if (serializer == null) {
                System.err.println("[stand-in server] recipe " + e.getKey() + ": unknown type " + json.get("type"));
                continue;
            }
            DataResult<? extends Recipe<?>> result = serializer.codec().codec().parse(ops, json);
            if (result.result().isPresent()) {
                out.add(new RecipeHolder<>(e.getKey(), result.result().get()));
            } else {
                System.err.println("[stand-in server] recipe " + e.getKey() + ": "
                        + result.error().map(DataResult.Error::message).orElse("unreadable"));
            }
        }
        return out;
    }

    // ---- loot tables ----

    static void loadLootTables(ReloadableServerRegistries.Holder holder) {
        // Each built-in mob table here is one pool with one roll of one item in a uniform count.
        // It has none of the looting bonus, conditions or extra pools that Minecraft's tables
        // have, such as a cow's leather or a skeleton's arrows.
        mobTable(holder, "zombie", "rotten_flesh", 0, 2);
        mobTable(holder, "skeleton", "bone", 0, 2);
        mobTable(holder, "creeper", "gunpowder", 0, 2);
        mobTable(holder, "spider", "string", 0, 2);
        mobTable(holder, "enderman", "ender_pearl", 0, 1);
        mobTable(holder, "blaze", "blaze_rod", 0, 1);
        mobTable(holder, "slime", "slime_ball", 0, 2);
        mobTable(holder, "zombified_piglin", "rotten_flesh", 0, 1);
        mobTable(holder, "cow", "beef", 1, 3);
        mobTable(holder, "pig", "porkchop", 1, 3);
        mobTable(holder, "sheep", "mutton", 1, 2);
        mobTable(holder, "chicken", "chicken", 1, 1);
        for (Map.Entry<ResourceLocation, JsonElement> e : ClasspathResources.listJson("data", "loot_table").entrySet()) {
            LootTable table = parseLootTable(e.getValue().getAsJsonObject());
            if (table != null) holder.putLootTable(key(Registries.LOOT_TABLE, e.getKey()), table);
        }
    }

    private static void mobTable(ReloadableServerRegistries.Holder holder, String mob, String item, int min, int max) {
        Item drop = item(mc(item));
        if (drop == null) return;
        LootTable table = LootTable.lootTable().setParamSet(LootContextParamSets.ENTITY)
                .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1))
                        .add(LootItem.lootTableItem(drop).apply(SetItemCountFunction.setCount(UniformGenerator.between(min, max)))))
                .build();
        holder.putLootTable(key(Registries.LOOT_TABLE, mc("entities/" + mob)), table);
    }

    /**
     * Reads the plain form of a loot table: pools of item entries with weights and set_count functions. A pool's
     * conditions are not read: the only one the tables use, survives_explosion, always passes here (no explosions).
     */
    private static LootTable parseLootTable(JsonObject json) {
        LootTable.Builder table = LootTable.lootTable();
        if (!json.has("pools")) return table.build();
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            LootPool.Builder builder = LootPool.lootPool().setRolls(number(pool.get("rolls")));
            if (!pool.has("entries")) continue;
            for (JsonElement en : pool.getAsJsonArray("entries")) {
                JsonObject entry = en.getAsJsonObject();
                if (!"minecraft:item".equals(str(entry, "type", "")) && !"item".equals(str(entry, "type", ""))) continue;
                Item item = item(ResourceLocation.parse(str(entry, "name", "minecraft:air")));
                if (item == null) continue;
                LootItem.Builder li = LootItem.lootTableItem(item).setWeight((int) num(entry, "weight", 1));
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        JsonObject fn = f.getAsJsonObject();
                        String name = str(fn, "function", "");
                        if (name.endsWith("set_count")) {
                            li.apply(SetItemCountFunction.setCount(number(fn.get("count")), bool(fn, "add", false)));
                        }
                    }
                }
                builder.add(li);
            }
            table.withPool(builder);
        }
        return table.build();
    }

    private static NumberProvider number(JsonElement e) {
        if (e == null) return ConstantValue.exactly(1);
        if (e.isJsonPrimitive()) return ConstantValue.exactly(e.getAsFloat());
        JsonObject o = e.getAsJsonObject();
        // Any object with min or max becomes uniform, whatever its "type" says. Any other object
        // becomes a constant from "value". So a binomial provider, which Minecraft samples from n
        // and p, gives a constant 1 here.
        if (o.has("min") || o.has("max")) return UniformGenerator.between((float) num(o, "min", 0), (float) num(o, "max", 0));
        return ConstantValue.exactly((float) num(o, "value", 1));
    }

    /** The registered item of that id, or null (the item registry falls back to air). */
    private static Item item(ResourceLocation id) {
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id) : null;
    }

    // ---- small JSON helpers ----

    private static ResourceLocation mc(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private static <T> ResourceKey<T> key(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        return ResourceKey.create(registry, id);
    }

    private static boolean bool(JsonObject j, String k, boolean d) { return j.has(k) ? j.get(k).getAsBoolean() : d; }
    private static double num(JsonObject j, String k, double d) { return j.has(k) && j.get(k).isJsonPrimitive() ? j.get(k).getAsDouble() : d; }
    private static String str(JsonObject j, String k, String d) { return j.has(k) ? j.get(k).getAsString() : d; }
}
