/*
 * Wires the fortune dice machine to its block entity type and static tick, and lets the block
 * entity drop its contents when replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.FortuneDiceMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FortuneDiceMachineBlock extends AbstractMachineBlock<FortuneDiceMachineBlockEntity> {

    public FortuneDiceMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.FORTUNE_DICE_MACHINE, FortuneDiceMachineBlockEntity::tick);
    }

    @Override
    protected void dropContents(FortuneDiceMachineBlockEntity be) {
        // Runs only when a different block replaces this one.
        be.dropContents();
    }
}
