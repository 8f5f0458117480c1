/*
 * Sends a block position and a list of enchantment id and level pairs from server to client, each
 * pair encoded by the nested record's own codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundCosmicSmelterSyncPayload(BlockPos pos, List<EnchantmentEntry> enchantments)
        implements CustomPacketPayload {

    /**
     * One enchantment as a resource location plus a level. The level is a VarInt, so a level such
     * as 3 takes one byte.
     */
    public record EnchantmentEntry(ResourceLocation id, int level) {
        public static final StreamCodec<ByteBuf, EnchantmentEntry> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, EnchantmentEntry::id,
                ByteBufCodecs.VAR_INT, EnchantmentEntry::level,
                EnchantmentEntry::new);
    }

    public static final Type<ClientboundCosmicSmelterSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "cosmic_smelter_sync"));

    /**
     * Plain ByteBuf is enough here because no field needs registry access. The list is written as
     * a count followed by each entry.
     */
    public static final StreamCodec<ByteBuf, ClientboundCosmicSmelterSyncPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ClientboundCosmicSmelterSyncPayload::pos,
            EnchantmentEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundCosmicSmelterSyncPayload::enchantments,
            ClientboundCosmicSmelterSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
