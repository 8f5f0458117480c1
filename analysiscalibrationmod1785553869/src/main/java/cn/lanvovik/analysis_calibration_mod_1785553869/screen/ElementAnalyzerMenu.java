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
 * Menu for the element analyzer. Slot indices: 0 is the input, 1 to 7 the element crystal
 * outputs (one per ElementType), 8 and 9 the speed and energy upgrades, 10 to 36 the main
 * inventory and 37 to 45 the hotbar. Each *_END is exclusive.
 */
public class ElementAnalyzerMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int MACHINE_SLOTS = 8;
    public static final int SPEED_UPGRADE_SLOT = 8;
    public static final int ENERGY_UPGRADE_SLOT = 9;
    public static final int PLAYER_INV_START = 10;
    public static final int PLAYER_INV_END = 37;
    public static final int HOTBAR_START = 37;
    public static final int HOTBAR_END = 46;

    // The input sits centred over the progress bar drawn at (30, 58), 44 wide.
    public static final int INPUT_SLOT_X = 44;
    public static final int INPUT_SLOT_Y = 36;
    // Outputs: four on the first row, three on the second, shifted half a slot.
    public static final int OUTPUT_X = 86;
    public static final int OUTPUT_Y = 27;
    public static final int PLAYER_INV_Y = 102;

    // Upgrade slots on right side (mirrored in ElementAnalyzerScreen)
    public static final int UPGRADE_X = 184;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 54;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public ElementAnalyzerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The element analyzer is opened without extra data, so nothing
        // is read. The handlers and the 6 values are placeholders filled by sync.
        this(containerId, playerInventory, new ItemStackHandler(MACHINE_SLOTS), new ItemStackHandler(2),
                new SimpleContainerData(6), ContainerLevelAccess.NULL);
    }

    public ElementAnalyzerMenu(int containerId, Inventory playerInventory, ItemStackHandler itemHandler,
                               ItemStackHandler upgradeHandler, ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.ELEMENT_ANALYZER.get(), containerId);
        this.data = data;
        this.access = access;

        // Layout of the 6 values: 0 progress, 1 max progress, 2–3 energy low/high, 4–5 max energy
        // low/high.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        addSlot(new SlotItemHandler(itemHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        for (int i = 1; i < MACHINE_SLOTS; i++) {
            // Slots 1–4 fill the first row, 5–7 the second.
            int row = (i - 1) / 4, col = (i - 1) % 4;
            addSlot(new SlotItemHandler(itemHandler, i, OUTPUT_X + col * 18 + row * 9, OUTPUT_Y + row * 18));
        }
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
                // Player items go to the input only; the outputs are filled by the machine.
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
                || stillValid(access, player, ModBlocks.ELEMENT_ANALYZER.get());
    }

    /**
     * Each data slot carries 16 bits, so 32-bit values are split into halves. The mask stops the
     * low half sign-extending.
     */
    public int getEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(4) & 0xFFFF) | ((data.get(5) & 0xFFFF) << 16); }

    /** Progress as a fraction from 0 to 1; a max of 0 reads as no progress. */
    public float getProgressPercent() {
        int max = data.get(1);
        return max > 0 ? (float) data.get(0) / max : 0f;
    }
}
