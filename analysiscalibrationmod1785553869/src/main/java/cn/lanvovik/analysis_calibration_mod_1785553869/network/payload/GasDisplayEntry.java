/*
 * Describes a gas for display by translation key, amount and tint. It offers a serialization codec
 * and a network stream codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GasDisplayEntry(String translationKey, long amount, int tint) {
    /**
     * In serialized form the key is stored under "key", not translationKey. A missing "tint"
     * decodes as 0.
     */
    public static final Codec<GasDisplayEntry> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("key").forGetter(GasDisplayEntry::translationKey),
                    Codec.LONG.fieldOf("amount").forGetter(GasDisplayEntry::amount),
                    Codec.INT.optionalFieldOf("tint", 0).forGetter(GasDisplayEntry::tint)
            ).apply(instance, GasDisplayEntry::new)
    );

    /**
     * Unlike CODEC, the network form always writes tint. The amount is a VarLong, so small amounts
     * stay short on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasDisplayEntry> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GasDisplayEntry::translationKey,
            ByteBufCodecs.VAR_LONG, GasDisplayEntry::amount,
            ByteBufCodecs.VAR_INT, GasDisplayEntry::tint,
            GasDisplayEntry::new);
}
