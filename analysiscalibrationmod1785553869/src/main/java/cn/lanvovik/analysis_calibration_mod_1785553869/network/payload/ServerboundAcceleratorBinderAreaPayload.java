/*
 * Sent from client to server with a dimension id and a block position. They are written as a
 * ResourceLocation string, then through BlockPos's codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundAcceleratorBinderAreaPayload(ResourceLocation dimension, BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundAcceleratorBinderAreaPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "accelerator_binder_area"));

    /**
     * Both codecs are plain ByteBuf codecs, so no registry access is needed to decode this packet.
     * The dimension arrives only as an id.
     */
    public static final StreamCodec<ByteBuf, ServerboundAcceleratorBinderAreaPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC,
            ServerboundAcceleratorBinderAreaPayload::dimension,
            BlockPos.STREAM_CODEC,
            ServerboundAcceleratorBinderAreaPayload::pos,
            ServerboundAcceleratorBinderAreaPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
