/*
 * Container menu for the gravity simulator machine, holding the player's 36 inventory slots and
 * nine synced integers that describe the machine. The server passes in the block entity's data,
 * level access and position. The client constructor reads only the position from the buffer and
 * uses blank data and a no-op access, so on the client the getters show whatever the server last
 * synced. Slots are added main inventory first, then hotbar, which is the order the index
 * constants and quickMoveStack rely on. updateConfig turns toggles and deltas into setter calls on
 * the block entity.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntity;

public class GravitySimulatorMachineMenu extends AbstractContainerMenu {

    /**
     * Menu slot index ranges, end exclusive: indices 0–26 are the main inventory and 27–35 are the
     * hotbar, following the order the constructor adds them.
     */
    public static final int PLAYER_INV_START = 0, PLAYER_INV_END = 27;
    public static final int HOTBAR_START = 27, HOTBAR_END = 36;

    // Visual constants (mirrored in Screen)
    public static final int ENERGY_X      = 8,  ENERGY_Y      = 18, ENERGY_W = 14, ENERGY_H = 50;
    public static final int LABEL_X       = 28;
    public static final int VALUE_X       = 108;
    public static final int BTN_X         = 132, BTN_W = 16, BTN_H = 12;
    public static final int RANGE_Y       = 18;
    public static final int SHOW_Y        = 38,  SHOW_W = 80, SHOW_H = 12;
    public static final int ACCEL_Y       = 58;
    public static final int REVERSE_Y     = 78,  REVERSE_W = 80, REVERSE_H = 12;
    public static final int REVERSE_SWITCH_Y = 94, REVERSE_SWITCH_W = 16, REVERSE_SWITCH_H = 8;
    public static final int PLAYER_INV_X  = 7,  PLAYER_INV_Y  = 118;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    /** 机器所在位置。*/
    private final net.minecraft.core.BlockPos machinePos;

    /**
     * Client-side constructor: a fresh nine-slot SimpleContainerData receives synced values, and
     * ContainerLevelAccess.NULL means updateConfig never reaches a block entity here.
     */
    public GravitySimulatorMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new SimpleContainerData(9),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public GravitySimulatorMachineMenu(int containerId, Inventory playerInventory, ContainerData data,
                                       ContainerLevelAccess access, net.minecraft.core.BlockPos machinePos) {
        super(ModMenuTypes.GRAVITY_SIMULATOR_MACHINE.get(), containerId);
        this.data = data; this.access = access; this.machinePos = machinePos;
        // Requires at least nine data values before addDataSlots registers them for syncing, so a
        // shorter ContainerData fails here rather than later in the getters.
        checkContainerDataCount(data, 9);
        addDataSlots(data);
        // 玩家主背包 3 行
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main-inventory slots use player inventory indices 9–35; for example, row 1,
                // column 2 maps to index 20, drawn at x = 7 + 36 = 43, y = 118 + 18 = 136.
                int slotIndex = 9 + row * 9 + col;
                int x = PLAYER_INV_X + col * 18;
                int y = PLAYER_INV_Y + row * 18;
                this.addSlot(new Slot(playerInventory, slotIndex, x, y));
            }
        }
        // 快捷栏 —— 位于 PLAYER_INV_Y + 3*18 + 4
        int hotbarY = PLAYER_INV_Y + 3 * 18 + 4;
        // Hotbar uses inventory indices 0–8, placed 4 pixels below the main grid at y = 118 + 54 +
        // 4 = 176.
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, hotbarY));
        }
    }

    /**
     * Shift-click only moves items between the main inventory and the hotbar, since the menu has
     * no machine slots; returning EMPTY tells the caller that nothing more can move.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < HOTBAR_START) {
                if (!moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false)) return ItemStack.EMPTY;
            } else {
                if (!moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means no items were placed, so EMPTY is returned instead of a
            // copy and onTake is skipped.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
            return quickMovedStack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * A menu registered as a remote machine menu stays open wherever the player is; otherwise the
     * normal distance and block-type check applies.
     */
    @Override
    public boolean stillValid(Player player) {
        // 远程打开时不依赖方块存在
        if (ModGameEvents.isRemoteMachineMenu(this)) return true;
        return stillValid(access, player, ModBlocks.GRAVITY_SIMULATOR_MACHINE.get());
    }

    /**
     * Energy is split over two data slots as low and high 16-bit halves; the masks drop sign bits
     * before recombining, so data(0)=0x86A0 and data(1)=0x0001 give 0x186A0 = 100000. getMaxEnergy
     * uses slots 2 and 3 the same way.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public int getRangeRadius() { return data.get(4); }
    public int getAcceleration() { return data.get(5); }
    public boolean isReverseGravity() { return data.get(6) != 0; }
    public boolean isShowRange() { return data.get(7) != 0; }
    public boolean isEnabled() { return data.get(8) != 0; }

    /** 机器位置。*/
    public net.minecraft.core.BlockPos getMachinePos() { return machinePos; }

    /**
     * 以 Delta 方式更新配置 —— 直接修改当前方块实体。
     */
    public void updateConfig(int rangeDelta, int accelDelta,
                             boolean toggleReverseGravity, boolean toggleShowRange,
                             boolean toggleEnabled) {
        // The lambda runs only when the access holds a level and position, and only if the block
        // entity there is a gravity simulator. Toggles flip the current value, and deltas are
        // added to the current value, so any range limits are whatever the setters enforce.
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof GravitySimulatorMachineBlockEntity be) {
                if (toggleReverseGravity) be.setReverseGravity(!be.isReverseGravity());
                if (toggleShowRange) be.setShowRange(!be.isShowRange());
                if (toggleEnabled) be.setEnabled(!be.isEnabled());
                if (rangeDelta != 0) {
                    be.setRangeRadius(be.getRangeRadius() + rangeDelta);
                }
                if (accelDelta != 0) {
                    be.setAcceleration(be.getAcceleration() + accelDelta);
                }
            }
        });
    }
}
