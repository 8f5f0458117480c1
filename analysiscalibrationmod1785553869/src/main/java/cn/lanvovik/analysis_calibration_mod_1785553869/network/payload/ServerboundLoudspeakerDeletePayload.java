/*
 * Carries a dimension id, a terminal position and a channel name, in that wire order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client requests deletion of a loudspeaker channel. */
public record ServerboundLoudspeakerDeletePayload(
        ResourceLocation dimension,
        BlockPos terminalPos,
        String name
) implements CustomPacketPayload {

    public static final Type<ServerboundLoudspeakerDeletePayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "loudspeaker_delete"));

    /**
     * The bind payload writes its name first, but this one writes the name last. Each record's own
     * codec both writes and reads, so the two layouts never mix. All three types differ, so moving
     * an entry here fails to compile. The dimension goes as an id only, so the receiver must
     * resolve the level itself.
     */
    public static final StreamCodec<ByteBuf, ServerboundLoudspeakerDeletePayload> STREAM_CODEC =
        StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, ServerboundLoudspeakerDeletePayload::dimension,
            BlockPos.STREAM_CODEC, ServerboundLoudspeakerDeletePayload::terminalPos,
            ByteBufCodecs.STRING_UTF8, ServerboundLoudspeakerDeletePayload::name,
            ServerboundLoudspeakerDeletePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
