// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, strings, NBT, collections and registry entries.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;

/**
 * Every check here throws IllegalStateException, where Minecraft's codecs throw netty's
 * DecoderException or EncoderException, so handlers catching those will not see these errors.
 */
public interface ByteBufCodecs {
    int MAX_STRING = 32767;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((buf, v) -> buf.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((buf, v) -> buf.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * BYTE_ARRAY accepts any length up to Integer.MAX_VALUE, whereas Minecraft bounds a read by
     * the buffer's readable bytes, so here a large length prefix allocates its array before
     * reading fails.
     */
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = byteArray(Integer.MAX_VALUE);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING);
    /**
     * TAG reads with no NBT size accounting, whereas Minecraft's TAG caps a read at 2097152 bytes
     * through an NbtAccounter; fromCodec and the compound codecs inherit this.
     */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(ByteBufCodecs::writeTag, ByteBufCodecs::readTag);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(
        t -> {
            if (t instanceof CompoundTag c) return c;
            throw new IllegalStateException("Not a compound tag: " + t);
        }, c -> c);
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = TAG.map(
        t -> t instanceof CompoundTag c ? Optional.of(c) : Optional.empty(), o -> o.isPresent() ? o.get() : EndTag.INSTANCE);

    static StreamCodec<ByteBuf, byte[]> byteArray(int max) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > max) throw new IllegalStateException("ByteArray with size " + bytes.length + " is bigger than allowed " + max);
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + max);
            byte[] bytes = new byte[n];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    static StreamCodec<ByteBuf, String> stringUtf8(int maxChars) {
        return StreamCodec.of((buf, s) -> writeUtf(buf, s, maxChars), buf -> readUtf(buf, maxChars));
    }

    static void writeUtf(ByteBuf buf, String s, int maxChars) {
        if (s.length() > maxChars) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxChars + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    /**
     * Unlike Minecraft, this does not check that n bytes remain readable before decoding, so a
     * short buffer fails inside netty's toString with an IndexOutOfBoundsException rather than a
     * decode message.
     */
    static String readUtf(ByteBuf buf, int maxChars) {
        int n = VarInt.read(buf);
        if (n > maxChars * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero");
        String s = buf.toString(buf.readerIndex(), n, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + n);
        if (s.length() > maxChars) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + ")");
        return s;
    }

    static void writeTag(ByteBuf buf, Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to write NBT", e);
        }
    }

    static Tag readTag(ByteBuf buf) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buf));
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read NBT", e);
        }
    }

    /** Writes the value as NBT through the codec. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) { return fromCodec(codec, NbtOps.INSTANCE); }

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec, DynamicOps<Tag> ops) {
        return TAG.map(tag -> codec.parse(ops, tag).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m + " " + tag)),
            value -> codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m + " " + value)));
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of(
            (buf, value) -> writeTag(buf, codec.encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), value)
                .getOrThrow(m -> new IllegalStateException("Failed to encode: " + m + " " + value))),
            buf -> {
                Tag tag = readTag(buf);
                return codec.parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
                    .getOrThrow(m -> new IllegalStateException("Failed to decode: " + m + " " + tag));
            });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return collection(factory, element, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> element,
                                                                                    int max) {
        return StreamCodec.of((buf, values) -> {
            if (values.size() > max) throw new IllegalStateException(values.size() + " elements exceeded max size of: " + max);
            VarInt.write(buf, values.size());
            for (V v : values) element.encode(buf, v);
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            C out = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) {
        return codec -> collection(factory, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> collection(ArrayList::new, codec);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> collection(ArrayList::new, codec, max);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
                                                                              StreamCodec<? super B, K> keyCodec,
                                                                              StreamCodec<? super B, V> valueCodec) {
        return map(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
                                                                              StreamCodec<? super B, K> keyCodec,
                                                                              StreamCodec<? super B, V> valueCodec, int max) {
        return StreamCodec.of((buf, map) -> {
            if (map.size() > max) throw new IllegalStateException(map.size() + " elements exceeded max size of: " + max);
            VarInt.write(buf, map.size());
            map.forEach((k, v) -> {
                keyCodec.encode(buf, k);
                valueCodec.encode(buf, v);
            });
        }, buf -> {
            int n = VarInt.read(buf);
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            M out = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) {
                K k = keyCodec.decode(buf);
                out.put(k, valueCodec.decode(buf));
            }
            return out;
        });
    }

    /** A registry entry by its int id in the registry that the buffer's RegistryAccess holds. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> {
            Registry<T> registry = buf.registryAccess().registryOrThrow(key);
            int id = registry.getId(value);
            if (id < 0) throw new IllegalStateException("Can't find id for '" + value + "' in registry " + key.location());
            VarInt.write(buf, id);
        }, buf -> {
            int id = VarInt.read(buf);
            T value = buf.registryAccess().registryOrThrow(key).byId(id);
            if (value == null) throw new IllegalStateException("Can't find element with id " + id + " in registry " + key.location());
            return value;
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, Holder<T>> holderRegistry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, holder) -> {
            Registry<T> registry = buf.registryAccess().registryOrThrow(key);
            int id = registry.getId(holder.value());
            if (id < 0) throw new IllegalStateException("Can't find id for '" + holder + "' in registry " + key.location());
            VarInt.write(buf, id);
        }, buf -> {
            int id = VarInt.read(buf);
            Registry<T> registry = buf.registryAccess().registryOrThrow(key);
            return registry.getHolder(id).<Holder<T>>map(h -> h)
                .orElseThrow(() -> new IllegalStateException("Can't find element with id " + id + " in registry " + key.location()));
        });
    }
}
