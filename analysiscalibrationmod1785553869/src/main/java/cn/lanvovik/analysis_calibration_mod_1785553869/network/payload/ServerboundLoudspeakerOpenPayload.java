/*
 * Carries a dimension id, a block position and a name string as one custom packet payload.
 * STREAM_CODEC writes and reads the three components in declaration order, and type() gives the
 * networking layer the TYPE id the payload is registered under.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLoudspeakerOpenPayload(ResourceLocation dimension, BlockPos terminalPos, String name) implements CustomPacketPayload {
    public static final Type<ServerboundLoudspeakerOpenPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "loudspeaker_open_block"));

    /**
     * The composite codec encodes dimension, then terminalPos, then name, and decodes them in that
     * same order into the canonical constructor, so reordering these pairs changes the wire format
     * on both ends.
     */
    public static final StreamCodec<ByteBuf, ServerboundLoudspeakerOpenPayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, ServerboundLoudspeakerOpenPayload::dimension,
            BlockPos.STREAM_CODEC, ServerboundLoudspeakerOpenPayload::terminalPos,
            ByteBufCodecs.STRING_UTF8, ServerboundLoudspeakerOpenPayload::name,
            ServerboundLoudspeakerOpenPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
