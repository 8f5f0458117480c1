/*
 * Reports the outcome of a compositor request to the client. It carries a success flag, a message
 * key with one argument string, and a clearInput flag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCalculationCompositorResultPayload(boolean success, String messageKey, String messageArg, boolean clearInput)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundCalculationCompositorResultPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_result"));

    /**
     * Four fields go on the wire in this order: one byte for success, two length-prefixed UTF-8
     * strings, then one byte for clearInput. Both strings are always written, so messageArg is
     * sent even when the message does not use it.
     */
    public static final StreamCodec<ByteBuf, ClientboundCalculationCompositorResultPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            ClientboundCalculationCompositorResultPayload::success,
            ByteBufCodecs.STRING_UTF8,
            ClientboundCalculationCompositorResultPayload::messageKey,
            ByteBufCodecs.STRING_UTF8,
            ClientboundCalculationCompositorResultPayload::messageArg,
            ByteBufCodecs.BOOL,
            ClientboundCalculationCompositorResultPayload::clearInput,
            ClientboundCalculationCompositorResultPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
