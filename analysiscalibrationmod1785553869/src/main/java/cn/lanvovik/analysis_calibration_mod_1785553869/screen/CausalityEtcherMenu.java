/*
 * Container menu for the etcher, holding two separate channels of machine state. Ten integer data
 * slots arrive through the standard container-data sync. The grid, stock counts and fragment list
 * arrive only through updateSync from a sync payload. Action methods forward player input to the
 * block entity at the access position, which only does anything when the menu was built with a
 * real level access, that is on the server. stillValid keeps menus registered as remote open
 * without the usual block-and-distance check.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCausalityEtcherSyncPayload;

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
import net.minecraft.world.level.block.entity.BlockEntity;

public class CausalityEtcherMenu extends AbstractContainerMenu {
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    // 同步的网格和碎片数据
    private byte[] grid = new byte[200];
    private int normalCount = 0;
    private int advancedCount = 0;
    private int ultimateCount = 0;
    private List<Byte> fragments = new ArrayList<>();

    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    /**
     * Client-side constructor: an empty 10-slot data holder that the server's sync fills in, a
     * NULL access that makes every action method a no-op, and a block position read from the open
     * buffer.
     */
    public CausalityEtcherMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new SimpleContainerData(10), ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public CausalityEtcherMenu(int containerId, Inventory playerInventory, ContainerData data,
            ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.CAUSALITY_ETCHER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Throws if the supplied data has fewer than 10 slots, since the getters read indices
        // 0..9.
        checkContainerDataCount(data, 10);

        // Container data values are synced as 16-bit shorts, which is why the 32-bit energy values
        // are split across pairs of slots.
        this.addDataSlots(data);
        // 注意：没有方块物品格。
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            // 在玩家背包与快捷栏之间移动
            if (slotIndex < PLAYER_INV_END) {
                if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false))
                    return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false))
                    return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty())
                slot.set(ItemStack.EMPTY);
            else
                slot.setChanged();
            // If nothing moved, EMPTY is returned so that the repeated shift-click transfer stops.
            if (rawStack.getCount() == quickMovedStack.getCount())
                return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // 远程机器 GUI 不依赖方块在原位即保持有效，走独立放行集合。
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.CAUSALITY_ETCHER.get());
    }

    // Getters
    public int getEnergy() {
        // Recombines the low and high 16-bit halves. The masks undo sign extension of synced
        // shorts; for example, 70000 arrives as 0x1170 and 1, giving 4464 | 1 << 16 = 70000.
        return data.get(0) & 0xFFFF | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return data.get(2) & 0xFFFF | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isRunning() {
        // Slots 4..7 are flags, where any nonzero value counts as true.
        return data.get(4) != 0;
    }

    public boolean isPaused() {
        return data.get(5) != 0;
    }

    public boolean isGameOver() {
        return data.get(6) != 0;
    }

    public boolean isTargetEnabled() {
        return data.get(7) != 0;
    }

    public int getTargetLevel() {
        return data.get(8);
    }

    public int getTargetShape() {
        return data.get(9);
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    /** 客户端接收服务端同步包后更新网格和碎片数据。 */
    public void updateSync(ClientboundCausalityEtcherSyncPayload payload) {
        this.grid = payload.grid();
        this.normalCount = payload.normalCount();
        this.advancedCount = payload.advancedCount();
        this.ultimateCount = payload.ultimateCount();
        this.fragments = payload.fragments();
    }

    public byte[] getGrid() { return grid; }
    public int getNormalCount() { return normalCount; }
    public int getAdvancedCount() { return advancedCount; }
    public int getUltimateCount() { return ultimateCount; }
    public List<Byte> getFragments() { return fragments; }

    // Actions
    public void startGame() {
        // On the client the NULL access skips the lambda. On the server it runs only if the
        // position still holds an etcher block entity.
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) {
                be.startGame();
            }
        });
    }

    public void togglePause() {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) {
                be.togglePause();
            }
        });
    }

    public void resetGame() {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) {
                be.resetGame();
            }
        });
    }

    // ── 游戏操作：转发给机器的 BlockEntity。

    public void moveLeft() {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) be.moveLeft();
        });
    }

    public void moveRight() {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) be.moveRight();
        });
    }

    public void rotate() {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) be.rotate();
        });
    }

    public void setAccelerate(boolean accel) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) be.setAccelerate(accel);
        });
    }

    public void setTarget(boolean enabled, int level, int shape) {
        // The lambda parameter is named lvl so that it does not clash with the int level argument
        // forwarded to setTarget.
        access.execute((lvl, pos) -> {
            BlockEntity blockEntity = lvl.getBlockEntity(pos);
            if (blockEntity instanceof CausalityEtcherBlockEntity be) be.setTarget(enabled, level, shape);
        });
    }

    /** 服务器侧：为玩家打开机器的物品栏界面。 */
    public void openInventory(Player player) {
        access.execute((lvl, pos) -> {
            BlockEntity blockEntity = lvl.getBlockEntity(pos);
            // The inventory opens only for a ServerPlayer, so a call with a client-side player
            // does nothing.
            if (blockEntity instanceof CausalityEtcherBlockEntity be && player instanceof ServerPlayer sp) {
                be.openInventory(sp);
            }
        });
    }
}
