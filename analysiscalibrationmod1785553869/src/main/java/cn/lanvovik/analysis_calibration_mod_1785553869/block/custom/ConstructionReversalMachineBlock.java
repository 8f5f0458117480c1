/*
 * Wires the construction reversal machine to its block entity type and static tick, and has the
 * block entity drop its contents when a different block replaces it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ConstructionReversalMachineBlock extends AbstractMachineBlock<ConstructionReversalMachineBlockEntity> {

    public ConstructionReversalMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.CONSTRUCTION_REVERSAL_MACHINE, ConstructionReversalMachineBlockEntity::tick);
    }

    @Override
    protected void dropContents(ConstructionReversalMachineBlockEntity be) {
        // A change of the LIT property alone does not reach here.
        be.dropContents();
    }
}
