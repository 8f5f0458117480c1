/*
 * Wires the combustion generator to its block entity type and static tick, and has the block
 * entity drop its contents when the block is replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CombustionGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CombustionGeneratorBlock extends AbstractMachineBlock<CombustionGeneratorBlockEntity> {

    public CombustionGeneratorBlock(BlockBehaviour.Properties properties) {
        // Its menu opens with the base open data, the block position.
        super(properties, ModBlockEntities.COMBUSTION_GENERATOR, CombustionGeneratorBlockEntity::tick);
    }

    @Override
    protected void dropContents(CombustionGeneratorBlockEntity be) {
        be.dropContents();
    }
}
