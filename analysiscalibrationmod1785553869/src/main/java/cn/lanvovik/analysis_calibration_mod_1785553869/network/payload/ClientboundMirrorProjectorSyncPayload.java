/*
 * Sends the client a list of mirror entries, each holding a position packed as a long, a block id
 * string, an icon stack and a highlight flag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ClientboundMirrorProjectorSyncPayload(
        List<MirrorEntry> mirrors
) implements CustomPacketPayload {
    public static final Type<ClientboundMirrorProjectorSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "mirror_projector_sync"));

    /**
     * The position is a single long written as a VarLong. Values with high bits set, as negative
     * packed values have, take up to ten bytes. The icon uses the optional stack codec, so it may
     * be empty.
     */
    public record MirrorEntry(long pos, String blockId, ItemStack icon, boolean highlighted) {
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, MirrorEntry::pos,
                ByteBufCodecs.STRING_UTF8, MirrorEntry::blockId,
                ItemStack.OPTIONAL_STREAM_CODEC, MirrorEntry::icon,
                ByteBufCodecs.BOOL, MirrorEntry::highlighted,
                MirrorEntry::new
        );
    }

    /**
     * Needs RegistryFriendlyByteBuf because each entry carries an ItemStack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundMirrorProjectorSyncPayload> STREAM_CODEC = StreamCodec.composite(
            MirrorEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundMirrorProjectorSyncPayload::mirrors, ClientboundMirrorProjectorSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
