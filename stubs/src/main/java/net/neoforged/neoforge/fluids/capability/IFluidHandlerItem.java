// Stand-in for NeoForge's IFluidHandlerItem: a fluid handler for an item stack (e.g. a bucket);
// getContainer() is the stack after filling or draining.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
