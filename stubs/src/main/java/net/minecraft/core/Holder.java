// Stand-in for Minecraft's Holder: a reference to a value, registered (with key and tags) or direct.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean isBound() { return true; }

    default Kind kind() { return Kind.REFERENCE; }

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    default boolean is(Predicate<ResourceKey<T>> predicate) { return unwrapKey().map(predicate::test).orElse(false); }

    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    default boolean is(Holder<T> other) { return other == this || (other != null && isBound() && other.isBound() && value() == other.value()); }

    default Stream<TagKey<T>> tags() { return Stream.empty(); }

    /** NeoForge's addition: the key, or null for a direct holder. */
    default ResourceKey<T> getKey() { return unwrapKey().orElse(null); }

    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

        @Override
        public Kind kind() { return Kind.DIRECT; }

        @Override
        public boolean is(Holder<T> other) { return other != null && other.isBound() && value == other.value(); }
    }

    /** A registered entry: owner registry, key and (once bound) the value; its tags come from the owner registry. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        public Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }

        public void bindValue(T value) { this.value = value; }

        @Override
        public boolean isBound() { return value != null; }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        /**
         * Tags are worked out from the owner registry on every call, so tags bound or added later
         * show up at once; Minecraft's Reference returns a set bound to it when tags are loaded.
         */
        @Override
        public Stream<TagKey<T>> tags() { return owner.getTagNames().filter(tag -> owner.isInTag(tag, key.location())); }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
