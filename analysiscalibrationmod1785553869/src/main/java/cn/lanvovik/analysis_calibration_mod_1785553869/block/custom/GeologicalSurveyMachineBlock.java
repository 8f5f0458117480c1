/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the
 * GEOLOGICAL_SURVEY_MACHINE block entity type and GeologicalSurveyMachineBlockEntity::tick as its
 * ticker, and adds no behaviour of its own.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GeologicalSurveyMachineBlock extends AbstractMachineBlock<GeologicalSurveyMachineBlockEntity> {

    public GeologicalSurveyMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.GEOLOGICAL_SURVEY_MACHINE, GeologicalSurveyMachineBlockEntity::tick);
    }
}
