/*
 * Sends an int, number, together with a boolean reset flag as one custom packet payload, and the
 * codec writes the var-int first and the flag byte after it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundPropertyUsurperTwistPayload(int number, boolean reset) implements CustomPacketPayload {
    public static final Type<ServerboundPropertyUsurperTwistPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "property_usurper_twist"));
    /**
     * Both fields are always written, so a payload with reset true still carries a number; for
     * example, new ServerboundPropertyUsurperTwistPayload(0, true) encodes as two bytes, 0x00 then
     * 0x01.
     */
    public static final StreamCodec<ByteBuf, ServerboundPropertyUsurperTwistPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ServerboundPropertyUsurperTwistPayload::number,
            ByteBufCodecs.BOOL,
            ServerboundPropertyUsurperTwistPayload::reset,
            ServerboundPropertyUsurperTwistPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
