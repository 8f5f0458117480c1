/*
 * Sends the target position for a mirror tool swap from client to server. The position is encoded
 * with the standard block position codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server 镜像工具交换包。
 * <p>
 * 该包只携带目标投影方块坐标。
 */
public record ServerboundMirrorToolSwapPayload(BlockPos target) implements CustomPacketPayload {
    public static final Type<ServerboundMirrorToolSwapPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "mirror_tool_swap")
    );

    /**
     * The position travels as one packed 8-byte long and is decoded straight into the record.
     */
    public static final StreamCodec<ByteBuf, ServerboundMirrorToolSwapPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundMirrorToolSwapPayload::target,
            ServerboundMirrorToolSwapPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
