/*
 * Groups an int rangeDelta with two flags, toggleEnabled and toggleShowRange, in a custom packet
 * payload, and the codec writes them in exactly that order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundTimeStasisConfigPayload(int rangeDelta, boolean toggleEnabled,
                                                 boolean toggleShowRange) implements CustomPacketPayload {
    public static final Type<ServerboundTimeStasisConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "time_stasis_config"));
    /**
     * rangeDelta is a plain VAR_INT, not zigzag-encoded, so a value of +1 costs one byte but -1
     * costs five. The two booleans follow as one byte each, giving 3 to 7 bytes per payload.
     */
    public static final StreamCodec<ByteBuf, ServerboundTimeStasisConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ServerboundTimeStasisConfigPayload::rangeDelta,
            ByteBufCodecs.BOOL,
            ServerboundTimeStasisConfigPayload::toggleEnabled,
            ByteBufCodecs.BOOL,
            ServerboundTimeStasisConfigPayload::toggleShowRange,
            ServerboundTimeStasisConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
