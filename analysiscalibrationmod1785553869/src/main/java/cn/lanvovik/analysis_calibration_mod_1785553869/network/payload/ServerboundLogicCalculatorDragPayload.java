/*
 * Sends a cell index and a wall flag under the logic_calc_drag id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLogicCalculatorDragPayload(int cell, boolean wall) implements CustomPacketPayload {

    public static final Type<ServerboundLogicCalculatorDragPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_drag"));

    /**
     * The two entries have different types, so reordering them fails to compile. Cell 5 with wall
     * true encodes as two bytes, 5 then 1, while a negative cell costs five bytes for its VAR_INT.
     */
    public static final StreamCodec<ByteBuf, ServerboundLogicCalculatorDragPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundLogicCalculatorDragPayload::cell,
                    ByteBufCodecs.BOOL, ServerboundLogicCalculatorDragPayload::wall,
                    ServerboundLogicCalculatorDragPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
