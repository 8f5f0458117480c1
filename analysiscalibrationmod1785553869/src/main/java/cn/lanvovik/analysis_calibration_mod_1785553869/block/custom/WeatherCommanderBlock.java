/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the WEATHER_COMMANDER
 * block entity type and the entity's static tick, and adds nothing else.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.WeatherCommanderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class WeatherCommanderBlock extends AbstractMachineBlock<WeatherCommanderBlockEntity> {

    public WeatherCommanderBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.WEATHER_COMMANDER, WeatherCommanderBlockEntity::tick);
    }
}
