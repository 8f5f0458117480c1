/*
 * Container menu for the status recorder that holds only the player's 36 inventory slots plus nine
 * synced ints. The four-argument constructor takes live data and a level access. The
 * three-argument one ignores its buffer and uses a blank nine-int store with
 * ContainerLevelAccess.NULL, so its getters read whatever the data slots sync. Energy, capacity
 * and the two stored values each span two 16-bit slots that the getters join; slot 4 is the
 * enabled flag. isFor and updateConfig act through the level access on the block entity at its
 * position.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StatusRecorderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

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

public class StatusRecorderMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final ContainerData data;
    private final Player player;

    /**
     * 0–26 are the main inventory (inventory indices 9–35) and 27–35 the hotbar (0–8); each END
     * bound is exclusive, as moveItemStackTo expects.
     */
    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    public StatusRecorderMenu(int containerId, Inventory playerInventory,
                              FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new SimpleContainerData(9), ContainerLevelAccess.NULL);
    }

    public StatusRecorderMenu(int containerId, Inventory playerInventory,
                              ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.STATUS_RECORDER.get(), containerId);
        this.access = access;
        this.data = data;
        this.player = playerInventory.player;

        // Throws if data holds fewer than nine values.
        checkContainerDataCount(data, 9);
        addDataSlots(data);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // For example, row 2, col 8 is inventory index 35, drawn at (152, 120).
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();

            // A shift-click sends main-inventory stacks to the hotbar and hotbar stacks to the
            // main inventory.
            if (slotIndex < PLAYER_INV_END) {
                if (!this.moveItemStackTo(rawStack,
                        HOTBAR_START, HOTBAR_END, false)) {
                    return ItemStack.EMPTY;
                }
            } else {
                if (!this.moveItemStackTo(rawStack,
                        PLAYER_INV_START, PLAYER_INV_END, false)) {
                    return ItemStack.EMPTY;
                }
            }

            // An emptied slot is set to EMPTY; a partly moved stack marks the slot changed so the
            // remainder syncs.
            if (rawStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }

            // An unchanged count means nothing moved, and returning EMPTY ends the shift-click
            // repeat loop.
            if (rawStack.getCount() == quickMovedStack.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // 远程控制附着的方块无限有效, 玩家走多远 GUI 都不会被服务端拒绝
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.STATUS_RECORDER.get());
    }

    public int getEnergy() {
        // Masking keeps each half unsigned before the join: low 0x86A0 and high 0x0001 give
        // 0x186A0, which is 100000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isEnabled() {
        return data.get(4) != 0;
    }

    public int getStoredHp() {
        return (data.get(5) & 0xFFFF) | ((data.get(6) & 0xFFFF) << 16);
    }

    public int getStoredFl() {
        return (data.get(7) & 0xFFFF) | ((data.get(8) & 0xFFFF) << 16);
    }

    /** 判断此菜单是否对应给定的方块实体 */
    public boolean isFor(StatusRecorderBlockEntity be) {
        // With ContainerLevelAccess.NULL the default false is returned.
        return access.evaluate((level, pos) -> level.getBlockEntity(pos) == be, false);
    }

    public void updateConfig(int hpToSave, int flToSave, boolean toggleEnabled) {
        // On ContainerLevelAccess.NULL this body never runs, so the call does nothing there.
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof StatusRecorderBlockEntity be) {
                // 先切换启用开关, 再按需保存两行数值 (传 0 跳过)
                if (toggleEnabled) {
                    be.setEnabled(!be.isEnabled());
                }
                // A value of 0 or less skips the save, and the save runs only when the player is a
                // ServerPlayer.
                if (hpToSave > 0 && player instanceof ServerPlayer sp) {
                    be.saveHp(sp, hpToSave);
                }
                if (flToSave > 0 && player instanceof ServerPlayer sp) {
                    be.saveFl(sp, flToSave);
                }
            }
        });
    }
}
