// Stand-in for NeoForge's own capability registrations: vanilla containers (chests, barrels, …)
// expose an item handler, and bucket items a bucket fluid handler. The loader calls this before
// posting RegisterCapabilitiesEvent to the mods.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public final class CapabilityHooks {
    private CapabilityHooks() {
    }

    public static void registerVanillaProviders(RegisterCapabilitiesEvent event) {
        Capabilities.ItemHandler.BLOCK.addFallbackProvider((level, pos, state, blockEntity, side) -> {
            if (blockEntity instanceof Container container) {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                if (id != null && id.getNamespace().equals("minecraft")) {
                    return new InvWrapper(container);
                }
            }
            return null;
        });
        for (Item item : BuiltInRegistries.ITEM) {
            if (item.getClass() == BucketItem.class) {
                event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new FluidBucketWrapper(stack), item);
            }
        }
    }
}
