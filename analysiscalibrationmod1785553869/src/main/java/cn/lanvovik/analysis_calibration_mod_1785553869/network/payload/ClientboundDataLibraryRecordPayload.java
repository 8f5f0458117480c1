/*
 * Sends the client a list of item id strings with counts. Each entry is a UTF-8 string then a
 * var-int, and the list codec writes how many entries follow before it writes them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundDataLibraryRecordPayload(List<Entry> entries) implements CustomPacketPayload {
    public record Entry(String itemId, int count) {
        /**
         * Only strings and ints are encoded, so a plain ByteBuf codec is enough here. itemId
         * travels as raw text, with no registry lookup inside the codec on either side.
         */
        public static final StreamCodec<ByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Entry::itemId,
                ByteBufCodecs.VAR_INT, Entry::count,
                Entry::new
        );
    }

    public static final CustomPacketPayload.Type<ClientboundDataLibraryRecordPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "data_library_record"));

    public static final StreamCodec<ByteBuf, ClientboundDataLibraryRecordPayload> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundDataLibraryRecordPayload::entries,
            ClientboundDataLibraryRecordPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
