/*
 * Container for the void dissolver, used on both server and client: two upgrade slots, then 27
 * main-inventory slots, then 9 hotbar slots, plus six synced integers for energy and the two
 * switches. The server builds it with the machine's real upgrade handler, data and level access.
 * The client rebuilds it from the block position in the open packet, with a fresh handler, blank
 * data and a NULL access. The screen reads the getters. updateConfig and handleFluidClick only
 * reach the block entity where the access is real.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.SlotItemHandler;

public class VoidDissolverMenu extends AbstractContainerMenu {
    public static final int SPEED_UPGRADE_SLOT = 0;
    public static final int ENERGY_UPGRADE_SLOT = 1;

    /**
     * Menu slot indices: main inventory is 2 to 28 and hotbar is 29 to 37. Each END is exclusive,
     * matching the end bound of moveItemStackTo.
     */
    public static final int PLAYER_INV_START = 2;
    public static final int PLAYER_INV_END = 29;
    public static final int HOTBAR_START = 29;
    public static final int HOTBAR_END = 38;

    public static final int PLAYER_INV_Y = 150;

    /**
     * These must equal the literal slot coordinates in the constructor, because the screen draws
     * hover hints from these constants but slot frames from the slots' own positions.
     */
    public static final int UPGRADE_X = 184;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 54;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    /**
     * Tank contents are not part of ContainerData. They live only in these fields, set through
     * updateTank and read by the screen.
     */
    private FluidStack tankFluid = FluidStack.EMPTY;
    private int tankCapacity = 0;

    /** 客户端侧构造器 */
    public VoidDissolverMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The six-entry SimpleContainerData starts blank here and is filled by data-slot sync from
        // the server menu.
        this(containerId, playerInventory,
                new net.neoforged.neoforge.items.ItemStackHandler(2),
                new SimpleContainerData(6),
                ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public VoidDissolverMenu(int containerId, Inventory playerInventory,
                             net.neoforged.neoforge.items.ItemStackHandler upgradeHandler,
                             ContainerData data,
                             ContainerLevelAccess access,
                             BlockPos machinePos) {
        super(ModMenuTypes.VOID_DISSOLVER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Throws if the data has fewer than six entries, since the getters read indices 0 to 5.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        // 升级插槽
        addSlot(new SlotItemHandler(upgradeHandler, 0, 184, 18));
        addSlot(new SlotItemHandler(upgradeHandler, 1, 184, 54));

        // 玩家背包
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indices 9 to 35 are the three main rows, placed 18 px apart from y
                // 150.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        8 + col * 18, 150 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // Hotbar is inventory 0 to 8, placed 58 px below the first row, which leaves a 4 px
            // gap after three 18 px rows.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 150 + 58));
        }
    }

    /**
     * Shift-click routing. Upgrade slots empty into the player area, filling from the hotbar end.
     * Speed and energy upgrades go only to their own slot, so one whose slot is full stays where
     * it is. Other stacks move between main inventory and hotbar.
     */
    @Override
    public net.minecraft.world.item.ItemStack quickMoveStack(Player player, int slotIndex) {
        net.minecraft.world.item.ItemStack result = net.minecraft.world.item.ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) return result;
        net.minecraft.world.item.ItemStack itemstack = slot.getItem();
        result = itemstack.copy();

        if (slotIndex == SPEED_UPGRADE_SLOT || slotIndex == ENERGY_UPGRADE_SLOT) {
            if (!this.moveItemStackTo(itemstack, PLAYER_INV_START, HOTBAR_END, true))
                return net.minecraft.world.item.ItemStack.EMPTY;
        } else if (MachineUpgrades.isSpeedUpgrade(itemstack)) {
            if (!this.moveItemStackTo(itemstack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false))
                return net.minecraft.world.item.ItemStack.EMPTY;
        } else if (MachineUpgrades.isEnergyUpgrade(itemstack)) {
            if (!this.moveItemStackTo(itemstack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false))
                return net.minecraft.world.item.ItemStack.EMPTY;
        } else if (slotIndex < 29) {
            if (!this.moveItemStackTo(itemstack, 29, HOTBAR_END, false))
                return net.minecraft.world.item.ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(itemstack, PLAYER_INV_START, PLAYER_INV_END, false))
                return net.minecraft.world.item.ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks itemstack in place, so an empty stack means all of it moved and
        // the slot is cleared.
        if (itemstack.isEmpty()) {
            slot.set(net.minecraft.world.item.ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // An unchanged count means not even a partial move happened, so EMPTY is returned to
        // report that nothing moved.
        if (itemstack.getCount() == result.getCount())
            return net.minecraft.world.item.ItemStack.EMPTY;
        slot.onTake(player, itemstack);
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // On the client the access is NULL, and the vanilla check then returns true. On the server
        // the block must still be a void dissolver within reach, unless ModGameEvents reports this
        // menu as remote.
        return ModGameEvents.isRemoteMachineMenu(this)
                || AbstractContainerMenu.stillValid(access, player, ModBlocks.VOID_DISSOLVER.get());
    }

    public int getEnergy() {
        // Sync carries 16-bit values, so energy is split into a low half (index 0) and a high half
        // (index 1); masking undoes sign extension. Example: 100,000 is 0x186A0, so the low half
        // is 0x86A0 = 34,464, the high half is 1, and 34,464 + (1 << 16) = 100,000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isShowRange() {
        return data.get(4) != 0;
    }

    public boolean isEnabled() {
        return data.get(5) != 0;
    }

    public net.minecraft.core.BlockPos getMachinePos() {
        return machinePos;
    }

    public void updateConfig(boolean toggleShowRange, boolean toggleEnabled) {
        // The lambda runs only where the access holds a level and position. With the client's NULL
        // access it is skipped. Each flag flips the block entity's current value, so two toggles
        // restore it.
        access.execute((level, pos) -> {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity d) {
                if (toggleShowRange) {
                    d.setShowRange(!d.isShowRange());
                }
                if (toggleEnabled) {
                    d.setEnabled(!d.isEnabled());
                }
            }
        });
    }

    public void handleFluidClick(net.minecraft.world.entity.player.Player player) {
        access.execute((level, pos) -> {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity d) {
                // The cast relies on this running on the server side, where the access is real.
                d.handleFluidClick((net.minecraft.server.level.ServerPlayer) player);
            }
        });
    }

    public void updateTank(FluidStack fluid, int capacity) {
        // A null fluid is stored as EMPTY, so getTankFluid never returns null.
        this.tankFluid = fluid == null ? FluidStack.EMPTY : fluid;
        this.tankCapacity = capacity;
    }

    public FluidStack getTankFluid() { return tankFluid; }
    public int getTankCapacity() { return tankCapacity; }
}
