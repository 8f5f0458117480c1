/*
 * Wraps one string, sent as UTF-8 under the calculation_compositor_lock id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client requests that the panel text be locked or unlocked.
 */
public record ServerboundCalculationCompositorLockPayload(String text) implements CustomPacketPayload {

    public static final Type<ServerboundCalculationCompositorLockPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_lock"));

    /**
     * The record holds no lock flag, so whether the text ends up locked or unlocked is decided on
     * the receiving side. An empty string round-trips as a zero length prefix.
     */
    public static final StreamCodec<ByteBuf, ServerboundCalculationCompositorLockPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerboundCalculationCompositorLockPayload::text,
            ServerboundCalculationCompositorLockPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
