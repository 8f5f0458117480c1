/*
 * Stores a 72-slot inventory that is saved under "inventory", opened through SampleBlockMenu and
 * handed out by getHandler. A content change only marks the block entity for saving. Unlike the
 * machines, it sends no block update and overrides neither getUpdateTag nor getUpdatePacket.
 * dropContents spills every slot when called.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.SampleBlockMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 采样方块 BE：72 格（8 行 × 9 列）样本库存。
 * 万象模拟机通过逻辑连接器找到它，把其中的物品、流体容器和气体容器当作自动合成目标读取；
 * 样本本身不会被消耗。
 */
public class SampleBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Equals 8 × 9, the rows and columns of the grid this handler backs.
     */
    public static final int SLOT_COUNT = 72;

    private final ItemStackHandler itemHandler = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };

    public SampleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SAMPLE_BLOCK.get(), pos, state);
        // Like the machine handlers, this one is passed to ModGameEvents.blacklistItemHandler when
        // created.
        ModGameEvents.blacklistItemHandler(itemHandler);
    }

    /**
     * Returns the live handler, the same object the menu and the item capability use, so a change
     * made through either is seen by the other.
     */
    public ItemStackHandler getHandler() {
        return itemHandler;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.sample_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new SampleBlockMenu(containerId, playerInventory, itemHandler,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", itemHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as an empty compound.
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    public void dropContents() {
        // Without a level there is nowhere to spawn items, so nothing drops.
        if (level == null) return;
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), itemHandler.getStackInSlot(i));
        }
    }
}
