// Stand-in for NeoForge's DeferredHolder: names a registry entry before it exists; once the
// loader has fired RegisterEvent, get()/value() return the registered value.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        Holder<R> bound = bind();
        if (bound == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return bound.value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean isBound() {
        // NeoForge also requires the found holder to be bound itself; this stub counts any holder
        // found in the registry as bound.
        return bind() != null;
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> bound = bind();
        return bound == null ? Stream.empty() : bound.tags();
    }

    @Override
    public Kind kind() {
        return Kind.REFERENCE;
    }

    @Override
    public String getRegisteredName() {
        return key.location().toString();
    }

    @SuppressWarnings("unchecked")
    private Holder<R> bind() {
        if (holder == null) {
            // A registry missing from BuiltInRegistries.REGISTRY leaves the holder null here, so
            // value() throws NullPointerException; NeoForge throws IllegalStateException when the
            // registry itself is missing.
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) {
                holder = registry.getHolder(key).orElse(null);
            }
        }
        return holder;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof Holder<?> h && h.kind() == Kind.REFERENCE && h.unwrapKey().map(key::equals).orElse(false));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
