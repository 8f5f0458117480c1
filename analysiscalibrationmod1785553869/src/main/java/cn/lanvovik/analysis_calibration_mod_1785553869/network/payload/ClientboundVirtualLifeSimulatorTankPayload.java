/*
 * Syncs a tank to the client as an optional fluid stack followed by a var-int capacity. The layout
 * matches the other tank payloads, but the payload has its own id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

public record ClientboundVirtualLifeSimulatorTankPayload(FluidStack fluid, int capacity) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundVirtualLifeSimulatorTankPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "virtual_life_simulator_tank"));

    /**
     * The optional fluid codec writes an empty stack as well as a filled one, so an emptied tank
     * still reaches the client. A capacity of 16000 fits in two var-int bytes, while values of
     * 16384 and above need three.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundVirtualLifeSimulatorTankPayload> STREAM_CODEC = StreamCodec.composite(
            FluidStack.OPTIONAL_STREAM_CODEC,
            ClientboundVirtualLifeSimulatorTankPayload::fluid,
            ByteBufCodecs.VAR_INT,
            ClientboundVirtualLifeSimulatorTankPayload::capacity,
            ClientboundVirtualLifeSimulatorTankPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
