/*
 * Carries one string, name, as a custom packet payload keyed by TYPE; the codec writes it as
 * length-prefixed UTF-8 and decodes it back into the record.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundTerminalDeletePayload(String name) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ServerboundTerminalDeletePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "terminal_delete"));

    /**
     * STRING_UTF8 caps the string length, so decoding fails if the incoming length exceeds that
     * cap; a two-character ASCII name takes three bytes, one for the length prefix and one per
     * character.
     */
    public static final StreamCodec<ByteBuf, ServerboundTerminalDeletePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerboundTerminalDeletePayload::name,
            ServerboundTerminalDeletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
