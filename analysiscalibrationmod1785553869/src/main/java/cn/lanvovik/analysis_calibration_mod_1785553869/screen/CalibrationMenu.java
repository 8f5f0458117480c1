package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalibrationBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu for the calibration machine: one row of card slots, each with its own on/off switch.
 * Slot indices: 0 to 8 are the cards, 9 to 35 the main inventory and 36 to 44 the hotbar. Each
 * *_END constant is exclusive.
 */
public class CalibrationMenu extends AbstractContainerMenu {
    public static final int CARD_SLOTS = CalibrationBlockEntity.CARD_SLOTS;
    public static final int PLAYER_INV_START = CARD_SLOTS;
    public static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    public static final int HOTBAR_START = PLAYER_INV_END;
    public static final int HOTBAR_END = HOTBAR_START + 9;

    // Mirrored in CalibrationScreen: each slot's switch is drawn SWITCH_DY below it.
    public static final int CARD_X = 8;
    public static final int CARD_Y = 20;
    public static final int SWITCH_DY = 20;
    public static final int PLAYER_INV_Y = 66;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public CalibrationMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The machine is opened without extra data, so nothing is read.
        // The handler and the per-slot switches are placeholders filled by sync.
        this(containerId, playerInventory, new ItemStackHandler(CARD_SLOTS),
                new SimpleContainerData(CARD_SLOTS), ContainerLevelAccess.NULL);
    }

    public CalibrationMenu(int containerId, Inventory playerInventory, ItemStackHandler itemHandler,
                           ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.CALIBRATION_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;

        // One value per card slot: 1 while that slot is switched on.
        checkContainerDataCount(data, CARD_SLOTS);
        addDataSlots(data);

        for (int i = 0; i < CARD_SLOTS; i++) {
            addSlot(new SlotItemHandler(itemHandler, i, CARD_X + i * 18, CARD_Y));
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 0 to 8 are the hotbar, so the main grid starts at 9.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_Y + 58));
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
                // Card slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                // The card slots take only data cards, one each.
                if (!this.moveItemStackTo(rawStack, 0, CARD_SLOTS, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            // Returning EMPTY when nothing moved ends the shift-click repeat loop.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus opened remotely skip the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.CALIBRATION_MACHINE.get());
    }

    public boolean isSlotEnabled(int slot) {
        return data.get(slot) != 0;
    }

    /**
     * Flips one card slot's switch. On the server the data is the block entity's own, which
     * ignores slots outside 0 to 8.
     */
    public void toggleSlot(int slot) {
        data.set(slot, data.get(slot) != 0 ? 0 : 1);
    }
}
