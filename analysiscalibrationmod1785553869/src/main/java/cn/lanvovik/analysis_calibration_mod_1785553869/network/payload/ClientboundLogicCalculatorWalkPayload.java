/*
 * Carries only the walk cell and the solving flag. This is a smaller update than the full maze
 * payload, which also sends walls, entrance and exit.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → Client: the current maze-solve walk position + solving state. */
public record ClientboundLogicCalculatorWalkPayload(
        int walkCell,
        boolean solving
) implements CustomPacketPayload {

    /**
     * This id is separate from logic_calc_maze, so each packet kind is decoded with its own codec.
     */
    public static final CustomPacketPayload.Type<ClientboundLogicCalculatorWalkPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "logic_calc_walk"));

    /**
     * Uses the same encodings as the maze payload, a var-int walkCell and a boolean solving, but
     * in the opposite order: walkCell first, then solving.
     */
    public static final StreamCodec<ByteBuf, ClientboundLogicCalculatorWalkPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ClientboundLogicCalculatorWalkPayload::walkCell,
            ByteBufCodecs.BOOL,
            ClientboundLogicCalculatorWalkPayload::solving,
            ClientboundLogicCalculatorWalkPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
