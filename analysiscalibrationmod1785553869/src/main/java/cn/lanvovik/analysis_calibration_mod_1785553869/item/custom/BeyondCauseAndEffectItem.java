/*
 * Consumes one item to switch a universal budding crystal into energy-only mode when used on that
 * block. Any other block, or a crystal already in that mode, passes and nothing is spent.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.UniversalBuddingCrystalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BeyondCauseAndEffectItem extends Item {
    public BeyondCauseAndEffectItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        if (!level.getBlockState(pos).is((Block) ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get())) {
            return InteractionResult.PASS;
        }

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof UniversalBuddingCrystalBlockEntity crystal) {
            // A crystal already in energy-only mode returns PASS, so a repeat click costs no item.
            if (crystal.isEnergyOnly()) {
                return InteractionResult.PASS;
            }
            // Only the server changes the crystal and shrinks the stack; setChanged marks the
            // block entity as needing to be saved.
            if (!level.isClientSide) {
                crystal.setEnergyOnly(true);
                crystal.setChanged();
                context.getItemInHand().shrink(1);
                if (context.getPlayer() instanceof ServerPlayer player) {
                    player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.beyond_cause_energy_only"), true);
                }
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // The crystal block passes here when it lacks the expected block entity.
        return InteractionResult.PASS;
    }
}
