/*
 * Wires the calibration machine to its registered block entity type without a tick, sends no open
 * data with its menu, and drops the block entity's contents when replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalibrationBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class CalibrationMachineBlock extends AbstractMachineBlock<CalibrationBlockEntity> {

    public CalibrationMachineBlock(BlockBehaviour.Properties properties) {
        // With a null ticker, getTicker hands the level null, so this block entity is never
        // ticked.
        super(properties, ModBlockEntities.CALIBRATION_MACHINE, null);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(CalibrationBlockEntity be, RegistryFriendlyByteBuf buf) {
    }

    @Override
    protected void dropContents(CalibrationBlockEntity be) {
        be.dropContents();
    }
}
