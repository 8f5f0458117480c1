// Stand-in for NeoForge's DatapackBuiltinEntriesProvider: a data run runs each bootstrap in order, later ones looking
// up the entries of earlier ones, and writes the entries of the given mods to data/<namespace>/<registry>/<path>.json.
// The stand-in writes the entries the mod makes, dimension types and flat level stems, in the form its server reads.
package net.neoforged.neoforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final PackOutput output;
    private final Set<String> modIds;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder builder;

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder builder, Set<String> modIds) {
        this.output = output;
        this.registries = registries;
        this.builder = builder;
        this.modIds = modIds;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        Map<ResourceKey<?>, Holder.Reference<?>> entries = new LinkedHashMap<>();
        // Joins the lookup and runs every bootstrap before returning, so this stub blocks the
        // calling thread, whereas NeoForge chains the work on the lookup future.
        HolderLookup.Provider lookup = registries.join();
        for (RegistrySetBuilder.Entry<?> entry : builder.entries()) {
            bootstrap(entry, lookup, entries);
        }
        List<CompletableFuture<?>> writes = new ArrayList<>();
        entries.forEach((key, holder) -> {
            if (modIds.contains(key.location().getNamespace())) {
                PackOutput.PathProvider paths = output.createPathProvider(PackOutput.Target.DATA_PACK, key.registry().getPath());
                writes.add(DataProvider.saveStable(cache, toJson(holder.value()), paths.json(key.location())));
            }
        });
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * NeoForge encodes each entry with its registry's codec; this stub writes only level stems
     * with a flat generator and dimension types, and any other value fails the DimensionType cast.
     */
    private static JsonObject toJson(Object value) {
        JsonObject json = new JsonObject();
        if (value instanceof LevelStem stem) {
            FlatLevelSource flat = (FlatLevelSource) stem.generator();
            if (!flat.settings().getLayersInfo().isEmpty()) {
                // A flat generator with layers is refused here, where NeoForge would write its
                // layers.
                throw new IllegalStateException("The stand-in writes flat level stems without layers only");
            }
            JsonObject settings = new JsonObject();
            settings.addProperty("biome", flat.settings().getBiome().unwrapKey().orElseThrow().location().toString());
            settings.add("layers", new JsonArray());
            JsonObject generator = new JsonObject();
            generator.addProperty("type", "minecraft:flat");
            generator.add("settings", settings);
            json.addProperty("type", stem.type().unwrapKey().orElseThrow().location().toString());
            json.add("generator", generator);
            return json;
        }
        DimensionType type = (DimensionType) value;
        type.fixedTime().ifPresent(time -> json.addProperty("fixed_time", time));
        json.addProperty("has_skylight", type.hasSkyLight());
        json.addProperty("has_ceiling", type.hasCeiling());
        json.addProperty("ultrawarm", type.ultraWarm());
        json.addProperty("natural", type.natural());
        json.addProperty("coordinate_scale", type.coordinateScale());
        json.addProperty("bed_works", type.bedWorks());
        json.addProperty("respawn_anchor_works", type.respawnAnchorWorks());
        json.addProperty("min_y", type.minY());
        json.addProperty("height", type.height());
        json.addProperty("logical_height", type.logicalHeight());
        json.addProperty("infiniburn", "#" + type.infiniburn().location());
        json.addProperty("effects", type.effectsLocation().toString());
        json.addProperty("ambient_light", type.ambientLight());
        json.addProperty("piglin_safe", type.monsterSettings().piglinSafe());
        json.addProperty("has_raids", type.monsterSettings().hasRaids());
        // Only a uniform spawn light test is written; another int provider fails this cast, while
        // the real codec encodes any int provider.
        UniformInt light = (UniformInt) type.monsterSettings().monsterSpawnLightTest();
        JsonObject lightJson = new JsonObject();
        lightJson.addProperty("type", "minecraft:uniform");
        lightJson.addProperty("min_inclusive", light.getMinValue());
        lightJson.addProperty("max_inclusive", light.getMaxValue());
        json.add("monster_spawn_light_level", lightJson);
        json.addProperty("monster_spawn_block_light_limit", type.monsterSettings().monsterSpawnBlockLightLimit());
        return json;
    }

    private static <T> void bootstrap(RegistrySetBuilder.Entry<T> entry, HolderLookup.Provider lookup,
                                      Map<ResourceKey<?>, Holder.Reference<?>> entries) {
        entry.bootstrap().run(new BootstrapContext<T>() {
            @Override
            public Holder.Reference<T> register(ResourceKey<T> key, T value) {
                Holder.Reference<T> holder = new Holder.Reference<>(null, key, value);
                entries.put(key, holder);
                return holder;
            }

            @Override
            public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                return new HolderGetter<S>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Optional<Holder.Reference<S>> get(ResourceKey<S> key) {
                        Holder.Reference<?> built = entries.get(key);
                        if (built != null) {
                            return Optional.of((Holder.Reference<S>) built);
                        }
                        return lookup.<S>lookupOrThrow(registryKey).get(key);
                    }

                    @Override
                    public Optional<HolderSet.Named<S>> get(TagKey<S> tag) {
                        return lookup.<S>lookupOrThrow(registryKey).get(tag);
                    }
                };
            }
        });
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
