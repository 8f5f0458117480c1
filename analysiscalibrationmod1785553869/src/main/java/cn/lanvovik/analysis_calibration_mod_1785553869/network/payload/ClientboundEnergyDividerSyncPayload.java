/*
 * Syncs a list of targets to the client, each a long pos, a block description id string, an icon
 * stack and an excluded flag. Entries are written in list order after a count prefix, so the
 * client receives them in the sender's order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ClientboundEnergyDividerSyncPayload(List<TargetEntry> targets) implements CustomPacketPayload {
    public record TargetEntry(long pos, String blockDescId, ItemStack icon, boolean excluded) {
        /**
         * The icon uses ItemStack.OPTIONAL_STREAM_CODEC, so an empty stack is allowed. That codec
         * needs registry access, which is why the buffer type is RegistryFriendlyByteBuf. pos is a
         * var-long, so a negative value takes ten bytes.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, TargetEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_LONG, TargetEntry::pos,
                ByteBufCodecs.STRING_UTF8, TargetEntry::blockDescId,
                ItemStack.OPTIONAL_STREAM_CODEC, TargetEntry::icon,
                ByteBufCodecs.BOOL, TargetEntry::excluded,
                TargetEntry::new
        );
    }

    public static final CustomPacketPayload.Type<ClientboundEnergyDividerSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "energy_divider_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundEnergyDividerSyncPayload> STREAM_CODEC = StreamCodec.composite(
            TargetEntry.STREAM_CODEC.apply(ByteBufCodecs.list()),
            ClientboundEnergyDividerSyncPayload::targets,
            ClientboundEnergyDividerSyncPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
