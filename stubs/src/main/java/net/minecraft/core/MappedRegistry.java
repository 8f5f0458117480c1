// Stand-in for Minecraft's MappedRegistry: keeps entries in registration order with int ids and holders;
// tags are those bound with bindTag plus the data/<ns>/tags/<registry>/ JSON files on the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.resources.ClasspathResources;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<Holder.Reference<T>, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> boundTags = new LinkedHashMap<>();
    private Map<TagKey<T>, List<String>> fileTags;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // There is no frozen state, so registering works at any time, whereas Minecraft's registry
        // throws once frozen.
        if (byLocation.containsKey(entryKey.location())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        toId.put(holder, byId.size());
        byId.add(holder);
        return holder;
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }

    @Override
    public int getId(@Nullable T value) {
        Holder.Reference<T> h = value == null ? null : byValue.get(value);
        return h == null ? -1 : toId.get(h);
    }

    @Override
    @Nullable
    public T byId(int id) { return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }

    @Override
    @Nullable
    public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byLocation.get(id);
        return h == null ? null : h.value();
    }

    @Override
    @Nullable
    public T get(@Nullable ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }

    @Override
    public boolean containsKey(ResourceLocation id) { return byLocation.containsKey(id); }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) { return byLocation.containsKey(entryKey.location()); }

    /**
     * Returns a modifiable copy, so changes to it do not reach the registry; Minecraft returns an
     * unmodifiable view.
     */
    @Override
    public Set<ResourceLocation> keySet() { return new LinkedHashSet<>(byLocation.keySet()); }

    @Override
    public Set<ResourceKey<T>> registryKeySet() { return byId.stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new)); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        for (Holder.Reference<T> h : byId) out.add(new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value()));
        return out;
    }

    @Override
    public int size() { return byId.size(); }

    @Override
    public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream(); }

    @Override
    public Iterator<T> iterator() { return stream().iterator(); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(int id) { return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)); }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { return getHolder(entryKey.location()); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    /** Stand-in: makes the given ids members of the tag (in addition to the tag's JSON files). */
    public synchronized void bindTag(TagKey<T> tag, Collection<ResourceLocation> ids) {
        boundTags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(ids);
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        Set<TagKey<T>> names = new LinkedHashSet<>(fileTags().keySet());
        names.addAll(boundTags.keySet());
        return names.stream();
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        if (!fileTags().containsKey(tag) && !boundTags.containsKey(tag)) return Optional.empty();
        return Optional.of(new HolderSet.Named<>(tag, () -> members(tag, new HashSet<>()).stream()
            .map(byLocation::get).filter(h -> h != null).map(h -> (Holder<T>) h).toList()));
    }

    @Override
    public boolean isInTag(TagKey<T> tag, ResourceLocation id) { return members(tag, new HashSet<>()).contains(id); }

    private Set<ResourceLocation> members(TagKey<T> tag, Set<TagKey<T>> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>(boundTags.getOrDefault(tag, Set.of()));
        if (!visiting.add(tag)) return out;
        for (String entry : fileTags().getOrDefault(tag, List.of())) {
            boolean nested = entry.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(nested ? entry.substring(1) : entry);
            if (id == null) continue;
            if (nested) out.addAll(members(TagKey.create(key, id), visiting));
            else out.add(id);
        }
        return out;
    }

    /** The entries of this registry's tag files: ids, and "#ns:path" for a nested tag. */
    private synchronized Map<TagKey<T>, List<String>> fileTags() {
        // Tag files are read from the classpath once, on first use, and cached; they are never
        // reloaded the way Minecraft reloads tags from data packs.
        if (fileTags != null) return fileTags;
        ResourceLocation reg = key.location();
        String dir = "tags/" + (reg.getNamespace().equals("minecraft") ? reg.getPath() : reg.getNamespace() + "/" + reg.getPath());
        Map<TagKey<T>, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> e : ClasspathResources.listJson("data", dir).entrySet()) {
            List<String> entries = new ArrayList<>();
            if (e.getValue() instanceof JsonObject o && o.has("values")) {
                for (JsonElement v : o.getAsJsonArray("values")) {
                    // Object entries contribute their id whatever their "required" flag says, and
                    // listed ids are kept even if never registered (isInTag reports them, getTag
                    // drops them). Minecraft skips missing optional entries and fails to load a
                    // tag whose required entry is missing.
                    entries.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                }
            }
            out.put(TagKey.create(key, e.getKey()), entries);
        }
        fileTags = out;
        return out;
    }

    @Override
    public Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
            id -> containsKey(id) ? DataResult.success(get(id)) : DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id),
            value -> {
                ResourceLocation id = getKey(value);
                return id != null ? DataResult.success(id) : DataResult.error(() -> "Unknown registry element in " + key.location() + ": " + value);
            });
    }

    @Override
    public Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.flatXmap(
            id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id)),
            holder -> holder.unwrapKey().<DataResult<ResourceLocation>>map(k -> DataResult.success(k.location()))
                .orElseGet(() -> DataResult.error(() -> "Unregistered holder in " + key.location() + ": " + holder)));
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            @Override
            public ResourceKey<? extends Registry<? extends T>> key() { return self.key; }

            @Override
            public Stream<Holder.Reference<T>> listElements() { return self.holders(); }

            @Override
            public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return self.getHolder(entryKey); }

            @Override
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return self.getTag(tag); }
        };
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
