/*
 * Defines a block with a ColloidBlockEntity that, when broken into air on the server, drops a
 * colloid block item carrying the block entity's colloid data. It drops nothing when that data is
 * empty or missing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ColloidBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ColloidBlock extends Block implements EntityBlock {

    public ColloidBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ColloidBlockEntity(pos, state);
    }

    /**
     * The data must be read before super.onRemove, which removes the block entity; read
     * afterwards, getBlockEntity would no longer find it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Capture data before block entity is destroyed
        ModDataComponents.ColloidData data = null;
        // Only a change to air on the server side counts, so replacing this block with another
        // non-air block produces no drop.
        if (newState.isAir() && level instanceof ServerLevel) {
            if (level.getBlockEntity(pos) instanceof ColloidBlockEntity be) {
                data = be.getColloidData();
            }
        }

        super.onRemove(state, level, pos, newState, movedByPiston);

        // An empty ColloidData yields no drop. For example, a freshly placed colloid with nothing
        // stored leaves no item here.
        if (data != null && !data.isEmpty() && level instanceof ServerLevel serverLevel) {
            ItemStack drop = new ItemStack(ModItems.COLLOID_BLOCK.get());
            drop.set(ModDataComponents.COLLOID_DATA.get(), data);
            Block.popResource(serverLevel, pos, drop);
        }
    }
}
