/*
 * Machine block tied to the MYRIAD_SIMULATOR_MACHINE block entity type and its static tick; its
 * empty writeOpenData override leaves the menu-open buffer without extra data.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MyriadSimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MyriadSimulatorMachineBlock extends AbstractMachineBlock<MyriadSimulatorMachineBlockEntity> {

    public MyriadSimulatorMachineBlock(BlockBehaviour.Properties properties) {
        // Beyond the type and ticker given here, every behaviour comes from AbstractMachineBlock;
        // the type is passed as the registered reference, not a resolved value.
        super(properties, ModBlockEntities.MYRIAD_SIMULATOR_MACHINE, MyriadSimulatorMachineBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(MyriadSimulatorMachineBlockEntity be, RegistryFriendlyByteBuf buf) {
    }
}
