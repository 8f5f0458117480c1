// Stand-in for Minecraft's HolderSet: a list of holders, either given directly or named by a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }

    default int size() { return contents().size(); }

    default Holder<T> get(int index) { return contents().get(index); }

    /**
     * Matching is by identity or is(), so a direct holder of a member's value counts; Minecraft's
     * named set instead asks the holder whether it has the tag.
     */
    default boolean contains(Holder<T> holder) { return contents().stream().anyMatch(h -> h == holder || h.is(holder)); }

    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

    @Override
    default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return direct(List.of(holders)); }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }

    /** The holders of a tag, read from the owner registry each time (so late registrations are seen). */
    class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;

        public Named(TagKey<T> key, Supplier<List<Holder<T>>> contents) {
            this.key = key;
            this.contents = contents;
        }

        public TagKey<T> key() { return key; }

        @Override
        public List<Holder<T>> contents() { return contents.get(); }

        @Override
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }

        @Override
        public String toString() { return "NamedSet(" + key + ")" + contents(); }
    }
}
