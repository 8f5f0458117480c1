// Stand-in for Minecraft's Registry: id <-> value <-> int id <-> holder, plus tags; MappedRegistry is the one implementation.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    @Nullable
    ResourceLocation getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    int getId(@Nullable T value);

    @Nullable
    T byId(int id);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    T get(@Nullable ResourceKey<T> key);

    default Optional<T> getOptional(@Nullable ResourceLocation id) { return Optional.ofNullable(get(id)); }

    default Optional<T> getOptional(@Nullable ResourceKey<T> key) { return Optional.ofNullable(get(key)); }

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    boolean containsKey(ResourceLocation id);

    boolean containsKey(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    int size();

    default Stream<T> stream() { return holders().map(Holder.Reference::value); }

    Stream<Holder.Reference<T>> holders();

    Optional<Holder.Reference<T>> getHolder(int id);

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    Holder<T> wrapAsHolder(T value);

    default Optional<Holder.Reference<T>> getRandom(RandomSource random) {
        int n = size();
        return n == 0 ? Optional.empty() : getHolder(random.nextInt(n));
    }

    Stream<TagKey<T>> getTagNames();

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return getTag(tag).<Iterable<Holder<T>>>map(s -> s).orElse(java.util.List.of());
    }

    /** Stand-in: whether the entry with this id belongs to the tag (bound tags and the tag JSON files on the classpath). */
    boolean isInTag(TagKey<T> tag, ResourceLocation id);

    Codec<T> byNameCodec();

    Codec<Holder<T>> holderByNameCodec();

    HolderLookup.RegistryLookup<T> asLookup();

    static <T> T register(Registry<? super T> registry, String name, T value) {
        return register(registry, ResourceLocation.parse(name), value);
    }

    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create((ResourceKey<? extends Registry<V>>) registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((WritableRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((WritableRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
