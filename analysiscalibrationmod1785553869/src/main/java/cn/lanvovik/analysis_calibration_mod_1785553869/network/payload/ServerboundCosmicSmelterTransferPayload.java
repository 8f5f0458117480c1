/*
 * Asks the server to move a chosen set of indexed entries from the cosmic smelter at a given block
 * position. A flag is sent with the request. The position, the list of indices and the
 * durabilitySwap flag are encoded in declaration order by one composite codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundCosmicSmelterTransferPayload(BlockPos pos, java.util.List<Integer> selectedIndices, boolean durabilitySwap) implements CustomPacketPayload {
    public static final Type<ServerboundCosmicSmelterTransferPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "cosmic_smelter_transfer"));

    /**
     * The list is written as a VarInt count followed by each index as a VarInt. For example,
     * indices [2, 5] encode as the three bytes 2, 2, 5. An empty list encodes as a single byte 0.
     */
    public static final StreamCodec<ByteBuf, ServerboundCosmicSmelterTransferPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundCosmicSmelterTransferPayload::pos,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), ServerboundCosmicSmelterTransferPayload::selectedIndices,
            ByteBufCodecs.BOOL, ServerboundCosmicSmelterTransferPayload::durabilitySwap,
            ServerboundCosmicSmelterTransferPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
