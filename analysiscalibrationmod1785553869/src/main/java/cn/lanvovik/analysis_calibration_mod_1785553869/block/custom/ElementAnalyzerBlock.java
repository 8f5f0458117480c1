/*
 * Wires the element analyzer to its block entity type and static tick, sends no open data with its
 * menu, and lets the block entity drop its contents when replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class ElementAnalyzerBlock extends AbstractMachineBlock<ElementAnalyzerBlockEntity> {

    public ElementAnalyzerBlock(BlockBehaviour.Properties properties) {
        // The base getTicker hands out this tick only for the ELEMENT_ANALYZER type.
        super(properties, ModBlockEntities.ELEMENT_ANALYZER, ElementAnalyzerBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(ElementAnalyzerBlockEntity be, RegistryFriendlyByteBuf buf) {
    }

    @Override
    protected void dropContents(ElementAnalyzerBlockEntity be) {
        be.dropContents();
    }
}
