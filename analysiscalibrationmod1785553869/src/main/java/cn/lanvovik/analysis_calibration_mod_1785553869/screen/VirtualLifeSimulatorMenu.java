/*
 * Builds the container menu for the virtual life simulator block: 24 output slots, one weapon slot
 * and two upgrade slots, then 27 main-inventory and 9 hotbar slots, in a fixed order that the
 * index constants and shift-click routing depend on. Ten synced integers carry energy, maximum
 * energy, flags, source type and three carver counts, which the getters decode. The buffer-based
 * constructor uses empty handlers and ContainerLevelAccess.NULL, so updateConfig and
 * handleFluidClick do nothing on a menu built that way. Tank contents do not travel through the
 * data slots and are set through updateTank instead.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class VirtualLifeSimulatorMenu extends AbstractContainerMenu {

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_SPAWNER = 1;
    public static final int SOURCE_CARVER = 2;

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final BlockPos machinePos;

    /**
     * Menu slot indices: 0-23 outputs, 24 weapon, 25 speed upgrade, 26 energy upgrade, 27-53 main
     * inventory, 54-62 hotbar; the END values are exclusive bounds for moveItemStackTo.
     */
    private static final int OUTPUT_SLOTS = 24;
    private static final int WEAPON_SLOT = 24;
    private static final int SPEED_UPGRADE_SLOT = 25;
    private static final int ENERGY_UPGRADE_SLOT = 26;
    private static final int TOTAL_CONTAINER_SLOTS = 27;
    private static final int PLAYER_INV_START = 27;
    private static final int PLAYER_INV_END = 54;
    private static final int HOTBAR_START = 54;
    private static final int HOTBAR_END = 63;

    /**
     * Slot positions in GUI pixels.
     */
    private static final int WEAPON_SLOT_X = 26;
    private static final int WEAPON_SLOT_Y = 28;

    private static final int UPGRADE_X = 212;

    private static final int UPGRADE_SPEED_Y = 18;

    private static final int UPGRADE_ENERGY_Y = 54;

    public VirtualLifeSimulatorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new ItemStackHandler(OUTPUT_SLOTS),
                new ItemStackHandler(1) {
                    @Override
                    public boolean isItemValid(int slot, ItemStack stack) {
                        return VirtualLifeSimulatorBlockEntity.isWeapon(stack);
                    }
                },
                new ItemStackHandler(2),
                new SimpleContainerData(10),
                ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public VirtualLifeSimulatorMenu(int containerId, Inventory playerInventory,
            ItemStackHandler outputHandler, ItemStackHandler weaponHandler,
            ItemStackHandler upgradeHandler, ContainerData data,
            ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.VIRTUAL_LIFE_SIMULATOR.get(), containerId);
        this.access = access;
        this.data = data;
        this.machinePos = machinePos;
        // Throws if data has fewer than ten values, which the getters below read by index.
        checkContainerDataCount(data, 10);
        addDataSlots(data);

        // Output grid of 4 rows by 6 columns, handler index row*6+col; for example row 1, column 2
        // is index 8 at (124, 36).
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 6; col++) {
                addSlot(new SlotItemHandler(outputHandler, row * 6 + col, 88 + col * 18, 18 + row * 18));
            }
        }

        addSlot(new SlotItemHandler(weaponHandler, 0, WEAPON_SLOT_X, WEAPON_SLOT_Y));

        addSlot(new SlotItemHandler(upgradeHandler, 0, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, 1, UPGRADE_X, UPGRADE_ENERGY_Y));

        // Main inventory uses player inventory indices 9-35 and the hotbar 0-8; both are added
        // after the 27 machine slots, so they take menu indices 27-62.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 104 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 162));
        }
    }

    /**
     * Returns a copy of the stack as it was before the move while anything moved, and EMPTY once
     * nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();

            if (slotIndex < OUTPUT_SLOTS) {
                // Machine slots unload into the player inventory; reverse = true fills from the
                // hotbar end first.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex == WEAPON_SLOT) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex == SPEED_UPGRADE_SLOT || slotIndex == ENERGY_UPGRADE_SLOT) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex < HOTBAR_END) {
                // Upgrades go only to their own slot; if that slot refuses or is full, the method
                // returns EMPTY without trying the inventory-to-hotbar move.
                if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                    if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) {
                        return ItemStack.EMPTY;
                    }
                } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                    if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) {
                        return ItemStack.EMPTY;
                    }
                } else {
                    // Any other item tries the weapon slot first, which rejects non-weapons. After
                    // that it moves from the main inventory to the hotbar, or the other way round.
                    if (!this.moveItemStackTo(rawStack, WEAPON_SLOT, WEAPON_SLOT + 1, false)) {
                        if (slotIndex < PLAYER_INV_END) {
                            if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false)) {
                                return ItemStack.EMPTY;
                            }
                        } else if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false)) {
                            return ItemStack.EMPTY;
                        }
                    }
                }
            }

            // A fully moved stack clears the slot; a partly moved one marks it changed so the new
            // count is saved and synced.
            if (rawStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // Nothing moved, so EMPTY is returned.
            if (rawStack.getCount() == quickMovedStack.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus registered as remote skip the distance and block check that
        // AbstractContainerMenu.stillValid applies.
        return ModGameEvents.isRemoteMachineMenu(this)
                || AbstractContainerMenu.stillValid(access, player, ModBlocks.VIRTUAL_LIFE_SIMULATOR.get());
    }

    /**
     * Energy is split into two 16-bit halves because container data syncs as shorts; masking
     * undoes the sign extension of the low half. Example: 100000 = 0x186A0 arrives as 0x86A0 and
     * 1, and 0x86A0 | (1 << 16) gives 100000 again.
     */
    public int getEnergy() { return data.get(0) & 0xFFFF | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return data.get(2) & 0xFFFF | ((data.get(3) & 0xFFFF) << 16); }
    public boolean isEnabled() { return data.get(4) != 0; }
    public int getSourceType() { return data.get(5); }
    public boolean isAutoEject() { return data.get(6) != 0; }
    public int getCarverEntityCount() { return data.get(7); }
    public int getCarverCropCount() { return data.get(8); }
    public int getCarverOreCount() { return data.get(9); }

    public BlockPos getMachinePos() { return machinePos; }

    /**
     * Each true argument flips the current block entity value rather than setting it, and both can
     * flip in one call; the whole lambda runs only when access holds a level and position.
     */
    public void updateConfig(boolean toggleEnabled, boolean toggleAutoEject) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof VirtualLifeSimulatorBlockEntity be) {
                if (toggleEnabled) be.setEnabled(!be.isEnabled());
                if (toggleAutoEject) be.setAutoEject(!be.isAutoEject());
            }
        });
    }

    public void handleFluidClick(Player player) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof VirtualLifeSimulatorBlockEntity be) {
                // The cast requires a ServerPlayer, which holds where access carries a real level.
                be.handleFluidClick((ServerPlayer) player);
            }
        });
    }

    /**
     * Tank state held on the menu itself, empty with zero capacity until updateTank is called.
     */
    private FluidStack tankFluid = FluidStack.EMPTY;
    private int tankCapacity = 0;

    public void updateTank(FluidStack fluid, int capacity) {
        // Null becomes FluidStack.EMPTY so getTankFluid never returns null.
        this.tankFluid = fluid == null ? FluidStack.EMPTY : fluid;
        this.tankCapacity = capacity;
    }

    public FluidStack getTankFluid() { return tankFluid; }
    public int getTankCapacity() { return tankCapacity; }
}
