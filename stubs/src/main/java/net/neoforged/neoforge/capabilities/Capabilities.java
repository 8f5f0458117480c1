// Stand-in for NeoForge's Capabilities: the energy, item and fluid capabilities of blocks and items.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Only block and item capabilities exist here; NeoForge also defines entity capabilities for
 * energy, items and fluids.
 */
public final class Capabilities {
    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK =
                BlockCapability.createSided(create("energy"), IEnergyStorage.class);
        public static final ItemCapability<IEnergyStorage, Void> ITEM =
                ItemCapability.createVoid(create("energy"), IEnergyStorage.class);
    }

    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, Direction> BLOCK =
                BlockCapability.createSided(create("fluid_handler"), IFluidHandler.class);
        public static final ItemCapability<IFluidHandlerItem, Void> ITEM =
                ItemCapability.createVoid(create("fluid_handler"), IFluidHandlerItem.class);
    }

    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, Direction> BLOCK =
                BlockCapability.createSided(create("item_handler"), IItemHandler.class);
        public static final ItemCapability<IItemHandler, Void> ITEM =
                ItemCapability.createVoid(create("item_handler"), IItemHandler.class);
    }

    private static ResourceLocation create(String path) {
        return ResourceLocation.fromNamespaceAndPath("neoforge", path);
    }
}
