/*
 * Syncs the compositor's tank to the client as a fluid stack plus its capacity, both in one
 * payload.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

public record ClientboundCalculationCompositorTankPayload(FluidStack fluid, int capacity) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundCalculationCompositorTankPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_tank"));

    /**
     * OPTIONAL_STREAM_CODEC accepts an empty FluidStack, which the plain FluidStack codec refuses,
     * so an empty tank can still be synced. That codec needs registry access to write the fluid,
     * which is why this codec is typed on RegistryFriendlyByteBuf.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCalculationCompositorTankPayload> STREAM_CODEC = StreamCodec.composite(
            FluidStack.OPTIONAL_STREAM_CODEC,
            ClientboundCalculationCompositorTankPayload::fluid,
            ByteBufCodecs.VAR_INT,
            ClientboundCalculationCompositorTankPayload::capacity,
            ClientboundCalculationCompositorTankPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
