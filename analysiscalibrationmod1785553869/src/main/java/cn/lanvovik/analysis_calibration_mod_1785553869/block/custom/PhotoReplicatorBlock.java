/*
 * Machine block tied to the PHOTO_REPLICATOR block entity type and its static tick. It sends no
 * extra data when its menu opens, and it leaves item dropping to the block entity.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PhotoReplicatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PhotoReplicatorBlock extends AbstractMachineBlock<PhotoReplicatorBlockEntity> {

    public PhotoReplicatorBlock(BlockBehaviour.Properties properties) {
        super(properties, ModBlockEntities.PHOTO_REPLICATOR, PhotoReplicatorBlockEntity::tick);
    }

    /** This menu's client constructor reads no open data. */
    @Override
    protected void writeOpenData(PhotoReplicatorBlockEntity be, RegistryFriendlyByteBuf buf) {
    }

    /**
     * Breaking the block hands dropping to PhotoReplicatorBlockEntity.dropContents, so whatever
     * that entity holds is spilled by its own rules.
     */
    @Override
    protected void dropContents(PhotoReplicatorBlockEntity be) {
        be.dropContents();
    }
}
