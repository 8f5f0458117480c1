/*
 * Machine block tied to the VOID_TRADE_MACHINE block entity type and that entity's static tick,
 * with the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidTradeMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VoidTradeMachineBlock extends AbstractMachineBlock<VoidTradeMachineBlockEntity> {

    public VoidTradeMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.VOID_TRADE_MACHINE, VoidTradeMachineBlockEntity::tick);
    }

    /**
     * Breaking the block hands dropping to the block entity's own dropContents, so that entity
     * decides what is spilled.
     */
    @Override
    protected void dropContents(VoidTradeMachineBlockEntity be) {
        be.dropContents();
    }
}
