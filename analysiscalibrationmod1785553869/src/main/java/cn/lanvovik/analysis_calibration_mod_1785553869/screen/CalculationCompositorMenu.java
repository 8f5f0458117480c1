/*
 * Menu for the calculation compositor on both sides. The server passes its real item handlers, six
 * synced ints and a level access, while the client builds empty placeholders and reads only the
 * block position. Slots go input, output, speed upgrade, energy upgrade, then 27 main-inventory
 * slots and 9 hotbar slots, and the index constants follow that order. Composing, fluid clicks and
 * lock toggles are forwarded through the access to the block entity. Component counts, tank and
 * lock state are not synced data; they are stored by the update methods for the screen.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorComponentsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CalculationCompositorMenu extends AbstractContainerMenu {

    /**
     * Ranges given to moveItemStackTo include the start and exclude the end, so
     * PLAYER_INV_START..HOTBAR_END covers all 36 player slots, 4..39.
     */
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int OUTPUT_SLOT_INDEX = 1;
    public static final int SPEED_UPGRADE_SLOT = 2;
    public static final int ENERGY_UPGRADE_SLOT = 3;
    public static final int PLAYER_INV_START = 4;
    public static final int PLAYER_INV_END = 31;
    public static final int HOTBAR_START = 31;
    public static final int HOTBAR_END = 40;

    public static final int INPUT_SLOT_X = 26;
    public static final int INPUT_SLOT_Y = 18;
    public static final int OUTPUT_SLOT_X = 152;
    public static final int OUTPUT_SLOT_Y = 118;
    public static final int PLAYER_INV_Y = 164;
    public static final int UPGRADE_X = 220;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 54;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private final List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> components = new ArrayList<>();
    private FluidStack tankFluid = FluidStack.EMPTY;
    private int tankCapacity = 0;
    private boolean locked = false;
    private String lockedId = "";

    /**
     * On the client, menu sync fills the placeholder handlers and data. ContainerLevelAccess.NULL
     * turns every action method below into a no-op on this side. The buffer must begin with the
     * block position.
     */
    public CalculationCompositorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new ItemStackHandler(1),
                new ItemStackHandler(1),
                new ItemStackHandler(2),
                new SimpleContainerData(6),
                ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public CalculationCompositorMenu(int containerId, Inventory playerInventory,
                                      ItemStackHandler inputHandler, ItemStackHandler outputHandler,
                                      ItemStackHandler upgradeHandler, ContainerData data,
                                      ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.CALCULATION_COMPOSITOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Rejects data with fewer than six slots before registering it for syncing, so the getters
        // can read indices 0..5.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        this.addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        this.addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));
        // Both upgrade slots share one two-slot handler: index 0 holds the speed upgrade and index
        // 1 the energy upgrade.
        this.addSlot(new SlotItemHandler(upgradeHandler, 0, UPGRADE_X, UPGRADE_SPEED_Y));
        this.addSlot(new SlotItemHandler(upgradeHandler, 1, UPGRADE_X, UPGRADE_ENERGY_Y));

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // The main inventory uses player indices 9..35 in rows 18 pixels apart. The hotbar
                // row at y 222 uses indices 0..8.
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 222));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack rawStack = slot.getItem();
        quickMovedStack = rawStack.copy();

        // Reverse is true, so items leaving the machine fill the player's slots from the end of
        // the hotbar backward.
        if (slotIndex == INPUT_SLOT_INDEX || slotIndex == OUTPUT_SLOT_INDEX) {
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex == SPEED_UPGRADE_SLOT || slotIndex == ENERGY_UPGRADE_SLOT) {
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (slotIndex < HOTBAR_END) {
            if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, PLAYER_INV_START, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (!this.moveItemStackTo(rawStack, INPUT_SLOT_INDEX, OUTPUT_SLOT_INDEX, false)) {
                return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks rawStack in place. An emptied stack clears the slot; a partial
        // move only marks it changed.
        if (rawStack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // When nothing moved, returning EMPTY stops the shift-click loop. Otherwise the caller
        // gets the copy taken before the move.
        if (rawStack.getCount() == quickMovedStack.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, rawStack);
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus that ModGameEvents.isRemoteMachineMenu accepts skip the block and reach check.
        // With NULL access the vanilla check passes.
        return ModGameEvents.isRemoteMachineMenu(this) || stillValid(access, player, ModBlocks.CALCULATION_COMPOSITOR.get());
    }

    // --- Energy (4 slots: indices 0-3) ---
    public int getEnergy() {
        // Joins two 16-bit data slots into one int, with 0xFFFF dropping each half's sign
        // extension. A low half of 0x86A0 and a high half of 0x0001 give 0x186A0 = 100,000 FE.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }
    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    // --- Progress (2 slots: indices 4-5) ---
    public int getProgress() { return data.get(4); }
    public int getMaxProgress() { return data.get(5); }

    public BlockPos getMachinePos() { return machinePos; }

    // --- Actions ---
    public void confirmComposition(Player player, String entriesData) {
        // This runs only in a menu with a real access, and only if the block entity there is still
        // a compositor. The cast means callers must pass a ServerPlayer.
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof CalculationCompositorBlockEntity compositor) {
                compositor.confirmComposition((ServerPlayer) player, entriesData);
            }
        });
    }

    public void handleFluidClick(Player player) {
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof CalculationCompositorBlockEntity compositor) {
                compositor.handleFluidClick((ServerPlayer) player);
            }
        });
    }

    public void toggleLock(Player player, String characterCode) {
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof CalculationCompositorBlockEntity compositor) {
                compositor.toggleLock((ServerPlayer) player, characterCode);
            }
        });
    }

    /**
     * A null id is stored as an empty string, so getLockedId never returns null.
     */
    public void updateLock(boolean locked, String lockedId) {
        this.locked = locked;
        this.lockedId = lockedId == null ? "" : lockedId;
    }

    public boolean isLocked() { return locked; }
    public String getLockedId() { return lockedId; }

    // --- Component sync ---
    public void updateComponents(List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> entries) {
        components.clear();
        components.addAll(entries);
    }

    public List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> getComponents() {
        return components;
    }

    /**
     * Returns the count of the first entry whose character matches, or 0 when none does.
     */
    public long componentCount(char characterCode) {
        for (ClientboundCalculationCompositorComponentsPayload.ComponentEntry entry : components) {
            if (entry.charCode() == characterCode) {
                return entry.count();
            }
        }
        return 0;
    }

    public void updateTank(FluidStack fluid, int capacity) {
        // A null fluid becomes FluidStack.EMPTY; the capacity is stored as given.
        this.tankFluid = fluid == null ? FluidStack.EMPTY : fluid;
        this.tankCapacity = capacity;
    }

    public FluidStack getTankFluid() { return tankFluid; }
    public int getTankCapacity() { return tankCapacity; }
}
