package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.SampleBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot index ranges use an exclusive end: 0–71 are the sample slots (8 rows of 9), 72–98 the main
 * inventory and 99–107 the hotbar.
 */
public class SampleBlockMenu extends AbstractContainerMenu {
    public static final int CONTAINER_START = 0;
    public static final int CONTAINER_END = 72;
    public static final int PLAYER_INV_START = 72;
    public static final int PLAYER_INV_END = 99;
    public static final int HOTBAR_START = 99;
    public static final int HOTBAR_END = 108;

    /** SampleBlockScreen draws the same grid (8 + 18·col, 18 + 18·row) and the slot plate at (6, 175). */
    public static final int SAMPLE_X = 8, SAMPLE_Y = 18;
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 176;

    private final ContainerLevelAccess access;

    public SampleBlockMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: an empty handler mirrors the 72 slots until the server syncs them. The
        // block writes its position, which this menu does not need, so it is only read past.
        this(containerId, playerInventory, new ItemStackHandler(SampleBlockEntity.SLOT_COUNT),
                ContainerLevelAccess.NULL);
        extraData.readBlockPos();
    }

    public SampleBlockMenu(int containerId, Inventory playerInventory, ItemStackHandler itemHandler,
                           ContainerLevelAccess access) {
        super(ModMenuTypes.SAMPLE_BLOCK.get(), containerId);
        this.access = access;

        // 样本槽（8 行 × 9 列）
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new SlotItemHandler(itemHandler, row * 9 + col,
                        SAMPLE_X + col * 18, SAMPLE_Y + row * 18));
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

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);

        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < PLAYER_INV_START) {
                // Sample slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(rawStack, CONTAINER_START, CONTAINER_END, false)) return ItemStack.EMPTY;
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
                || stillValid(access, player, ModBlocks.SAMPLE_BLOCK.get());
    }
}
