// Stand-in for NeoForge's AttachmentType: a kind of data kept on entities, levels and block
// entities, with a default made per holder and an optional codec for saving.
package net.neoforged.neoforge.attachment;

import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValueSupplier;
    private final Codec<T> codec;
    private final Predicate<? super T> shouldSerialize;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(defaultValueSupplier);
    }

    T createDefault() {
        return defaultValueSupplier.get();
    }

    /** The codec, or null when the data is not saved. */
    Codec<T> codec() {
        return codec;
    }

    boolean shouldSerialize(T value) {
        return codec != null && shouldSerialize.test(value);
    }

    public static class Builder<T> {
        private final Supplier<T> defaultValueSupplier;
        private Codec<T> codec;
        private Predicate<? super T> shouldSerialize = value -> true;

        private Builder(Supplier<T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> serialize(Codec<T> codec) {
            return serialize(codec, value -> true);
        }

        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
