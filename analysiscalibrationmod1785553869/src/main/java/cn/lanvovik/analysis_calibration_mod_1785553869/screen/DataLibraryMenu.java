/*
 * Machine menu with a prime slot, an input slot and two upgrade slots, followed by the player's
 * main inventory and hotbar. The network constructor builds empty local handlers and a 6-value
 * data block, reading the machine position from the buffer. The other constructor takes real
 * handlers and wires everything up. The six synced ints hold energy and maximum energy, each split
 * into two 16-bit halves, plus progress and maximum progress. quickMoveStack routes shift-clicks
 * by item type, and updateRecords replaces the record list that getRecords returns.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class DataLibraryMenu extends AbstractContainerMenu {
    /**
     * Indices follow the order of the addSlot calls: 0 prime, 1 input, 2 speed, 3 energy, 4–30
     * main inventory, 31–39 hotbar. The END values are exclusive bounds, as moveItemStackTo
     * expects.
     */
    public static final int PRIME_SLOT_INDEX = 0;
    public static final int INPUT_SLOT_INDEX = 1;
    public static final int SPEED_UPGRADE_SLOT = 2;
    public static final int ENERGY_UPGRADE_SLOT = 3;
    public static final int PLAYER_INV_START = 4;
    public static final int PLAYER_INV_END = 31; // 27 slots (9x3), slots 4-30
    public static final int HOTBAR_START = 31;
    public static final int HOTBAR_END = 40;

    public static final int PRIME_SLOT_X = 26;
    public static final int PRIME_SLOT_Y = 18;
    public static final int INPUT_SLOT_X = 26;
    public static final int INPUT_SLOT_Y = 40;
    /**
     * The slot loop uses the literal 150; the hotbar at 208 is 150 + 3 × 18 plus a 4-pixel gap.
     */
    public static final int PLAYER_INV_Y = 150;

    // Upgrade slots on right side
    public static final int UPGRADE_X = 184;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 54;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private List<ClientboundDataLibraryRecordPayload.Entry> records = List.of();

    /**
     * Mirrors the main layout (one prime slot, one input slot, two upgrade slots, six data values)
     * and reads the block position, which getMachinePos returns.
     */
    public DataLibraryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1),
                new ItemStackHandler(2), new SimpleContainerData(6),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public DataLibraryMenu(int containerId, Inventory playerInventory, ItemStackHandler primeHandler,
                           ItemStackHandler inputHandler, ItemStackHandler upgradeHandler, ContainerData data,
                           ContainerLevelAccess access, BlockPos machinePos) {
        super((MenuType<?>) ModMenuTypes.DATA_LIBRARY.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Fails if fewer than six data values are supplied, then registers them so they are synced
        // to the client.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        addSlot(new SlotItemHandler(primeHandler, 0, PRIME_SLOT_X, PRIME_SLOT_Y));
        addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        addSlot(new SlotItemHandler(upgradeHandler, 0, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, 1, UPGRADE_X, UPGRADE_ENERGY_Y));

        // Main inventory (27 slots, 9x3) at PLAYER_INV_Y=150
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory slots start at player index 9 because 0–8 are the hotbar; row 2,
                // column 8 maps to index 35 at x 152, y 186.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 150 + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 208));
        }
    }

    @Override public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            // Machine slots empty into the player range 4–39, filling from the hotbar end first
            // because the reverse flag is true.
            if (slotIndex == PRIME_SLOT_INDEX || slotIndex == INPUT_SLOT_INDEX) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (slotIndex == SPEED_UPGRADE_SLOT || slotIndex == ENERGY_UPGRADE_SLOT) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (slotIndex < HOTBAR_END) {
                // Player inventory → route by item type
                if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                    // Upgrade items may go only into their own slot. Other items try prime, then
                    // input, and the result is ignored, so the count check below decides the
                    // outcome.
                    if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false))
                        return ItemStack.EMPTY;
                } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                    if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false))
                        return ItemStack.EMPTY;
                } else {
                    this.moveItemStackTo(rawStack, PRIME_SLOT_INDEX, INPUT_SLOT_INDEX + 1, false);
                }
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            // An unchanged count means nothing moved; returning EMPTY stops the caller from
            // repeating the shift-click.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays open for a remote-opened menu; otherwise the standard block and distance check
        // against the data library block applies.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, (Block) ModBlocks.DATA_LIBRARY.get());
    }

    /**
     * Rebuilds a 32-bit value from two 16-bit synced halves, low half first; data0 = 0x86A0 and
     * data1 = 0x0001 give 0x186A0 = 100000. Masking clears any sign extension of each half.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public int getProgress() { return data.get(4); }
    public int getMaxProgress() { return data.get(5); }
    public BlockPos getMachinePos() { return machinePos; }

    public void updateRecords(List<ClientboundDataLibraryRecordPayload.Entry> entries) {
        // Null becomes an empty list; otherwise the entries are copied, so later changes to the
        // caller's list do not reach the menu.
        this.records = entries == null ? List.of() : new ArrayList<>(entries);
    }

    public List<ClientboundDataLibraryRecordPayload.Entry> getRecords() { return records; }
}
