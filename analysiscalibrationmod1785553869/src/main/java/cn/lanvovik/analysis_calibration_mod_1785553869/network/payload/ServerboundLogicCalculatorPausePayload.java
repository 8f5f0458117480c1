/*
 * Has no fields, so the logic_calc_pause id alone carries the request.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorPausePayload() implements CustomPacketPayload {

    public static final Type<ServerboundLogicCalculatorPausePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_pause"));

    /**
     * StreamCodec.unit writes zero bytes and returns this one instance on every decode. Encoding a
     * newly created instance still passes its equality check, because records without components
     * are all equal.
     */
    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorPausePayload> STREAM_CODEC =
            StreamCodec.unit(new ServerboundLogicCalculatorPausePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
