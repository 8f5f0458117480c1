/*
 * Machine block tied to the LEGION_WAR_SIMULATOR block entity type and that entity's static tick,
 * with all shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LegionWarSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LegionWarSimulatorBlock extends AbstractMachineBlock<LegionWarSimulatorBlockEntity> {

    public LegionWarSimulatorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.LEGION_WAR_SIMULATOR, LegionWarSimulatorBlockEntity::tick);
    }

    /**
     * The base class's drop hook is handed straight to the block entity, so that entity alone
     * decides what falls out when the block is broken.
     */
    @Override
    protected void dropContents(LegionWarSimulatorBlockEntity be) {
        be.dropContents();
    }
}
