/*
 * Container menu for the rift anchor: it holds only the player's 36 inventory slots plus five
 * synced integers, from which it rebuilds 32-bit energy and capacity values and an on/off flag.
 * The client constructor reads the machine position from the open packet and supplies empty local
 * data and a NULL level access, then hands off to the full constructor for the shared setup.
 * Shift-click moves stacks between the main inventory and the hotbar, and toggleEnabled reaches
 * the block entity through the level access.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.RiftAnchorBlockEntity;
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
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 裂隙锚点容器菜单。
 * <p>
 * 包含 5 个数据同步槽：
 * <ul>
 *   <li>0-1: energy 低/高位</li>
 *   <li>2-3: maxEnergy 低/高位</li>
 *   <li>4: enabled (0/1)</li>
 * </ul>
 */
public class RiftAnchorMenu extends AbstractContainerMenu {

    // 玩家物品栏插槽索引
    public static final int PLAYER_INV_START = 0;
    /**
     * Index ranges are end-exclusive, as moveItemStackTo expects: 0 to 26 is the main inventory
     * and 27 to 35 the hotbar, in the order the constructor adds them.
     */
    public static final int PLAYER_INV_END   = 27;
    public static final int HOTBAR_START     = 27;
    public static final int HOTBAR_END       = 36;

    // GUI 元素像素坐标
    public static final int ENERGY_X   = 8;
    /**
     * Panel-relative pixel positions; the screen's energy hover box and switch click area use the
     * same numbers written out as literals.
     */
    public static final int ENERGY_Y   = 18;
    public static final int ENERGY_W   = 14;
    public static final int ENERGY_H   = 50;
    public static final int SWITCH_X   = 28;
    public static final int SWITCH_Y   = 28;
    public static final int SWITCH_W   = 60;
    public static final int SWITCH_H   = 12;
    public static final int PLAYER_INV_X = 7;
    /**
     * Main rows land at y 118, 136 and 154 and the hotbar at 118+58 = 176, a 4-pixel gap below the
     * last row.
     */
    public static final int PLAYER_INV_Y = 118;

    /**
     * On the server this comes from the caller; on the client it is a fresh SimpleContainerData
     * that synced values fill in.
     */
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    /** 客户端构造器，从网络缓冲读取机器位置。 */
    public RiftAnchorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The buffer must begin with the machine's BlockPos; with the NULL access, toggleEnabled's
        // lambda does not run on the client.
        this(containerId, playerInventory, new SimpleContainerData(5),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    /** 完整构造器。 */
    public RiftAnchorMenu(int containerId, Inventory playerInventory, ContainerData data,
            ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.RIFT_ANCHOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Rejects data with fewer than five values before addDataSlots registers them for syncing.
        checkContainerDataCount(data, 5);
        addDataSlots(data);

        // 玩家物品栏（27 格）
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 form the main grid: row 1, column 2 maps to 9+9+2 =
                // 20.
                addSlot(new Slot(playerInventory,
                        9 + row * 9 + col,
                        PLAYER_INV_X + col * 18,
                        PLAYER_INV_Y + row * 18));
            }
        }
        // 快捷栏
        for (int col = 0; col < 9; col++) {
            // The hotbar uses inventory indices 0 to 8, in a row at the same x positions as the
            // grid above.
            addSlot(new Slot(playerInventory, col,
                    PLAYER_INV_X + col * 18,
                    PLAYER_INV_Y + 58));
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
        // The copy is taken before moving, because moveItemStackTo shrinks rawStack in place; the
        // copy is what the method returns.
        quickMovedStack = rawStack.copy();

        // Main-inventory stacks go to the hotbar and hotbar stacks to the main inventory;
        // returning EMPTY when nothing fits ends the shift-click.
        if (slotIndex < PLAYER_INV_END) {
            if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false)) {
                return ItemStack.EMPTY;
            }
        }

        if (rawStack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // An unchanged count means nothing moved, so EMPTY is returned.
        if (rawStack.getCount() == quickMovedStack.getCount()) {
            return ItemStack.EMPTY;
        }

        slot.onTake(player, rawStack);
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Either check keeps the menu open; the second needs the level access to point at a rift
        // anchor block within the player's reach.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(this.access, player, ModBlocks.RIFT_ANCHOR.get());
    }

    // ================================================================
    // 数据访问
    // ================================================================

    public int getEnergy() {
        // Data slots sync 16 bits each, so energy travels as low and high halves; masking drops
        // sign extension, e.g. 0x86A0 and 0x0001 combine to 0x186A0 = 100000.
        return (this.data.get(0) & 0xFFFF) | ((this.data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (this.data.get(2) & 0xFFFF) | ((this.data.get(3) & 0xFFFF) << 16);
    }

    public boolean isEnabled() {
        // Any nonzero value in data slot 4 counts as enabled.
        return this.data.get(4) != 0;
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    // ================================================================
    // 服务端逻辑
    // ================================================================

    /** 切换开关。 */
    public void toggleEnabled() {
        // The lambda runs only when the access carries a level and position, as on the server, and
        // only acts when a RiftAnchorBlockEntity sits at that position.
        this.access.execute((level, pos) -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof RiftAnchorBlockEntity rab) {
                rab.toggleEnabled();
            }
        });
    }
}
