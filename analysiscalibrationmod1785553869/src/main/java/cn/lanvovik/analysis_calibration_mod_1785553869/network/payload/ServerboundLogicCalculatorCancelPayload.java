/*
 * Carries no data; arriving under the logic_calc_cancel id is the whole message.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorCancelPayload() implements CustomPacketPayload {

    public static final Type<ServerboundLogicCalculatorCancelPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_cancel"));

    /**
     * The unit codec writes nothing and always decodes to this same instance, which is why a
     * record with no fields is enough.
     */
    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorCancelPayload> STREAM_CODEC =
            StreamCodec.unit(new ServerboundLogicCalculatorCancelPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
