/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the
 * TELEKINETIC_GENERATOR block entity type and the entity's static tick, and has no behaviour of
 * its own.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TelekineticGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TelekineticGeneratorBlock extends AbstractMachineBlock<TelekineticGeneratorBlockEntity> {

    public TelekineticGeneratorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.TELEKINETIC_GENERATOR, TelekineticGeneratorBlockEntity::tick);
    }
}
