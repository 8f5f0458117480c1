package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Shows one page (10 × 6) of the repository's 6000 slots. Slot index ranges use an exclusive end:
 * 0–59 are the page, 60–86 the main inventory and 87–95 the hotbar.
 *
 * <p>The 60 page slots read the repository through a movable window, so turning the page on the
 * server ({@link #setPage}) makes the next sync send that page's contents into the same 60 menu
 * slots. The client's window stays on page 0 and simply receives what the server sends.
 */
public class MetaEnergyRepositoryMenu extends AbstractContainerMenu {
    public static final int PAGE_SLOTS = MetaEnergyRepositoryBlockEntity.SLOTS_PER_PAGE;
    public static final int PLAYER_INV_START = PAGE_SLOTS;
    public static final int PLAYER_INV_END = PAGE_SLOTS + 27;
    public static final int HOTBAR_START = PAGE_SLOTS + 27;
    public static final int HOTBAR_END = PAGE_SLOTS + 36;

    public static final int SLOT_X = 10, SLOT_Y = 18;
    /** The screen draws the slot plate one pixel up and left of this, at (19, 155). */
    public static final int PLAYER_INV_X = 20, PLAYER_INV_Y = 156;

    private final PageView page;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    /**
     * Client-side constructor: an empty handler of the repository's size and the block position
     * the opener writes.
     */
    public MetaEnergyRepositoryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(MetaEnergyRepositoryBlockEntity.TOTAL_SLOTS),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public MetaEnergyRepositoryMenu(int containerId, Inventory playerInventory, ItemStackHandler storage,
                                    ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.META_ENERGY_REPOSITORY.get(), containerId);
        this.page = new PageView(storage);
        this.access = access;
        this.machinePos = machinePos;

        // 仓库页（10 列 × 6 行）
        for (int row = 0; row < MetaEnergyRepositoryBlockEntity.SLOT_ROWS; row++) {
            for (int col = 0; col < MetaEnergyRepositoryBlockEntity.SLOT_COLS; col++) {
                addSlot(new SlotItemHandler(page, row * MetaEnergyRepositoryBlockEntity.SLOT_COLS + col,
                        SLOT_X + col * 18, SLOT_Y + row * 18));
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 are the main rows; 0–8 are the hotbar, 58 pixels
                // lower.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + 58));
        }
    }

    /** Turns the page on the server; pages outside 0–99 are ignored. */
    public void setPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= MetaEnergyRepositoryBlockEntity.PAGES) return;
        page.offset = pageIndex * PAGE_SLOTS;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);

        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < PLAYER_INV_START) {
                // Page slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                // Items go into the page that is shown.
                if (!this.moveItemStackTo(rawStack, 0, PAGE_SLOTS, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // An unchanged count means nothing moved. Returning EMPTY stops the caller from
            // repeating the quick-move.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }

        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu opened remotely skips the usual block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.META_ENERGY_REPOSITORY.get());
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    /** The 60 slots of the current page, starting at {@code offset} in the repository. */
    private static final class PageView implements IItemHandlerModifiable {
        private final ItemStackHandler storage;
        private int offset;

        private PageView(ItemStackHandler storage) {
            this.storage = storage;
        }

        @Override
        public int getSlots() {
            return PAGE_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return storage.getStackInSlot(offset + slot);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return storage.insertItem(offset + slot, stack, simulate);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return storage.extractItem(offset + slot, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            return storage.getSlotLimit(offset + slot);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return storage.isItemValid(offset + slot, stack);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            storage.setStackInSlot(offset + slot, stack);
        }
    }
}
