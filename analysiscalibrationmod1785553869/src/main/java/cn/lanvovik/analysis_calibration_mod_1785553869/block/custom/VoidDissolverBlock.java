/*
 * Declares a machine block that gives AbstractMachineBlock its properties, the VOID_DISSOLVER
 * block entity type and the entity's static tick, and adds nothing else.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VoidDissolverBlock extends AbstractMachineBlock<VoidDissolverBlockEntity> {

    public VoidDissolverBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.VOID_DISSOLVER, VoidDissolverBlockEntity::tick);
    }
}
