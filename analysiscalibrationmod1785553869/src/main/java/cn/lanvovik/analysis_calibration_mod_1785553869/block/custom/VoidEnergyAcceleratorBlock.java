/*
 * Machine block tied to the VOID_ENERGY_ACCELERATOR block entity type and that entity's static
 * tick; its empty writeOpenData override adds nothing to the menu-open buffer.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class VoidEnergyAcceleratorBlock extends AbstractMachineBlock<VoidEnergyAcceleratorBlockEntity> {

    /**
     * Only the properties, the type reference and the ticker are set here; the rest of the machine
     * behaviour, including how the menu opens, is inherited unchanged.
     */
    public VoidEnergyAcceleratorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.VOID_ENERGY_ACCELERATOR, VoidEnergyAcceleratorBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(VoidEnergyAcceleratorBlockEntity be, RegistryFriendlyByteBuf buf) {
    }
}
