/*
 * Groups item, fluid and gas lists into one craftable operation, used as an element of the Myriad
 * sync list.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public record CraftableFluidOp(List<ItemStack> items, List<FluidStack> fluids, List<GasDisplayEntry> gases) {
    /**
     * Each list is length-prefixed, and empty item and fluid stacks are allowed through the
     * optional codecs.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CraftableFluidOp> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), CraftableFluidOp::items,
            FluidStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), CraftableFluidOp::fluids,
            GasDisplayEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), CraftableFluidOp::gases,
            CraftableFluidOp::new);
}
