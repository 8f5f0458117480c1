/*
 * Sends the client a list of index entries, each tying a page and slot to an item id string.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundMetaEnergyRepositoryIndexPayload(
        List<IndexEntry> entries
) implements CustomPacketPayload {

    /**
     * Page and slot are VarInts, and itemId is raw UTF-8 text. Nothing here checks that the id
     * names a real item, so the reader must handle unknown ids.
     */
    public record IndexEntry(int page, int slot, String itemId) {
        public static final StreamCodec<ByteBuf, IndexEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, IndexEntry::page,
                ByteBufCodecs.VAR_INT, IndexEntry::slot,
                ByteBufCodecs.STRING_UTF8, IndexEntry::itemId,
                IndexEntry::new
        );
    }

    public static final Type<ClientboundMetaEnergyRepositoryIndexPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "meta_energy_repo_index"));

    /**
     * ByteBufCodecs.collection writes the entry count, then each entry. Decoding builds an
     * ArrayList.
     */
    public static final StreamCodec<ByteBuf, ClientboundMetaEnergyRepositoryIndexPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.collection(ArrayList::new, IndexEntry.STREAM_CODEC),
            ClientboundMetaEnergyRepositoryIndexPayload::entries,
            ClientboundMetaEnergyRepositoryIndexPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
