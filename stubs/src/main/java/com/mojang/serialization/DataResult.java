// Stand-in for DataFixerUpper's DataResult: a value, or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Error<R> error;

    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() { return messageSupplier.get(); }
    }

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message, Optional.empty())); }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partial)));
    }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public Optional<R> resultOrPartial() { return error == null ? Optional.ofNullable(value) : error.partialValue(); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.message());
        return resultOrPartial();
    }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (error != null) throw exception.apply(error.message());
        return value;
    }

    public R getPartialOrThrow() {
        if (error != null && error.partialValue().isEmpty()) throw new IllegalStateException(error.message());
        return resultOrPartial().orElse(null);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (error == null) return success(f.apply(value));
        return new DataResult<>(null, new Error<>(error.messageSupplier(), error.partialValue().map(f)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) return f.apply(value);
        // The partial value is dropped here. DFU instead applies the function to the partial value
        // and merges the two error messages.
        return new DataResult<>(null, new Error<>(error.messageSupplier(), Optional.empty()));
    }

    public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> f, DataResult<R2> other) {
        if (error == null && other.error == null) return success(f.apply(value, other.value));
        String msg = (error != null ? error.message() : "") + (error != null && other.error != null ? "; " : "")
            + (other.error != null ? other.error.message() : "");
        // The partial values of both sides are dropped here. DFU computes a partial result when
        // both sides have one.
        return error(() -> msg);
    }

    public DataResult<R> mapError(Function<String, String> f) {
        if (error == null) return this;
        Supplier<String> old = error.messageSupplier();
        return new DataResult<>(null, new Error<>(() -> f.apply(old.get()), error.partialValue()));
    }

    public DataResult<R> setPartial(R partial) {
        return error == null ? this : new DataResult<>(null, new Error<>(error.messageSupplier(), Optional.ofNullable(partial)));
    }

    public DataResult<R> promotePartial(Consumer<String> onError) {
        if (error == null) return this;
        onError.accept(error.message());
        return error.partialValue().map(DataResult::success).orElse(this);
    }

    public DataResult<R> ifSuccess(Consumer<? super R> c) {
        if (error == null) c.accept(value);
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> c) {
        if (error != null) c.accept(error);
        return this;
    }

    @Override
    public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error.message() + "]"; }
}
