/*
 * Signals a rift anchor configuration request. The record has no fields, so the packet's channel
 * id is its only content.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundRiftAnchorConfigPayload() implements CustomPacketPayload {
    public static final Type<ServerboundRiftAnchorConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
            "analysis_calibration_mod_1785553869",
            "rift_anchor_config"));

    /**
     * The unit codec writes no bytes and decodes to this shared instance. All instances of an
     * empty record are equal, so any instance passes its encode check.
     */
    public static final StreamCodec<ByteBuf, ServerboundRiftAnchorConfigPayload> STREAM_CODEC = StreamCodec.unit(
            new ServerboundRiftAnchorConfigPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
