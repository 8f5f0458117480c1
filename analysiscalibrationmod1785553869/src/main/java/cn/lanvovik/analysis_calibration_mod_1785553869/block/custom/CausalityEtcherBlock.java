/*
 * Wires the causality etcher to its registered block entity type and static tick, and has that
 * block entity drop its contents when another block replaces it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CausalityEtcherBlock extends AbstractMachineBlock<CausalityEtcherBlockEntity> {

    public CausalityEtcherBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.CAUSALITY_ETCHER, CausalityEtcherBlockEntity::tick);
    }

    @Override
    protected void dropContents(CausalityEtcherBlockEntity be) {
        // Runs before the parent onRemove removes the block entity.
        be.dropContents();
    }
}
