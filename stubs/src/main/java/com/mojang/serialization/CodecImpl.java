// Stand-in helper for DataFixerUpper's codec combinators: lists, maps, fields, mapping, either, dispatch.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

final class CodecImpl {
    private CodecImpl() {}

    static <E> Codec<List<E>> list(Codec<E> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<E> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (E e : input) {
                    DataResult<T> r = element.encodeStart(ops, e);
                    if (r.isError()) return DataResult.error(() -> r.error().get().message());
                    out.add(r.getOrThrow());
                }
                return ops.mergeToPrimitive(prefix, ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<E>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<E> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<E> r = element.parse(ops, t);
                        // The stub stops at the first element that fails, keeps no partial list
                        // and returns an empty remainder. DFU's list codec keeps going past bad
                        // elements, returns the decoded ones as a partial result and gives the
                        // failed inputs as the remainder.
                        if (r.isError()) return DataResult.error(() -> "Failed to decode list element: " + r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Pair.of(List.copyOf(out), ops.empty()));
                });
            }

            @Override
            public String toString() { return "List[" + element + "]"; }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<T> k = keyCodec.encodeStart(ops, e.getKey());
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    if (v.isError()) return DataResult.error(() -> v.error().get().message());
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return ops.mergeToMap(prefix, out);
            }

            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Pair<T, T> p : (Iterable<Pair<T, T>>) entries::iterator) {
                        DataResult<K> k = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> v = valueCodec.parse(ops, p.getSecond());
                        if (k.isError()) return DataResult.error(() -> "Bad map key: " + k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> "Bad map value: " + v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(Pair.of(out, input));
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <A, S> Codec<S> map(Codec<A> codec, Function<? super A, ? extends DataResult<? extends S>> to,
                               Function<? super S, ? extends DataResult<? extends A>> from) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return ((DataResult<A>) from.apply(input)).flatMap(a -> codec.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(p -> ((DataResult<S>) to.apply(p.getFirst())).map(s -> Pair.of(s, p.getSecond())));
            }

            @Override
            public String toString() { return codec + "[mapped]"; }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input);
                return codec.parse(ops, value).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public String toString() { return name + ": " + codec; }
        };
    }

    static <A> MapCodec<Optional<A>> optionalField(String name, Codec<A> codec, boolean lenient) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                DataResult<A> r = codec.parse(ops, value);
                if (r.isError() && lenient) return DataResult.success(Optional.empty());
                return r.map(Optional::of).mapError(m -> name + ": " + m);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }
        };
    }

    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(f -> first.encode(f, ops, prefix), s -> second.encode(s, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> l = first.decode(ops, input).map(p -> p.mapFirst(Either::left));
                if (l.isSuccess()) return l;
                DataResult<Pair<Either<F, S>, T>> r = second.decode(ops, input).map(p -> p.mapFirst(Either::right));
                if (r.isSuccess()) return r;
                // Neither side's partial value is kept here. When both sides fail, DFU's either
                // codec first returns whichever side has a partial result, and only then falls
                // back to this combined message.
                return DataResult.error(() -> "Failed to parse either. First: " + l.error().get().message()
                    + "; Second: " + r.error().get().message());
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <E> Codec<E> withAlternative(Codec<E> primary, Codec<? extends E> alternative) {
        return either(primary, (Codec<E>) alternative).xmap(Either::unwrap, Either::left);
    }

    @SuppressWarnings("unchecked")
    static <A, E> Codec<E> dispatch(Codec<A> typeCodec, String typeKey, Function<? super E, ? extends A> type,
                                    Function<? super A, ? extends MapCodec<? extends E>> codecFor) {
        return new MapCodec<E>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]");
                return typeCodec.parse(ops, typeValue).flatMap(t -> {
                    MapCodec<? extends E> body = codecFor.apply(t);
                    if (body == null) return DataResult.error(() -> "No codec for type " + t);
                    return body.decode(ops, input).map(e -> (E) e);
                });
            }

            @Override
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A t = type.apply(input);
                MapCodec<E> body = (MapCodec<E>) codecFor.apply(t);
                prefix.add(typeKey, typeCodec.encodeStart(ops, t));
                return body.encode(input, ops, prefix);
            }
        }.codec();
    }

}
