package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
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
 * Menu for the element attacher. Slot indices: 0 is the weapon, 1 the element crystal, 2 to 28
 * the main inventory and 29 to 37 the hotbar. Each *_END constant is exclusive.
 */
public class ElementAttacherMenu extends AbstractContainerMenu {
    public static final int WEAPON_SLOT_INDEX = 0;
    public static final int CRYSTAL_SLOT_INDEX = 1;
    public static final int PLAYER_INV_START = 2;
    public static final int PLAYER_INV_END = 29;
    public static final int HOTBAR_START = 29;
    public static final int HOTBAR_END = 38;

    // Mirrored in ElementAttacherScreen: the crystal left of the progress arrow at (68, 36), the
    // weapon it is attached to right of it.
    public static final int CRYSTAL_SLOT_X = 44;
    public static final int CRYSTAL_SLOT_Y = 35;
    public static final int WEAPON_SLOT_X = 98;
    public static final int WEAPON_SLOT_Y = 35;
    public static final int PLAYER_INV_Y = 84;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public ElementAttacherMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The element attacher is opened without extra data, so nothing
        // is read. The handler and the 2 values are placeholders filled by sync.
        this(containerId, playerInventory, new ItemStackHandler(2), new SimpleContainerData(2),
                ContainerLevelAccess.NULL);
    }

    public ElementAttacherMenu(int containerId, Inventory playerInventory, ItemStackHandler itemHandler,
                               ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.ELEMENT_ATTACHER.get(), containerId);
        this.data = data;
        this.access = access;

        // Data layout: 0 progress, 1 max progress.
        checkContainerDataCount(data, 2);
        addDataSlots(data);

        addSlot(new SlotItemHandler(itemHandler, 0, WEAPON_SLOT_X, WEAPON_SLOT_Y));
        addSlot(new SlotItemHandler(itemHandler, 1, CRYSTAL_SLOT_X, CRYSTAL_SLOT_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory uses indices 9 to 35; the hotbar sits 58 pixels below the first
                // row.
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
        Slot slot = slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < PLAYER_INV_START) {
                // Machine slots empty into the whole player range, filling from the end.
                if (!moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else {
                // The handler sends crystals to the crystal slot and anything else to the weapon
                // slot, one at a time.
                if (!moveItemStackTo(rawStack, WEAPON_SLOT_INDEX, PLAYER_INV_START, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing moved. Returning EMPTY stops the repeated
            // shift-click transfer.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Remote machine menus skip the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.ELEMENT_ATTACHER.get());
    }

    /** Progress as a fraction from 0 to 1; a max of 0 reads as no progress. */
    public float getProgressPercent() {
        int max = data.get(1);
        return max > 0 ? (float) data.get(0) / max : 0f;
    }
}
