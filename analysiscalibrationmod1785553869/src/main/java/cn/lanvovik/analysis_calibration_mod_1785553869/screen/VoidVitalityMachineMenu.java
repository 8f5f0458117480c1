package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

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

import org.jetbrains.annotations.Nullable;

/**
 * Slot index ranges use an exclusive end: 0–15 are the device slots (two rows of eight), 16–42
 * the main inventory and 43–51 the hotbar.
 */
public class VoidVitalityMachineMenu extends AbstractContainerMenu {
    public static final int CONTAINER_START = 0;
    public static final int CONTAINER_END = 16;
    public static final int PLAYER_INV_START = 16;
    public static final int PLAYER_INV_END = 43;
    public static final int HOTBAR_START = 43;
    public static final int HOTBAR_END = 52;

    public static final int SLOT_X = 25, SLOT_Y = 18;
    /** The screen draws the slot plate one pixel up and left of this, at (6, 67). */
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 68;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    /** The machine itself on the server; null on the client. */
    @Nullable
    private final VoidVitalityMachineBlockEntity machine;

    /**
     * Client-side constructor. Empty handlers and blank data are filled in by sync; the block
     * position is the only thing the opener writes.
     */
    public VoidVitalityMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new ItemStackHandler(VoidVitalityMachineBlockEntity.SLOT_COUNT), new SimpleContainerData(4),
                ContainerLevelAccess.NULL, extraData.readBlockPos(), null);
    }

    public VoidVitalityMachineMenu(int containerId, Inventory playerInventory, ItemStackHandler slotHandler,
                                   ContainerData data, ContainerLevelAccess access, BlockPos machinePos,
                                   @Nullable VoidVitalityMachineBlockEntity machine) {
        super(ModMenuTypes.VOID_VITALITY_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        this.machine = machine;

        // 0-1 energy, 2-3 max energy.
        checkContainerDataCount(data, 4);
        addDataSlots(data);

        // 2×8 装置槽
        for (int i = 0; i < VoidVitalityMachineBlockEntity.SLOT_COUNT; i++) {
            addSlot(new DeviceSlot(slotHandler, i, SLOT_X + (i % 8) * 18, SLOT_Y + (i / 8) * 18));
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

    /**
     * A device slot. Every write through it comes from a player (a click, a drag or a quick-move;
     * the machine's own growth and automation go to the handler directly), so it tells the machine
     * first: an increase inside that window is not taken for tampering and does not set off the
     * self-destruct check.
     */
    private class DeviceSlot extends SlotItemHandler {
        private final int deviceIndex;

        DeviceSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
            this.deviceIndex = index;
        }

        @Override
        public void set(ItemStack stack) {
            notePut();
            super.set(stack);
        }

        @Override
        public void setChanged() {
            // Also reached when a click or quick-move grows the stack already in the slot.
            notePut();
            super.setChanged();
        }

        private void notePut() {
            if (machine != null) machine.notePlayerPut(deviceIndex);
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
                // Device slots empty into the player range, starting from the end.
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
                || stillValid(access, player, ModBlocks.VOID_VITALITY_MACHINE.get());
    }

    public int getEnergy() {
        // Data values sync as 16-bit shorts, so energy is split into low and high halves.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }
}
