// Stand-in for DataFixerUpper's DynamicOps: builds and reads values of one data format (NBT, JSON).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    default T createMap(Map<T, T> map) { return createMap(map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()))); }

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createInt)); }

    default T createLongList(LongStream values) { return createList(values.mapToObj(this::createLong)); }

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<T, T> map = new LinkedHashMap<>();
            // A key that appears twice keeps only its last value here, whereas DataFixerUpper's
            // own getMap collects the entries with a collector that rejects a duplicate key and
            // then returns an error result.
            entries.forEach(p -> map.put(p.getFirst(), p.getSecond()));
            return MapLike.forMap(map, this);
        });
    }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            List<T> list = s.toList();
            int[] out = new int[list.size()];
            for (int i = 0; i < out.length; i++) {
                DataResult<Number> n = getNumberValue(list.get(i));
                if (n.isError()) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = n.getOrThrow().intValue();
            }
            return DataResult.success(IntStream.of(out));
        });
    }

    /** Adds the given entries to the map {@code prefix} (or to a new map when prefix is empty). */
    default DataResult<T> mergeToMap(T prefix, Map<T, T> entries) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(createMap(entries));
        DataResult<Stream<Pair<T, T>>> old = getMapValues(prefix);
        if (old.isError()) return DataResult.error(() -> "mergeToMap called with not a map: " + prefix, prefix);
        Map<T, T> merged = new LinkedHashMap<>();
        old.getOrThrow().forEach(p -> merged.put(p.getFirst(), p.getSecond()));
        merged.putAll(entries);
        return DataResult.success(createMap(merged));
    }

    default DataResult<T> mergeToMap(T prefix, T key, T value) { return mergeToMap(prefix, Map.of(key, value)); }

    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (prefix == null || prefix.equals(empty())) return DataResult.success(value);
        return DataResult.error(() -> "Do not know how to append a primitive value " + value + " to " + prefix, value);
    }

    default T remove(T input, String key) {
        DataResult<Stream<Pair<T, T>>> values = getMapValues(input);
        if (values.isError()) return input;
        T k = createString(key);
        return createMap(values.getOrThrow().filter(p -> !p.getFirst().equals(k)));
    }

    /** Rebuilds {@code input} in the format of {@code outOps}. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder<>(this); }
}
