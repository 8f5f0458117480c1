package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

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
 * Menu for the living extractor. Slot indices: 0 is the colloid block input, 1 the spawn egg
 * output, 2 and 3 the speed and energy upgrades, 4 to 30 the main inventory and 31 to 39 the
 * hotbar. Each *_END is exclusive.
 */
public class LivingExtractorMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int OUTPUT_SLOT_INDEX = 1;
    public static final int SPEED_UPGRADE_SLOT = 2;
    public static final int ENERGY_UPGRADE_SLOT = 3;
    public static final int PLAYER_INV_START = 4;
    public static final int PLAYER_INV_END = 31;
    public static final int HOTBAR_START = 31;
    public static final int HOTBAR_END = 40;

    // Mirrored in LivingExtractorScreen: input and output on either side of the arrow at (64, 36).
    public static final int INPUT_SLOT_X = 40;
    public static final int INPUT_SLOT_Y = 35;
    public static final int OUTPUT_SLOT_X = 94;
    public static final int OUTPUT_SLOT_Y = 35;
    public static final int PLAYER_INV_Y = 102;

    // Upgrade slots on right side
    public static final int UPGRADE_X = 184;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 54;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public LivingExtractorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The handlers and the 6 values are placeholders filled by sync.
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1),
                new ItemStackHandler(2), new SimpleContainerData(6), ContainerLevelAccess.NULL);
        // The opener writes the block position first; this side needs nothing from it.
        extraData.readBlockPos();
    }

    public LivingExtractorMenu(int containerId, Inventory playerInventory,
                               ItemStackHandler inputHandler, ItemStackHandler outputHandler,
                               ItemStackHandler upgradeHandler, ContainerData data,
                               ContainerLevelAccess access) {
        super(ModMenuTypes.LIVING_EXTRACTOR.get(), containerId);
        this.data = data;
        this.access = access;

        // Data layout: 0-1 energy, 2-3 max energy, 4 progress, 5 process ticks.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.SPEED_SLOT, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.ENERGY_SLOT, UPGRADE_X, UPGRADE_ENERGY_Y));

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
                // Machine and upgrade slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else {
                // The output refuses insertion, so player items only go to the input.
                if (!this.moveItemStackTo(rawStack, INPUT_SLOT_INDEX, INPUT_SLOT_INDEX + 1, false)) return ItemStack.EMPTY;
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
                || stillValid(access, player, ModBlocks.LIVING_EXTRACTOR.get());
    }

    // Each data slot carries 16 bits, so energy is split into low and high halves.
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }

    /** Progress as a fraction from 0 to 1; a duration of 0 reads as no progress. */
    public float getProgressPercent() {
        int max = data.get(5);
        return max > 0 ? (float) data.get(4) / max : 0f;
    }
}
