// Stand-in for Minecraft's LootTableProvider: a data run builds every sub-provider's tables, checks the required
// ones are there, and writes each to data/<namespace>/loot_table/<path>.json in the plain form the stand-in server
// reads (pools of item entries with weights and set_count functions, and the pools' conditions: the parts the
// mod's tables use).
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class LootTableProvider implements DataProvider {
    private final PackOutput output;
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables,
                             List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        // This blocks on the registries future; the game's provider chains its work onto that
        // future instead.
        HolderLookup.Provider lookup = registries.join();
        for (SubProviderEntry entry : subProviders) {
            entry.provider().apply(lookup).generate((key, builder) -> {
                // Each table only gets its param set here; the game's provider also gives it a
                // random sequence named after its id and validates every table before writing, and
                // neither happens here.
                if (tables.put(key, builder.setParamSet(entry.paramSet()).build()) != null) {
                    throw new IllegalStateException("Duplicate loot table " + key.location());
                }
            });
        }
        for (ResourceKey<LootTable> key : requiredTables) {
            if (!tables.containsKey(key)) {
                throw new IllegalStateException("Missing built-in table: " + key.location());
            }
        }
        PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_table");
        List<CompletableFuture<?>> writes = new ArrayList<>();
        tables.forEach((key, table) -> writes.add(DataProvider.saveStable(cache, toJson(table), paths.json(key.location()))));
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    private static JsonObject toJson(LootTable table) {
        JsonArray pools = new JsonArray();
        for (LootPool pool : table.getPools()) {
            JsonArray entries = new JsonArray();
            for (LootPoolEntryContainer container : pool.getEntries()) {
                // Every entry is cast to LootItem, every function to SetItemCountFunction and, in
                // the number toJson, every non-constant to UniformGenerator, so any other kind
                // fails with ClassCastException; the game encodes tables through its loot table
                // codec.
                LootItem item = (LootItem) container;
                JsonObject entry = new JsonObject();
                entry.addProperty("type", "minecraft:item");
                entry.addProperty("name", BuiltInRegistries.ITEM.getKey(item.getItem()).toString());
                if (item.getWeight() != 1) {
                    entry.addProperty("weight", item.getWeight());
                }
                JsonArray functions = new JsonArray();
                for (LootItemFunction function : item.getFunctions()) {
                    SetItemCountFunction setCount = (SetItemCountFunction) function;
                    JsonObject json = new JsonObject();
                    json.addProperty("function", "minecraft:set_count");
                    json.add("count", toJson(setCount.getValue()));
                    json.addProperty("add", setCount.isAdd());
                    functions.add(json);
                }
                if (!functions.isEmpty()) {
                    entry.add("functions", functions);
                }
                entries.add(entry);
            }
            JsonObject json = new JsonObject();
            json.add("rolls", toJson(pool.getRolls()));
            json.add("entries", entries);
            if (!pool.getConditions().isEmpty()) {
                JsonArray conditions = new JsonArray();
                for (String condition : pool.getConditions()) {
                    JsonObject c = new JsonObject();
                    c.addProperty("condition", condition);
                    conditions.add(c);
                }
                json.add("conditions", conditions);
            }
            pools.add(json);
        }
        JsonObject json = new JsonObject();
        json.add("pools", pools);
        return json;
    }

    private static JsonElement toJson(NumberProvider number) {
        if (number instanceof ConstantValue constant) {
            return new JsonPrimitive(constant.value());
        }
        UniformGenerator uniform = (UniformGenerator) number;
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:uniform");
        json.add("min", toJson(uniform.min()));
        json.add("max", toJson(uniform.max()));
        return json;
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
