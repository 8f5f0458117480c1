// Stand-in for NeoForge's DatapackBuiltinEntriesProvider: a data run runs each bootstrap in order, later ones looking
// up the entries of earlier ones; the stand-in has no codecs for these registries, so entries are kept, not written.
package net.neoforged.neoforge.common.data;

import java.util.LinkedHashMap;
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

public class DatapackBuiltinEntriesProvider implements DataProvider {
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final RegistrySetBuilder builder;
    private final Map<ResourceKey<?>, Holder.Reference<?>> entries = new LinkedHashMap<>();

    public DatapackBuiltinEntriesProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                          RegistrySetBuilder builder, Set<String> modIds) {
        this.registries = registries;
        this.builder = builder;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        entries.clear();
        HolderLookup.Provider lookup = registries.join();
        for (RegistrySetBuilder.Entry<?> entry : builder.entries()) {
            bootstrap(entry, lookup);
        }
        return CompletableFuture.completedFuture(null);
    }

    private <T> void bootstrap(RegistrySetBuilder.Entry<T> entry, HolderLookup.Provider lookup) {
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

    /** The entries the last run registered, by key. */
    public Map<ResourceKey<?>, Holder.Reference<?>> getEntries() {
        return Map.copyOf(entries);
    }

    @Override
    public String getName() {
        return "Registries";
    }
}
