/*
 * Machine block tied to the PROPERTY_USURPER block entity type and that entity's static tick, with
 * the shared machine behaviour coming from AbstractMachineBlock.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PropertyUsurperBlock extends AbstractMachineBlock<PropertyUsurperBlockEntity> {

    public PropertyUsurperBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.PROPERTY_USURPER, PropertyUsurperBlockEntity::tick);
    }

    /**
     * When the block is broken, the drop hook defers to the block entity's own dropContents, which
     * decides what is spilled.
     */
    @Override
    protected void dropContents(PropertyUsurperBlockEntity be) {
        be.dropContents();
    }
}
