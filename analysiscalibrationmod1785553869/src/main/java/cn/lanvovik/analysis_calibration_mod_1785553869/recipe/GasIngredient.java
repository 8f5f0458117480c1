/*
 * Describes a gas input by translation key and amount, with one codec for JSON recipe data and one
 * for network buffers.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** 气体输入成分（网络传输/JSON 编码用）。 */
public record GasIngredient(String translationKey, long amount) {

    /**
     * The JSON field is named "key" rather than after the component, and a missing "amount"
     * defaults to 1.
     */
    public static final Codec<GasIngredient> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("key").forGetter(GasIngredient::translationKey),
            Codec.LONG.optionalFieldOf("amount", 1L).forGetter(GasIngredient::amount)
    ).apply(inst, GasIngredient::new));

    /**
     * On the wire the key is a UTF-8 string followed by a variable-length long, and no default
     * applies here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GasIngredient> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, GasIngredient::translationKey,
                    ByteBufCodecs.VAR_LONG,   GasIngredient::amount,
                    GasIngredient::new
            );

}
