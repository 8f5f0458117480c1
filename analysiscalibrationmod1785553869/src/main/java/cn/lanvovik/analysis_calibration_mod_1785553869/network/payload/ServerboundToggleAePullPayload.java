/*
 * Wraps one boolean, enabled, as a custom packet payload; the codec sends it as a single byte and
 * rebuilds the record from it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundToggleAePullPayload(boolean enabled) implements CustomPacketPayload {
    /**
     * This id ties the payload to its registration, so both ends must agree on it or the packet
     * cannot be matched to this codec.
     */
    public static final Type<ServerboundToggleAePullPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "toggle_ae_pull")
    );

    public static final StreamCodec<ByteBuf, ServerboundToggleAePullPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ServerboundToggleAePullPayload::enabled,
            ServerboundToggleAePullPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
