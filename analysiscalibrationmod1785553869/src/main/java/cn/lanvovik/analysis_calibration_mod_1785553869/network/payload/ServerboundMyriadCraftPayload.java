/*
 * Sends a myriad craft request from client to server. The shift flag is the only content, and it
 * is encoded as one boolean byte.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundMyriadCraftPayload(boolean shift) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundMyriadCraftPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "myriad_craft"));

    /**
     * Every packet is exactly one byte long: 1 when shift is true and 0 when it is false.
     */
    public static final StreamCodec<ByteBuf, ServerboundMyriadCraftPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.BOOL, ServerboundMyriadCraftPayload::shift,
            ServerboundMyriadCraftPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
