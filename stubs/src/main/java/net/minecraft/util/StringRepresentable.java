// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and the enum codec by that name.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.function.Supplier;
import javax.annotation.Nullable;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) { return new EnumCodec<>(values.get()); }

    /** Encodes an enum constant as its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;

        public EnumCodec(E[] values) { this.values = values; }

        @Nullable
        public E byName(@Nullable String name) {
            for (E e : values) if (e.getSerializedName().equals(name)) return e;
            return null;
        }

        public E byName(@Nullable String name, E fallback) {
            E e = byName(name);
            return e != null ? e : fallback;
        }

        /**
         * The name is written for every ops. Vanilla's codec writes and reads the ordinal for
         * compressed ops, which this codec neither writes nor reads.
         */
        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, ops.createString(input.getSerializedName()));
        }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(name -> {
                E e = byName(name);
                return e != null ? DataResult.success(Pair.of(e, ops.empty())) : DataResult.error(() -> "Unknown element name: " + name);
            });
        }
    }
}
