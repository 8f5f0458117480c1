/*
 * Carries a single flag under the genesis_carver_config id, encoded as one BOOL byte.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundGenesisCarverConfigPayload(boolean toggleEnabled) implements CustomPacketPayload {

    public static final Type<ServerboundGenesisCarverConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "genesis_carver_config"));

    /**
     * The body is exactly one byte: 1 for true and 0 for false.
     */
    public static final StreamCodec<ByteBuf, ServerboundGenesisCarverConfigPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.BOOL, ServerboundGenesisCarverConfigPayload::toggleEnabled,
                    ServerboundGenesisCarverConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
