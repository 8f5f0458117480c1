// Stand-in for Minecraft's LootTableProvider: a data run builds every sub-provider's tables and checks the required
// ones are there; the stand-in has no loot table codec, so the tables are kept (getTables) rather than written.
package net.minecraft.data.loot;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootTableProvider implements DataProvider {
    private final Set<ResourceKey<LootTable>> requiredTables;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables,
                             List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        tables.clear();
        HolderLookup.Provider lookup = registries.join();
        for (SubProviderEntry entry : subProviders) {
            entry.provider().apply(lookup).generate((key, builder) -> {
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
        return CompletableFuture.completedFuture(null);
    }

    public Map<ResourceKey<LootTable>, LootTable> getTables() {
        return Map.copyOf(tables);
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
