/*
 * Sends one text string under the calculation_compositor_confirm id; the codec writes it as
 * length-prefixed UTF-8 and reads it straight back into the record.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client confirms the panel text of the Calculation Compositor screen.
 */
public record ServerboundCalculationCompositorConfirmPayload(String text) implements CustomPacketPayload {

    /**
     * The lock payload also carries a single string, so this distinct path is the only thing that
     * lets the receiver tell a confirm from a lock.
     */
    public static final Type<ServerboundCalculationCompositorConfirmPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_confirm"));

    public static final StreamCodec<ByteBuf, ServerboundCalculationCompositorConfirmPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerboundCalculationCompositorConfirmPayload::text,
            ServerboundCalculationCompositorConfirmPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
