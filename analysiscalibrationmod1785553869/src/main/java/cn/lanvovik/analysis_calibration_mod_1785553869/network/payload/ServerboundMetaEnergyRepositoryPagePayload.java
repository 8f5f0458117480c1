/*
 * Sends the page number that the client selects in the meta energy repository view to the server.
 * It is a single VarInt.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundMetaEnergyRepositoryPagePayload(int page) implements CustomPacketPayload {
    public static final Type<ServerboundMetaEnergyRepositoryPagePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "meta_energy_repo_page"));

    /**
     * A page number from 0 to 127 costs one byte. A negative page number is still sent, at a cost
     * of five bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundMetaEnergyRepositoryPagePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundMetaEnergyRepositoryPagePayload::page,
            ServerboundMetaEnergyRepositoryPagePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
