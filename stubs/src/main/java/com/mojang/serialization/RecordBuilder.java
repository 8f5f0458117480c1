// Stand-in for DataFixerUpper's RecordBuilder: collects the fields of a record being encoded.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<T, T> fields = new LinkedHashMap<>();
    /**
     * Keeps only the first error, so build fails with that one message; DataFixerUpper's record
     * builders instead join the messages of every failing field.
     */
    private DataResult<?> failure;

    public RecordBuilder(DynamicOps<T> ops) { this.ops = ops; }

    public DynamicOps<T> ops() { return ops; }

    public RecordBuilder<T> add(T key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, T value) { return add(ops.createString(key), value); }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.ifSuccess(v -> add(key, v)).ifError(e -> withErrorsFrom(value));
        return this;
    }

    public <E> RecordBuilder<T> add(String key, E value, Encoder<E> encoder) { return add(key, encoder.encodeStart(ops, value)); }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        if (result.isError() && failure == null) failure = result;
        return this;
    }

    public DataResult<T> build(T prefix) {
        if (failure != null) {
            DataResult<?> f = failure;
            return DataResult.error(() -> f.error().get().message());
        }
        return ops.mergeToMap(prefix, fields);
    }
}
