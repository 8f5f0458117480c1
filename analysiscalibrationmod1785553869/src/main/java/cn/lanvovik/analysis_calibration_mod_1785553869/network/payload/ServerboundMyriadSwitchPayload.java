/*
 * Sends a signed myriad switch step from client to server. It is encoded as one VarInt.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundMyriadSwitchPayload(int delta) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundMyriadSwitchPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "myriad_switch"));

    /**
     * delta is signed. A step of 1 costs one byte, while a step of -1 costs five because of VarInt
     * encoding.
     */
    public static final StreamCodec<ByteBuf, ServerboundMyriadSwitchPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundMyriadSwitchPayload::delta,
            ServerboundMyriadSwitchPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
