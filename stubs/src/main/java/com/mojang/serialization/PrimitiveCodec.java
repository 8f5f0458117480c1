// Stand-in for DataFixerUpper's PrimitiveCodec: a codec for one primitive value (number, string, boolean).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface PrimitiveCodec<A> extends Codec<A> {
    <T> DataResult<A> read(DynamicOps<T> ops, T input);

    <T> T write(DynamicOps<T> ops, A value);

    @Override
    default <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return read(ops, input).map(a -> Pair.of(a, ops.empty())); }

    @Override
    default <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return ops.mergeToPrimitive(prefix, write(ops, input)); }

    /** Reader and writer written against the untyped ops, so that one lambda serves every format. */
    interface Reader<A> { DataResult<A> read(DynamicOps<Object> ops, Object input); }

    interface Writer<A> { Object write(DynamicOps<Object> ops, A value); }

    @SuppressWarnings("unchecked")
    static <A> PrimitiveCodec<A> of(String name, Reader<A> reader, Writer<A> writer) {
        return new PrimitiveCodec<>() {
            @Override
            public <T> DataResult<A> read(DynamicOps<T> ops, T input) { return reader.read((DynamicOps<Object>) ops, input); }

            @Override
            public <T> T write(DynamicOps<T> ops, A value) { return (T) writer.write((DynamicOps<Object>) ops, value); }

            @Override
            public String toString() { return name; }
        };
    }

    static <A> PrimitiveCodec<A> numeric(String name, Function<Number, A> convert, BiFunction<DynamicOps<Object>, A, Object> writer) {
        return of(name, (ops, input) -> ops.getNumberValue(input).map(convert), writer::apply);
    }
}
