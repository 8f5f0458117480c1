package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * 刷怪笼破坏器：右键刷怪笼将其破坏。
 */
public class SpawnerDestroyerItem extends Item {

    public SpawnerDestroyerItem() {
        super(new Properties().stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Any other block is left to its normal interaction.
        if (!level.getBlockState(pos).is(Blocks.SPAWNER)) return InteractionResult.PASS;
        // The client only reports success. The block is removed on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // Nothing drops, as when a spawner is mined.
        level.destroyBlock(pos, false, context.getPlayer());
        return InteractionResult.SUCCESS;
    }
}
