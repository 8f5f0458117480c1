/*
 * Sends a break request for the mirror projector to the server as a single block position. The
 * position is encoded with the standard block position codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 镜像投影器破坏指令包（Client -> Server）
 * <p>
 * 携带目标 {@link BlockPos}。
 */
public record ServerboundMirrorProjectorBreakPayload(BlockPos target) implements CustomPacketPayload {
    public static final Type<ServerboundMirrorProjectorBreakPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "mirror_projector_break")
    );

    /**
     * The position is packed into one 8-byte long. Coordinates outside the packed range do not
     * round-trip unchanged.
     */
    public static final StreamCodec<ByteBuf, ServerboundMirrorProjectorBreakPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundMirrorProjectorBreakPayload::target,
            ServerboundMirrorProjectorBreakPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
