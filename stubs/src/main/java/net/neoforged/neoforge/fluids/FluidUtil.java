// Stand-in for NeoForge's FluidUtil: moves fluid between a held container (through its item
// fluid-handler capability, e.g. a bucket) and a fluid handler such as a tank.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidUtil {
    /** Fills one of the container from the source; the result holds the filled container. */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler fluidSource, int maxAmount,
            Player player, boolean doFill) {
        IFluidHandlerItem handler = container.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) {
            return FluidActionResult.FAILURE;
        }
        FluidStack moved = tryFluidTransfer(handler, fluidSource, maxAmount, doFill);
        return moved.isEmpty() ? FluidActionResult.FAILURE : new FluidActionResult(handler.getContainer());
    }

    /** Empties one of the container into the destination; the result holds the emptied container. */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler fluidDestination, int maxAmount,
            Player player, boolean doDrain) {
        IFluidHandlerItem handler = container.copyWithCount(1).getCapability(Capabilities.FluidHandler.ITEM);
        if (handler == null) {
            return FluidActionResult.FAILURE;
        }
        FluidStack moved = tryFluidTransfer(fluidDestination, handler, maxAmount, doDrain);
        return moved.isEmpty() ? FluidActionResult.FAILURE : new FluidActionResult(handler.getContainer());
    }

    /** Moves up to maxAmount from source to destination; returns what moved (or would move). */
    public static FluidStack tryFluidTransfer(IFluidHandler fluidDestination, IFluidHandler fluidSource, int maxAmount,
            boolean doTransfer) {
        FluidStack available = fluidSource.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (available.isEmpty()) {
            return FluidStack.EMPTY;
        }
        int accepted = fluidDestination.fill(available, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) {
            return FluidStack.EMPTY;
        }
        if (!doTransfer) {
            return available.copyWithAmount(accepted);
        }
        FluidStack drained = fluidSource.drain(available.copyWithAmount(accepted), IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            return FluidStack.EMPTY;
        }
        int filled = fluidDestination.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        return drained.copyWithAmount(filled);
    }
}
