/*
 * Wires the cosmic smelter to its block entity type and static tick, and lets the block entity
 * drop its contents when another block replaces it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CosmicSmelterBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CosmicSmelterBlock extends AbstractMachineBlock<CosmicSmelterBlockEntity> {

    public CosmicSmelterBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.COSMIC_SMELTER, CosmicSmelterBlockEntity::tick);
    }

    @Override
    protected void dropContents(CosmicSmelterBlockEntity be) {
        // Not reached when only the LIT property changes.
        be.dropContents();
    }
}
