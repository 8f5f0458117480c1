package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidTradeMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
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
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot index ranges use an exclusive end: 0–3 are the trade inputs, 4 the output, 5 and 6 the
 * speed and energy upgrades, 7–33 the main inventory and 34–42 the hotbar.
 */
public class VoidTradeMachineMenu extends AbstractContainerMenu {
    public static final int INPUT_START = 0;
    public static final int INPUT_END = 4;
    public static final int OUTPUT_SLOT = 4;
    public static final int SPEED_UPGRADE_SLOT = 5;
    public static final int ENERGY_UPGRADE_SLOT = 6;
    public static final int PLAYER_INV_START = 7;
    public static final int PLAYER_INV_END = 34;
    public static final int HOTBAR_START = 34;
    public static final int HOTBAR_END = 43;

    public static final int INPUT_X = 30, INPUT_Y = 35;
    public static final int OUTPUT_X = 138, OUTPUT_Y = 35;
    public static final int UPGRADE_X = 184, UPGRADE_SPEED_Y = 18, UPGRADE_ENERGY_Y = 44;
    /** The screen draws the slot plate one pixel up and left of this, at (6, 87). */
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 88;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    /** Demanded item ids from the last trade sync; empty strings while no trade is offered. */
    private List<String> tradeInputs = new ArrayList<>();
    private String tradeOutput = "";

    /**
     * Client-side constructor. It uses empty handlers and blank data that the server fills in
     * through sync; the block position is the only thing the opener writes.
     */
    public VoidTradeMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new ItemStackHandler(VoidTradeMachineBlockEntity.INPUT_SLOTS), new ItemStackHandler(1),
                new ItemStackHandler(2), new SimpleContainerData(6), ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public VoidTradeMachineMenu(int containerId, Inventory playerInventory,
                                ItemStackHandler inputHandler, ItemStackHandler outputHandler,
                                ItemStackHandler upgradeHandler, ContainerData data,
                                ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.VOID_TRADE_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // 0-1 energy, 2-3 max energy, 4 progress, 5 trade active.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        // 投入槽
        for (int i = 0; i < VoidTradeMachineBlockEntity.INPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(inputHandler, i, INPUT_X + i * 18, INPUT_Y));
        }
        // 产出槽
        addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_X, OUTPUT_Y));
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
                // Machine slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else {
                // Each input slot takes only the item its trade entry demands. The result is
                // ignored: if nothing fits, the count check below returns EMPTY.
                this.moveItemStackTo(rawStack, INPUT_START, INPUT_END, false);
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
        // A menu opened remotely skips the usual block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.VOID_TRADE_MACHINE.get());
    }

    /**
     * Data values sync as 16-bit shorts, so energy is split into low and high halves.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }

    /** Progress toward the next completed trade, 0 to 1. */
    public float getProgressPercent() {
        return (float) data.get(4) / VoidTradeMachineBlockEntity.PRODUCE_TICKS;
    }

    public boolean isTradeActive() { return data.get(5) != 0; }

    public BlockPos getMachinePos() { return machinePos; }

    public void updateTrade(List<String> inputs, String output) {
        // Copied so the menu holds its own list, not the payload's.
        this.tradeInputs = new ArrayList<>(inputs);
        this.tradeOutput = output;
    }

    public List<String> getTradeInputs() { return tradeInputs; }

    public String getTradeOutput() { return tradeOutput; }
}
