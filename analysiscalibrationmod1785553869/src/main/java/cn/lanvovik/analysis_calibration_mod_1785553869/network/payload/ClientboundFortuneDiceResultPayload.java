/*
 * Carries the outcome of a dice roll to the client: whether it was positive, an effect type
 * number, the face shown and whether to show a toast.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundFortuneDiceResultPayload(boolean positive, int effectType, int diceFace, boolean showToast) implements CustomPacketPayload {
    public static final Type<ClientboundFortuneDiceResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "fortune_dice_result"));

    /**
     * Fields go on the wire in this order: a boolean byte, two VarInts, another boolean byte. Both
     * ends must use this codec, or the reads shift.
     */
    public static final StreamCodec<ByteBuf, ClientboundFortuneDiceResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ClientboundFortuneDiceResultPayload::positive,
            ByteBufCodecs.VAR_INT, ClientboundFortuneDiceResultPayload::effectType,
            ByteBufCodecs.VAR_INT, ClientboundFortuneDiceResultPayload::diceFace,
            ByteBufCodecs.BOOL, ClientboundFortuneDiceResultPayload::showToast,
            ClientboundFortuneDiceResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
