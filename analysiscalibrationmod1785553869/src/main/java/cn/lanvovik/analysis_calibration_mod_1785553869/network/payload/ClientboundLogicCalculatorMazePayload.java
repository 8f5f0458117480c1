/*
 * Packs five values into one packet in declaration order. They are a length-prefixed wall byte
 * array, two var-int cell numbers, a boolean, and one more var-int cell number.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: maze layout together with the current solve state. */
public record ClientboundLogicCalculatorMazePayload(
        byte[] walls,
        int entrance,
        int exit,
        boolean solving,
        int walkCell
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClientboundLogicCalculatorMazePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_maze"));

    /**
     * byteArray(20 * 20) caps the wall array at 400 bytes, and a longer array is rejected. Because
     * walls is an array record component, the record's equals and hashCode compare the array
     * reference, not its contents.
     */
    public static final StreamCodec<ByteBuf, ClientboundLogicCalculatorMazePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.byteArray(20 * 20),
            ClientboundLogicCalculatorMazePayload::walls,
            ByteBufCodecs.VAR_INT,
            ClientboundLogicCalculatorMazePayload::entrance,
            ByteBufCodecs.VAR_INT,
            ClientboundLogicCalculatorMazePayload::exit,
            ByteBufCodecs.BOOL,
            ClientboundLogicCalculatorMazePayload::solving,
            ByteBufCodecs.VAR_INT,
            ClientboundLogicCalculatorMazePayload::walkCell,
            ClientboundLogicCalculatorMazePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
