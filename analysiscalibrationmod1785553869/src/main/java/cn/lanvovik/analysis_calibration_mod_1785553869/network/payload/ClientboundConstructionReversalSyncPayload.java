/*
 * Sends a block position, a list of item stacks, a selected index and a crafting flag from server
 * to client through one composite codec that reads and writes the fields in declaration order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record ClientboundConstructionReversalSyncPayload(BlockPos pos, List<ItemStack> products,
                                                        int selectedIndex, boolean crafting) implements CustomPacketPayload {
    public static final Type<ClientboundConstructionReversalSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "construction_reversal_sync"));
    /**
     * Typed on RegistryFriendlyByteBuf because ItemStack.OPTIONAL_STREAM_CODEC needs registry
     * access. The optional form lets empty stacks sit in the list, so positions in products are
     * kept. The list codec writes a length first, then each stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundConstructionReversalSyncPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ClientboundConstructionReversalSyncPayload::pos,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundConstructionReversalSyncPayload::products,
            ByteBufCodecs.VAR_INT, ClientboundConstructionReversalSyncPayload::selectedIndex,
            ByteBufCodecs.BOOL, ClientboundConstructionReversalSyncPayload::crafting,
            ClientboundConstructionReversalSyncPayload::new);

    /**
     * Returns the shared TYPE, which pairs this record with its channel id.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
