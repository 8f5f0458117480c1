/*
 * Sends the client a list of terminal bindings. Each binding pairs a dimension id and a terminal
 * position with a BoundBlockData value, and the list codec writes the count, then each binding's
 * three fields in order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundLoudspeakerOpenPayload(List<TerminalBinding> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClientboundLoudspeakerOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "loudspeaker_open"));

    public record TerminalBinding(ResourceLocation dimension, BlockPos terminalPos, ModDataComponents.BoundBlockData binding) {
        /**
         * The three fields are read back in the order dimension, position, then binding. How the
         * binding itself is laid out is left to BoundBlockData's own codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TerminalBinding> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC,
                TerminalBinding::dimension,
                BlockPos.STREAM_CODEC,
                TerminalBinding::terminalPos,
                ModDataComponents.BoundBlockData.STREAM_CODEC,
                TerminalBinding::binding,
                TerminalBinding::new
        );
    }

    /**
     * A list of two bindings is written as a count of 2 followed by both entries, and decoding
     * rebuilds them in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundLoudspeakerOpenPayload> STREAM_CODEC = StreamCodec.composite(
            TerminalBinding.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundLoudspeakerOpenPayload::entries,
            ClientboundLoudspeakerOpenPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
