/*
 * Wires the data library to its block entity type and static tick, and lets the block entity drop
 * its contents when the block is replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.DataLibraryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class DataLibraryBlock extends AbstractMachineBlock<DataLibraryBlockEntity> {

    public DataLibraryBlock(BlockBehaviour.Properties properties) {
        // Its menu opens with the machine's position, written by the base writeOpenData.
        super(properties, ModBlockEntities.DATA_LIBRARY, DataLibraryBlockEntity::tick);
    }

    @Override
    protected void dropContents(DataLibraryBlockEntity be) {
        be.dropContents();
    }
}
