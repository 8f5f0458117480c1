package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 固化胶状体方块 BE：保存被胶体枪包裹的实体（实体类型 id + 不含 id 的实体数据）。
 * 方块被破坏时 ColloidBlock 读取这里的数据并掉落带数据的方块物品。
 */
public class ColloidBlockEntity extends BlockEntity {

    /**
     * EMPTY means nothing is wrapped; such a block drops nothing when broken.
     */
    private ModDataComponents.ColloidData colloidData = ModDataComponents.ColloidData.EMPTY;

    public ColloidBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COLLOID_BLOCK.get(), pos, state);
    }

    public ModDataComponents.ColloidData getColloidData() {
        return colloidData;
    }

    /**
     * Callers mark the block entity changed themselves. The block update sends the data to clients,
     * so the renderer can show the wrapped entity.
     */
    public void setColloidData(ModDataComponents.ColloidData data) {
        this.colloidData = data == null ? ModDataComponents.ColloidData.EMPTY : data;
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (!colloidData.isEmpty()) {
            tag.putString("type_id", colloidData.typeId());
            tag.put("nbt", colloidData.nbt().copy());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing type id loads as EMPTY.
        colloidData = tag.contains("type_id")
                ? new ModDataComponents.ColloidData(tag.getString("type_id"), tag.getCompound("nbt"))
                : ModDataComponents.ColloidData.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
