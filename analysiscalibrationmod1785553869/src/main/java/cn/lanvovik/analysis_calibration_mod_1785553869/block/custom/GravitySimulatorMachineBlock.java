/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the
 * GRAVITY_SIMULATOR_MACHINE block entity type and GravitySimulatorMachineBlockEntity::tick as its
 * ticker, and adds no behaviour of its own.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GravitySimulatorMachineBlock extends AbstractMachineBlock<GravitySimulatorMachineBlockEntity> {

    public GravitySimulatorMachineBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.GRAVITY_SIMULATOR_MACHINE, GravitySimulatorMachineBlockEntity::tick);
    }
}
