// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf wrapper with the game's read/write helpers
// (var-ints, strings, positions, ids, NBT, UUIDs, enums, collections).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public int readVarInt() { return VarInt.read(this); }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public long readVarLong() { return VarLong.read(this); }

    public FriendlyByteBuf writeVarLong(long value) {
        VarLong.write(this, value);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return ByteBufCodecs.readUtf(this, maxLength); }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        ByteBufCodecs.writeUtf(this, s, maxLength);
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH)); }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }

    public <T> ResourceKey<T> readResourceKey(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.create(registry, readResourceLocation());
    }

    public void writeResourceKey(ResourceKey<?> key) { writeResourceLocation(key.location()); }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        Tag tag = ByteBufCodecs.readTag(this);
        // Any tag that is not a compound gives null in this stub, unlike Minecraft, which gives
        // null only for an end tag and throws a DecoderException for any other non-compound tag.
        return tag instanceof CompoundTag c ? c : null;
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        ByteBufCodecs.writeTag(this, tag == null ? net.minecraft.nbt.EndTag.INSTANCE : tag);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }

    public byte[] readByteArray() { return readByteArray(readableBytes()); }

    public byte[] readByteArray(int max) { return ByteBufCodecs.byteArray(max).decode(this); }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        ByteBufCodecs.BYTE_ARRAY.encode(this, bytes);
        return this;
    }

    public int[] readVarIntArray() {
        // The length is not checked here, whereas Minecraft's readVarIntArray rejects a length
        // above readableBytes() with a DecoderException.
        int[] out = new int[readVarInt()];
        for (int i = 0; i < out.length; i++) out[i] = readVarInt();
        return out;
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    public long[] readLongArray() {
        // The length has no upper limit here, whereas Minecraft's readLongArray caps it at
        // readableBytes() / 8 and throws a DecoderException beyond that.
        long[] out = new long[readVarInt()];
        for (int i = 0; i < out.length; i++) out[i] = readLong();
        return out;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long v : values) writeLong(v);
        return this;
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> factory, StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int n = readVarInt();
        C out = factory.apply(n);
        for (int i = 0; i < n; i++) out.add(reader.decode(this));
        return out;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T v : values) writer.encode(this, v);
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readCollection(ArrayList::new, reader); }

    public <K, V, M extends Map<K, V>> M readMap(IntFunction<M> factory, StreamDecoder<? super FriendlyByteBuf, K> keyReader,
                                                 StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        int n = readVarInt();
        M out = factory.apply(n);
        for (int i = 0; i < n; i++) {
            K k = keyReader.decode(this);
            out.put(k, valueReader.decode(this));
        }
        return out;
    }

    public <K, V> Map<K, V> readMap(StreamDecoder<? super FriendlyByteBuf, K> keyReader, StreamDecoder<? super FriendlyByteBuf, V> valueReader) {
        return readMap(HashMap::new, keyReader, valueReader);
    }

    public <K, V> void writeMap(Map<K, V> map, StreamEncoder<? super FriendlyByteBuf, K> keyWriter,
                                StreamEncoder<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        map.forEach((k, v) -> {
            keyWriter.encode(this, k);
            valueWriter.encode(this, v);
        });
    }

    public <T> Optional<T> readOptional(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    public <T> void writeOptional(Optional<T> value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value.isPresent());
        value.ifPresent(v -> writer.encode(this, v));
    }

    @Nullable
    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) { return readBoolean() ? reader.decode(this) : null; }

    public <T> void writeNullable(@Nullable T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) writer.encode(this, value);
    }
}
