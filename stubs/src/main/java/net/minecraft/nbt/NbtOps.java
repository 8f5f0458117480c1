// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags, so codecs can write and read NBT.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    private static final String WRAPPER = "";

    protected NbtOps() {}

    @Override
    public Tag empty() { return EndTag.INSTANCE; }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Byte b) return ByteTag.valueOf(b);
        if (value instanceof Short s) return ShortTag.valueOf(s);
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Long l) return LongTag.valueOf(l);
        if (value instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> list = values.toList();
        ListTag out = new ListTag();
        boolean mixed = list.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag t : list) {
            if (mixed && !(t instanceof CompoundTag c && !isWrapper(c))) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER, t);
                out.add(wrapper);
            } else {
                out.add(t);
            }
        }
        return out;
    }

    private static boolean isWrapper(CompoundTag c) { return c.size() == 1 && c.contains(WRAPPER); }

    /**
     * This stub does not override createByteList or createLongList, so byte and long lists become
     * ListTags of single number tags. Minecraft's NbtOps writes them as ByteArrayTag and
     * LongArrayTag instead.
     */
    @Override
    public Tag createIntList(IntStream values) { return new IntArrayTag(values.toArray()); }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag out = new CompoundTag();
        entries.forEach(p -> out.put(p.getFirst().getAsString(), p.getSecond()));
        return out;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag l) {
            List<Tag> out = new ArrayList<>();
            for (Tag t : l) out.add(t instanceof CompoundTag c && isWrapper(c) ? c.get(WRAPPER) : t);
            return DataResult.success(out.stream());
        }
        if (input instanceof ByteArrayTag a) return DataResult.success(toTags(a.size(), a::get));
        if (input instanceof IntArrayTag a) return DataResult.success(toTags(a.size(), a::get));
        if (input instanceof LongArrayTag a) return DataResult.success(toTags(a.size(), a::get));
        return DataResult.error(() -> "Not a list: " + input);
    }

    private static Stream<Tag> toTags(int size, java.util.function.IntFunction<? extends Tag> get) {
        return IntStream.range(0, size).mapToObj(get::apply);
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()));
        return DynamicOps.super.getIntStream(input);
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))));
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag prefix, Map<Tag, Tag> entries) {
        if (!(prefix instanceof CompoundTag) && !(prefix instanceof EndTag) && prefix != null) {
            return DataResult.error(() -> "mergeToMap called with not a map: " + prefix, prefix);
        }
        CompoundTag out = prefix instanceof CompoundTag c ? c.copy() : new CompoundTag();
        entries.forEach((k, v) -> out.put(k.getAsString(), v));
        return DataResult.success(out);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) {
            @SuppressWarnings("unchecked")
            U same = (U) input;
            return same;
        }
        switch (input.getId()) {
            case Tag.TAG_END: return outOps.empty();
            case Tag.TAG_BYTE: return outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT: return outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT: return outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG: return outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT: return outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE: return outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING: return outOps.createString(input.getAsString());
            case Tag.TAG_INT_ARRAY: return outOps.createIntList(Arrays.stream(((IntArrayTag) input).getAsArray()));
            case Tag.TAG_COMPOUND: {
                CompoundTag c = (CompoundTag) input;
                return outOps.createMap(c.getAllKeys().stream().map(k -> Pair.of(outOps.createString(k), convertTo(outOps, c.get(k)))));
            }
            // Byte and long arrays fall into this branch and become plain lists in outOps, unlike
            // Minecraft, which converts them with createByteList and createLongList.
            default: return outOps.createList(getStream(input).getOrThrow().map(t -> convertTo(outOps, t)));
        }
    }

    @Override
    public String toString() { return "NBT"; }
}
