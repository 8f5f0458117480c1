// Stand-in for Minecraft's RegistryAccess: the registries a server or level sees; the built-in registries
// (BuiltInRegistries.REGISTRY) are always reachable, data-driven ones are added by whoever builds it.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * EMPTY still reaches every built-in registry through the fallback in registry(), while
     * Minecraft's EMPTY holds no registries at all, so lookups that fail there succeed here.
     */
    Frozen EMPTY = new ImmutableRegistryAccess(List.of());

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistries() { return registries().map(RegistryEntry::key); }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(Registry::asLookup);
    }

    default Frozen freeze() { return new ImmutableRegistryAccess(registries().<Registry<?>>map(RegistryEntry::value).toList()); }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new ImmutableRegistryAccess(registries.stream().<Registry<?>>map(r -> r).toList());
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {}

    interface Frozen extends RegistryAccess {}

    /** Holds the given registries; any registry it lacks is looked up among the built-in ones. */
    class ImmutableRegistryAccess implements Frozen {
        private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key().location(), r);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key.location());
            if (r == null) r = builtIn().get(key.location());
            return Optional.ofNullable((Registry<E>) r);
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Stream<RegistryEntry<?>> registries() {
            // Built-in registries are listed too, and a given registry replaces a built-in one
            // with the same location; Minecraft's version streams only the registries it was built
            // with.
            Map<ResourceLocation, Registry<?>> all = new LinkedHashMap<>();
            builtIn().forEach(r -> all.put(r.key().location(), r));
            all.putAll(registries);
            return all.values().stream().map(r -> new RegistryEntry(r.key(), r));
        }

        private static Registry<Registry<?>> builtIn() {
            return net.minecraft.core.registries.BuiltInRegistries.REGISTRY;
        }
    }
}
