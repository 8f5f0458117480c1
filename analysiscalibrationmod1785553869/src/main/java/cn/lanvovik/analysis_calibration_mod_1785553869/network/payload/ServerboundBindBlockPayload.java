/*
 * Packs a name, a dimension id, a block position and a face into one payload, decoded back in the
 * order STREAM_CODEC lists them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * 客户端请求绑定一个方块，带上名称、维度、坐标和目标面。
 */
public record ServerboundBindBlockPayload(String name, ResourceLocation dimension, BlockPos pos, Direction face)
        implements CustomPacketPayload {

    public static final Type<ServerboundBindBlockPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "bind_block"));

    /**
     * The dimension travels only as its ResourceLocation id, so any lookup of the actual level
     * happens where the payload is handled. The name is written as a length-prefixed UTF-8 string,
     * and an empty name goes as a zero length with no bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundBindBlockPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerboundBindBlockPayload::name,
            ResourceLocation.STREAM_CODEC, ServerboundBindBlockPayload::dimension,
            BlockPos.STREAM_CODEC, ServerboundBindBlockPayload::pos,
            Direction.STREAM_CODEC, ServerboundBindBlockPayload::face,
            ServerboundBindBlockPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
