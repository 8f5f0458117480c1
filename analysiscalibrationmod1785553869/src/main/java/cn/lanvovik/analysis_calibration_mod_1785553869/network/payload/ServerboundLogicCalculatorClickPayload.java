/*
 * Sends two ints, cell and button, read back in the order STREAM_CODEC lists them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorClickPayload(int cell, int button) implements CustomPacketPayload {

    public static final Type<ServerboundLogicCalculatorClickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_click"));

    /**
     * Both entries are VAR_INT, so swapping them still compiles but would deliver the button
     * number as the cell. For example, cell 200 with button 0 encodes in three bytes: two for the
     * cell and one for the button.
     */
    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorClickPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundLogicCalculatorClickPayload::cell,
                    ByteBufCodecs.VAR_INT, ServerboundLogicCalculatorClickPayload::button,
                    ServerboundLogicCalculatorClickPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
