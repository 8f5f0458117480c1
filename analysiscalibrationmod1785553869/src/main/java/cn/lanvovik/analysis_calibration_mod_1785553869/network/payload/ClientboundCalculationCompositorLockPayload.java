/*
 * Tells the client whether the compositor is locked and which id holds the lock, sent as a boolean
 * followed by a UTF-8 string.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCalculationCompositorLockPayload(boolean locked, String lockedId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundCalculationCompositorLockPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_lock_state"));

    /**
     * The boolean is one byte and comes first. lockedId is always written, even when locked is
     * false, so the sender must supply a string in that case too.
     */
    public static final StreamCodec<ByteBuf, ClientboundCalculationCompositorLockPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            ClientboundCalculationCompositorLockPayload::locked,
            ByteBufCodecs.STRING_UTF8,
            ClientboundCalculationCompositorLockPayload::lockedId,
            ClientboundCalculationCompositorLockPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
