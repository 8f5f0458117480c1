/*
 * Syncs a list of BoundBlockData values to the client. It reuses the component's own stream codec
 * for each element, with a list count prefix in front.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundTerminalSyncPayload(List<ModDataComponents.BoundBlockData> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundTerminalSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "terminal_sync"));

    /**
     * Unlike the loudspeaker payload, the entries here carry no dimension or terminal position,
     * only the bound data. The element layout follows BoundBlockData.STREAM_CODEC, so changing
     * that codec changes this packet too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundTerminalSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ModDataComponents.BoundBlockData.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundTerminalSyncPayload::entries,
            ClientboundTerminalSyncPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
