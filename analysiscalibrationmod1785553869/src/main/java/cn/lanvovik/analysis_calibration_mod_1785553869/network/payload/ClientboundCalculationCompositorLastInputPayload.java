/*
 * Sends a single string, the compositor's last input, from server to client. The codec writes the
 * record's only field as length-prefixed UTF-8.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCalculationCompositorLastInputPayload(String text) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundCalculationCompositorLastInputPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_last_input"));

    /**
     * STRING_UTF8 rejects strings over its default maximum length, so very long input fails to
     * encode rather than being cut short.
     */
    public static final StreamCodec<ByteBuf, ClientboundCalculationCompositorLastInputPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            ClientboundCalculationCompositorLastInputPayload::text,
            ClientboundCalculationCompositorLastInputPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
