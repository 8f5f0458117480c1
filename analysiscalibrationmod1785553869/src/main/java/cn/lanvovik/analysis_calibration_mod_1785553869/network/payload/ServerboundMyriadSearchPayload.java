/*
 * Sends a myriad search index from client to server. The index is the only content, and it is
 * encoded as one VarInt.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundMyriadSearchPayload(int index) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundMyriadSearchPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "myriad_search"));

    /**
     * Indices from 0 to 127 fit in one byte. Any negative index takes five bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundMyriadSearchPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundMyriadSearchPayload::index,
            ServerboundMyriadSearchPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
