/*
 * Sends the server's list of charCode and count pairs to the client. Each entry is a var-int then
 * a var-long, and the list codec writes the entry count first, so an empty list takes one byte.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCalculationCompositorComponentsPayload(List<ComponentEntry> entries) implements CustomPacketPayload {
    public record ComponentEntry(int charCode, long count) {
        /**
         * Fields are written and read in this order, so swapping them changes the wire format on
         * both ends. Small non-negative values stay short: charCode 65 fits in one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ComponentEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT,
                ComponentEntry::charCode,
                ByteBufCodecs.VAR_LONG,
                ComponentEntry::count,
                ComponentEntry::new
        );
    }

    public static final CustomPacketPayload.Type<ClientboundCalculationCompositorComponentsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "calculation_compositor_components"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundCalculationCompositorComponentsPayload> STREAM_CODEC = StreamCodec.composite(
            ComponentEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundCalculationCompositorComponentsPayload::entries,
            ClientboundCalculationCompositorComponentsPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
