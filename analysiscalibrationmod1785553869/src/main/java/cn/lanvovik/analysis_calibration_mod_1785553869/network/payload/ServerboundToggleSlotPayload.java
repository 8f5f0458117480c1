/*
 * Sends one int, slot, as a custom packet payload encoded as a variable-length int.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundToggleSlotPayload(int slot) implements CustomPacketPayload {
    public static final Type<ServerboundToggleSlotPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "toggle_slot"));
    /**
     * The codec does no range check, so any int, including a negative or out-of-range slot,
     * reaches the receiver as sent; slot 5 encodes as one byte and slot 200 as two.
     */
    public static final StreamCodec<ByteBuf, ServerboundToggleSlotPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ServerboundToggleSlotPayload::slot,
            ServerboundToggleSlotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
