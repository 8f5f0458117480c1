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

public class PhotoReplicatorMenu extends AbstractContainerMenu {
    public static final int PHOTO_SLOT = 0;
    public static final int CATALYST_SLOT = 1;
    public static final int OUTPUT_SLOT = 2;
    public static final int SPEED_UPGRADE_SLOT = 3;
    public static final int ENERGY_UPGRADE_SLOT = 4;
    /**
     * End indices are exclusive: the main inventory is 5 to 31 and the hotbar 32 to 40.
     */
    public static final int PLAYER_INV_START = 5;
    public static final int PLAYER_INV_END = 32;
    public static final int HOTBAR_START = 32;
    public static final int HOTBAR_END = 41;

    /** The progress arrow is drawn at (86, 36), between the catalyst and the output. */
    public static final int PHOTO_X = 36, CATALYST_X = 62, OUTPUT_X = 116, MACHINE_Y = 35;
    public static final int UPGRADE_X = 184, UPGRADE_SPEED_Y = 18, UPGRADE_ENERGY_Y = 54;
    /** The screen draws the slot plate at (7, 101). */
    public static final int PLAYER_INV_X = 8, PLAYER_INV_Y = 102;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public PhotoReplicatorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: the block writes no extra data. The handlers only mirror the server's slot
        // layout and the six values are filled by sync.
        this(containerId, playerInventory, new ItemStackHandler(3), new ItemStackHandler(2),
                new SimpleContainerData(6), ContainerLevelAccess.NULL);
    }

    public PhotoReplicatorMenu(int containerId, Inventory playerInventory, ItemStackHandler itemHandler,
                               ItemStackHandler upgradeHandler, ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.PHOTO_REPLICATOR.get(), containerId);
        this.data = data;
        this.access = access;

        // 0 progress, 1 max progress, 2-3 energy low/high, 4-5 max energy low/high.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        addSlot(new SlotItemHandler(itemHandler, 0, PHOTO_X, MACHINE_Y));
        addSlot(new SlotItemHandler(itemHandler, 1, CATALYST_X, MACHINE_Y));
        addSlot(new SlotItemHandler(itemHandler, 2, OUTPUT_X, MACHINE_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.SPEED_SLOT, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.ENERGY_SLOT, UPGRADE_X, UPGRADE_ENERGY_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 0 to 8 are the hotbar, so the main grid starts at 9.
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
                // Machine and upgrade slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else {
                // The photo slot takes photos and the catalyst slot catalysts; the output takes
                // nothing. The result is ignored: if nothing fits, the count check returns EMPTY.
                this.moveItemStackTo(rawStack, PHOTO_SLOT, OUTPUT_SLOT, false);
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
                || stillValid(access, player, ModBlocks.PHOTO_REPLICATOR.get());
    }

    /**
     * Each data slot carries 16 bits, so 32-bit values are split into halves. The mask stops the
     * low half sign-extending. For example, 100,000,000 = 0x5F5E100 is stored as low 0xE100 and
     * high 0x5F5.
     */
    public int getEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(4) & 0xFFFF) | ((data.get(5) & 0xFFFF) << 16); }

    /** Progress toward the next copy, 0 to 1; 0 while the maximum has not synced yet. */
    public float getProgressPercent() {
        int max = data.get(1);
        return max > 0 ? (float) data.get(0) / max : 0f;
    }
}
