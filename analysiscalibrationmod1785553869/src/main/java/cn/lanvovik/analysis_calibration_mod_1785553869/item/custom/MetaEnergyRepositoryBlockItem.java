package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 元能量资源库方块物品。
 *
 * <p>拆下的资源库把全部存储写入物品数据组件
 * {@link ModDataComponents#META_ENERGY_REPO_DATA}；放置后其 BlockEntity 从中恢复存储。</p>
 */
public class MetaEnergyRepositoryBlockItem extends BlockItem {

    /**
     * One per stack, because each item may carry the contents of one repository.
     */
    public MetaEnergyRepositoryBlockItem(Block block) {
        super(block, new Properties().stacksTo(1));
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        // The parent places the block and creates its block entity. The storage can only be
        // restored after that.
        boolean placed = super.placeBlock(context, state);
        // Storage is restored on the server only.
        if (placed && !context.getLevel().isClientSide) {
            BlockEntity be = context.getLevel().getBlockEntity(context.getClickedPos());
            if (be instanceof MetaEnergyRepositoryBlockEntity repository) {
                ModDataComponents.RepositoryData data =
                        context.getItemInHand().get(ModDataComponents.META_ENERGY_REPO_DATA.get());
                // With missing or empty data the repository starts empty.
                if (data != null && !data.isEmpty()) {
                    repository.loadStorage(data.storage(), context.getLevel().registryAccess());
                    // Marks the block entity for saving.
                    repository.setChanged();
                }
            }
        }
        return placed;
    }
}
