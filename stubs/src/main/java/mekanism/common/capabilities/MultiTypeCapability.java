// Stand-in for Mekanism's MultiTypeCapability: one handler type offered as a block capability and as an item capability.
package mekanism.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class MultiTypeCapability<HANDLER> {
    private final BlockCapability<HANDLER, Direction> block;
    private final ItemCapability<HANDLER, Void> item;

    public MultiTypeCapability(ResourceLocation name, Class<HANDLER> handlerClass) {
        this.block = BlockCapability.createSided(name, handlerClass);
        this.item = ItemCapability.createVoid(name, handlerClass);
    }

    public BlockCapability<HANDLER, Direction> block() {
        return block;
    }

    public ItemCapability<HANDLER, Void> item() {
        return item;
    }
}
