// Stand-in for Minecraft's DataComponentType: the type of one item data component, with its save codec
// (persistent) and network codec; built with DataComponentType.builder().
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import javax.annotation.Nullable;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    @Nullable
    Codec<T> codec();

    default Codec<T> codecOrThrow() {
        Codec<T> codec = codec();
        if (codec == null) throw new IllegalStateException(this + " is not a persistent component");
        return codec;
    }

    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    default boolean isTransient() { return codec() == null; }

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        @Nullable
        private Codec<T> codec;
        @Nullable
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /**
         * Does nothing here; Minecraft's builder wraps the persistent codec in a shared encode
         * cache, which changes speed but not output.
         */
        public Builder<T> cacheEncoding() { return this; }

        /** Without a network codec, the component goes over the wire through its persistent codec (as NBT). */
        public DataComponentType<T> build() {
            StreamCodec<? super RegistryFriendlyByteBuf, T> stream = streamCodec;
            // With neither codec set, the type is still built and fails only when streamCodec() is
            // called; Minecraft's build throws at once.
            if (stream == null && codec != null) stream = ByteBufCodecs.fromCodecWithRegistries(codec);
            return new Simple<>(codec, stream);
        }
    }

    final class Simple<T> implements DataComponentType<T> {
        @Nullable
        private final Codec<T> codec;
        @Nullable
        private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        Simple(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.codec = codec;
            this.streamCodec = streamCodec;
        }

        @Override
        @Nullable
        public Codec<T> codec() { return codec; }

        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
            if (streamCodec == null) throw new IllegalStateException(this + " has no network codec");
            return streamCodec;
        }

        @Override
        public String toString() {
            Object id = net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return id != null ? id.toString() : "DataComponentType@" + Integer.toHexString(hashCode());
        }
    }
}
