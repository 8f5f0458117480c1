/*
 * Wires the environment simulator to its block entity type and static tick, and opens its menu
 * with the selected biome id instead of the position.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnvironmentSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnvironmentSimulatorBlock extends AbstractMachineBlock<EnvironmentSimulatorBlockEntity> {

    public EnvironmentSimulatorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.ENVIRONMENT_SIMULATOR, EnvironmentSimulatorBlockEntity::tick);
    }

    @Override
    protected void writeOpenData(EnvironmentSimulatorBlockEntity be, RegistryFriendlyByteBuf buf) {
        // The menu's client constructor must read this string back first, with readUtf.
        buf.writeUtf(be.getSelectedBiomeId());
    }
}
