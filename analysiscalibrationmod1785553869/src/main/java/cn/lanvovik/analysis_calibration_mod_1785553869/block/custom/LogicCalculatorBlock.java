/*
 * Machine block tied to the LOGIC_CALCULATOR block entity type and that entity's static tick, with
 * the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LogicCalculatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LogicCalculatorBlock extends AbstractMachineBlock<LogicCalculatorBlockEntity> {

    public LogicCalculatorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.LOGIC_CALCULATOR, LogicCalculatorBlockEntity::tick);
    }

    /**
     * When the block is broken, the drop hook defers to the block entity's own dropContents, which
     * decides what is spilled.
     */
    @Override
    protected void dropContents(LogicCalculatorBlockEntity be) {
        be.dropContents();
    }
}
