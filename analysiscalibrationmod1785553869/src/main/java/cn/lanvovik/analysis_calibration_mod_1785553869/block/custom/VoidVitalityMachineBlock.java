/*
 * Machine block tied to the VOID_VITALITY_MACHINE block entity type and that entity's static tick,
 * with the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VoidVitalityMachineBlock extends AbstractMachineBlock<VoidVitalityMachineBlockEntity> {

    public VoidVitalityMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.VOID_VITALITY_MACHINE, VoidVitalityMachineBlockEntity::tick);
    }

    /**
     * When the block is broken, the drop hook defers to the block entity's own dropContents, so
     * that entity decides what is spilled.
     */
    @Override
    protected void dropContents(VoidVitalityMachineBlockEntity be) {
        be.dropContents();
    }
}
