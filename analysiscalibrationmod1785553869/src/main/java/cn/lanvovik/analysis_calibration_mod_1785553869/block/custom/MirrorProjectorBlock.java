/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the MIRROR_PROJECTOR
 * block entity type and the entity's static tick, and adds nothing else.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class MirrorProjectorBlock extends AbstractMachineBlock<MirrorProjectorBlockEntity> {

    public MirrorProjectorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.MIRROR_PROJECTOR, MirrorProjectorBlockEntity::tick);
    }
}
