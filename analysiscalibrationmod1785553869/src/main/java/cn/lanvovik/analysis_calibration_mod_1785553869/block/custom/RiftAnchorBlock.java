/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the RIFT_ANCHOR block
 * entity type and the entity's static tick, and adds nothing else.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.RiftAnchorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RiftAnchorBlock extends AbstractMachineBlock<RiftAnchorBlockEntity> {

    public RiftAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.RIFT_ANCHOR, RiftAnchorBlockEntity::tick);
    }
}
