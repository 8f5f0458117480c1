/*
 * Empty payload whose only content is the logic_calc_solve id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorSolvePayload() implements CustomPacketPayload {

    public static final Type<ServerboundLogicCalculatorSolvePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_solve"));

    /**
     * Each decode returns this same instance rather than building a new one, so no packet gets an
     * object of its own.
     */
    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorSolvePayload> STREAM_CODEC =
            StreamCodec.unit(new ServerboundLogicCalculatorSolvePayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
