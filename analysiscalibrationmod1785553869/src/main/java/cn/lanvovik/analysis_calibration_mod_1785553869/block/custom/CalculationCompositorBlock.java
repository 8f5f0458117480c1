/*
 * Wires the calculation compositor to its registered block entity type and static tick; with no
 * dropContents override, the base no-op runs when it is replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CalculationCompositorBlock extends AbstractMachineBlock<CalculationCompositorBlockEntity> {

    public CalculationCompositorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.CALCULATION_COMPOSITOR, CalculationCompositorBlockEntity::tick);
    }
}
