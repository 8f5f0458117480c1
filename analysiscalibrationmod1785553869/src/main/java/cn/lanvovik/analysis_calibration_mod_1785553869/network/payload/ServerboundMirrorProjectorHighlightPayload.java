/*
 * Sends the block position that the client wants highlighted for the mirror projector. The
 * position is encoded with the standard block position codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 镜像投影器高亮请求包（Client -> Server）
 */
public record ServerboundMirrorProjectorHighlightPayload(BlockPos target) implements CustomPacketPayload {
    public static final Type<ServerboundMirrorProjectorHighlightPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "mirror_projector_highlight")
    );

    /**
     * The whole payload is one packed 8-byte position, so every packet has the same size.
     */
    public static final StreamCodec<ByteBuf, ServerboundMirrorProjectorHighlightPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundMirrorProjectorHighlightPayload::target,
            ServerboundMirrorProjectorHighlightPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
