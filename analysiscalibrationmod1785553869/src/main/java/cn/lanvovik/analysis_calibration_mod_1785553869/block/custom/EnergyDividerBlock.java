/*
 * Wires the energy divider to its block entity type and static tick. It keeps the base
 * writeOpenData, which sends the position, and the base no-op dropContents.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnergyDividerBlock extends AbstractMachineBlock<EnergyDividerBlockEntity> {

    public EnergyDividerBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.ENERGY_DIVIDER, EnergyDividerBlockEntity::tick);
    }
}
