/*
 * Syncs a tank's fluid and capacity to the client. Only its TYPE id sets it apart from the other
 * tank payloads, so the receiver tells them apart by id alone.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidStack;

public record ClientboundVoidDissolverTankPayload(FluidStack fluid, int capacity) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundVoidDissolverTankPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "void_dissolver_tank"));

    /**
     * The fluid is written first, then the capacity, and decoding reads them in the same order. A
     * negative capacity is still accepted but takes five var-int bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundVoidDissolverTankPayload> STREAM_CODEC = StreamCodec.composite(
            FluidStack.OPTIONAL_STREAM_CODEC,
            ClientboundVoidDissolverTankPayload::fluid,
            ByteBufCodecs.VAR_INT,
            ClientboundVoidDissolverTankPayload::capacity,
            ClientboundVoidDissolverTankPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
