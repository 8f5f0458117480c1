/*
 * Wires the annihilation imbuement machine to its registered block entity type and static tick,
 * and lets that block entity drop its contents when the block is replaced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AnnihilationImbuementBlock extends AbstractMachineBlock<AnnihilationImbuementBlockEntity> {

    public AnnihilationImbuementBlock(BlockBehaviour.Properties properties) {
        // The menu gets the base open data, the machine's position.
        super(properties, ModBlockEntities.ANNIHILATION_IMBUEMENT, AnnihilationImbuementBlockEntity::tick);
    }

    @Override
    protected void dropContents(AnnihilationImbuementBlockEntity be) {
        be.dropContents();
    }
}
