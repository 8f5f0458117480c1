// Stand-in for Minecraft's HopperBlockEntity: known to the mod only by type (no vanilla hopper here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends BlockEntity {
    public HopperBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.HOPPER, pos, state);
    }
}
