/*
 * Block entity behind the myriad crop. On the server it counts ticks while the block's AGE is 0
 * and sets AGE to 1 once MATURE_TICKS is reached. It also keeps one bound item. Both values are
 * saved in the tag, the item by its registry id, and resetGrowth restarts the count.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MyriadCropBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 万象作物 BE：作物生长时长 + 当前绑定物品。
 *
 * <ul>
 *     <li>{@code growTicks} = 累计生长 tick，达到 {@link #MATURE_TICKS} 后作物成熟</li>
 *     <li>{@code boundItem} = 绑定的物品，见 {@link #getBoundItem()}</li>
 * </ul>
 */
public class MyriadCropBlockEntity extends BlockEntity {

    // 约 10 分钟达到成熟（12000 tick / 20 tps = 600 秒）
    public static final int MATURE_TICKS = 12000;

    private Item boundItem = null;
    private int growTicks = 0;

    public MyriadCropBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MYRIAD_CROP.get(), pos, blockState);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MyriadCropBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick(level, state);
    }

    private void serverTick(Level level, BlockState state) {
        // A mature crop stops counting; resetGrowth only zeroes the counter and leaves AGE as it
        // is.
        if (state.getValue(MyriadCropBlock.AGE) >= 1) return;
        growTicks++;
        if (growTicks >= MATURE_TICKS) {
            // The clamp keeps the count within 0 to 12000, so a loaded 15000 becomes 12000 on the
            // first tick.
            growTicks = MATURE_TICKS;
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
            level.setBlock(worldPosition, state.setValue(MyriadCropBlock.AGE, 1), Block.UPDATE_CLIENTS);
        }
        // Marks the block entity dirty on each growing tick so the count survives a save.
        setChanged();
    }

    /** 将生长计时清零。 */
    public void resetGrowth() {
        this.growTicks = 0;
        setChanged();
    }

    public Item getBoundItem() { return boundItem; }

    public void setBoundItem(Item item) {
        this.boundItem = item;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (boundItem != null) {
            // Stored as a namespaced id such as minecraft:wheat; with no bound item the key is
            // left out.
            tag.putString("bound_item", BuiltInRegistries.ITEM.getKey(boundItem).toString());
        }
        tag.putInt("grow_ticks", growTicks);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If the bound_item key is absent, the current binding is left unchanged.
        if (tag.contains("bound_item")) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("bound_item"));
            // containsKey keeps get from returning the registry's default item; a malformed or
            // unknown id clears the binding instead.
            if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                boundItem = BuiltInRegistries.ITEM.get(id);
            } else {
                boundItem = null;
            }
        }
        growTicks = Math.max(0, tag.getInt("grow_ticks"));
    }
}
