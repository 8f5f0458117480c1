/*
 * Machine block tied to the VIRTUAL_LIFE_SIMULATOR block entity type and that entity's static
 * tick, with the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VirtualLifeSimulatorBlock extends AbstractMachineBlock<VirtualLifeSimulatorBlockEntity> {

    public VirtualLifeSimulatorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.VIRTUAL_LIFE_SIMULATOR, VirtualLifeSimulatorBlockEntity::tick);
    }

    /**
     * When the block is broken, the drop hook defers to the block entity's own dropContents, so
     * that entity decides what is spilled.
     */
    @Override
    protected void dropContents(VirtualLifeSimulatorBlockEntity be) {
        be.dropContents();
    }
}
