/*
 * Carries no fields, so the payload's id is the whole message.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client reports a fluid click in the Calculation Compositor screen.
 */
public record ServerboundCalculationCompositorFluidClickPayload() implements CustomPacketPayload {

    public static final Type<ServerboundCalculationCompositorFluidClickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869",
                    "calculation_compositor_fluid_click"));

    /**
     * The unit codec writes no bytes and decodes every packet to this one shared instance. On
     * encode it checks that the value equals this instance, and that always holds because a record
     * with no components equals every other instance of its type.
     */
    public static final StreamCodec<ByteBuf, ServerboundCalculationCompositorFluidClickPayload> STREAM_CODEC =
            StreamCodec.unit(new ServerboundCalculationCompositorFluidClickPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
