/*
 * Syncs read items, fluids and gases, craftable item stacks, craftable fluid operations and a
 * selected index to the client. Gases and operations use the shared GasDisplayEntry and
 * CraftableFluidOp codecs.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public record ClientboundMyriadSyncPayload(
        List<ItemStack> readItems,
        List<FluidStack> readFluids,
        List<GasDisplayEntry> readGases,
        List<ItemStack> craftables,
        List<CraftableFluidOp> craftableOps,
        int selectedIndex
) implements CustomPacketPayload {
    public static final Type<ClientboundMyriadSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "myriad_sync"));
    /**
     * Six lists and a VarInt are written in declaration order. Optional item and fluid codecs keep
     * empty stacks in place, so list positions stay aligned. The selectedIndex presumably refers
     * into one of these lists, but the codec does not check it against any list's size.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundMyriadSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundMyriadSyncPayload::readItems,
            FluidStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundMyriadSyncPayload::readFluids,
            GasDisplayEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundMyriadSyncPayload::readGases,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundMyriadSyncPayload::craftables,
            CraftableFluidOp.STREAM_CODEC.apply(ByteBufCodecs.list()), ClientboundMyriadSyncPayload::craftableOps,
            ByteBufCodecs.VAR_INT, ClientboundMyriadSyncPayload::selectedIndex,
            ClientboundMyriadSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
