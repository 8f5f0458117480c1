/*
 * Wires the analyzer to its registered block entity type and that type's static tick, sends no
 * open data with its menu, and lets its block entity drop its contents when another block takes
 * its place.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AnalyzerBlock extends AbstractMachineBlock<AnalyzerBlockEntity> {

    public AnalyzerBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.ANALYZER, AnalyzerBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(AnalyzerBlockEntity be, RegistryFriendlyByteBuf buf) {
    }

    @Override
    protected void dropContents(AnalyzerBlockEntity be) {
        be.dropContents();
    }
}
