/*
 * Machine block tied to the TIME_STASIS block entity type and that entity's static tick; its empty
 * writeOpenData override adds nothing to the menu-open buffer.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TimeStasisBlock extends AbstractMachineBlock<TimeStasisBlockEntity> {

    /**
     * Only the properties, the type reference and the ticker are set here; the rest of the machine
     * behaviour is inherited unchanged.
     */
    public TimeStasisBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.TIME_STASIS, TimeStasisBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(TimeStasisBlockEntity be, RegistryFriendlyByteBuf buf) {
    }
}
