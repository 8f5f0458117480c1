/*
 * Fieldless payload; the logic_calc_reset id is all the receiver gets.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorResetPayload() implements CustomPacketPayload {

    /**
     * Pause, cancel and solve also have empty bodies, so this distinct path is what sets the reset
     * request apart from them.
     */
    public static final Type<ServerboundLogicCalculatorResetPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_reset"));

    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorResetPayload> STREAM_CODEC =
            StreamCodec.unit(new ServerboundLogicCalculatorResetPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
