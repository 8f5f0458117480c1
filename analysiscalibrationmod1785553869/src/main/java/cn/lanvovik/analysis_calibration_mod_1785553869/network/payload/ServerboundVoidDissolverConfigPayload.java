/*
 * Packs two flags, toggleShowRange then toggleEnabled, into a custom packet payload under its own
 * TYPE id, with a two-byte layout.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundVoidDissolverConfigPayload(boolean toggleShowRange,
                                                    boolean toggleEnabled) implements CustomPacketPayload {
    public static final Type<ServerboundVoidDissolverConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "void_dissolver_config"));
    /**
     * The byte layout matches ServerboundMirrorProjectorConfigPayload exactly, so only the TYPE id
     * tells the two apart; the first byte is toggleShowRange and the second is toggleEnabled.
     */
    public static final StreamCodec<ByteBuf, ServerboundVoidDissolverConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            ServerboundVoidDissolverConfigPayload::toggleShowRange,
            ByteBufCodecs.BOOL,
            ServerboundVoidDissolverConfigPayload::toggleEnabled,
            ServerboundVoidDissolverConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
