/*
 * Machine block for the SAMPLE_BLOCK entity type. It passes null instead of a ticker method, and
 * when broken it hands item dropping to SampleBlockEntity.dropContents.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.SampleBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SampleBlock extends AbstractMachineBlock<SampleBlockEntity> {

    public SampleBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.SAMPLE_BLOCK, null);
    }

    @Override
    protected void dropContents(SampleBlockEntity be) {
        be.dropContents();
    }
}
