/*
 * Machine block tied to the STRUCTURE_ANALYZER block entity type and that entity's static tick,
 * with the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StructureAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StructureAnalyzerBlock extends AbstractMachineBlock<StructureAnalyzerBlockEntity> {

    public StructureAnalyzerBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.STRUCTURE_ANALYZER, StructureAnalyzerBlockEntity::tick);
    }

    /**
     * Breaking the block hands dropping to the block entity's own dropContents, so that entity
     * decides what is spilled.
     */
    @Override
    protected void dropContents(StructureAnalyzerBlockEntity be) {
        be.dropContents();
    }
}
