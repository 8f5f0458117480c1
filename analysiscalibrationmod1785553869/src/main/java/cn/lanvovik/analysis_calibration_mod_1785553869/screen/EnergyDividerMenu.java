package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;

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
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Player-inventory-only menu with 36 slots plus 11 synced ints describing the energy divider.
 * The target list arrives separately through ClientboundEnergyDividerSyncPayload.
 */
public class EnergyDividerMenu extends AbstractContainerMenu {

    /**
     * These are menu slot indices: menu slots 0–26 map to inventory 9–35, and 27–35 to the hotbar
     * (inventory 0–8).
     */
    public static final int PLAYER_INV_START = 0, PLAYER_INV_END = 27;
    public static final int HOTBAR_START = 27, HOTBAR_END = 36;

    // Mirrored in EnergyDividerScreen (INV_X, INV_Y)
    public static final int PLAYER_INV_X = 69, PLAYER_INV_Y = 172;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private List<ClientboundEnergyDividerSyncPayload.TargetEntry> targets = new ArrayList<>();

    public EnergyDividerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The block pos must be the first thing the opener wrote to the
        // buffer. The 11 values start at zero and are filled in by sync, and with NULL access the
        // action methods do nothing here.
        this(containerId, playerInventory, new SimpleContainerData(11),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public EnergyDividerMenu(int containerId, Inventory playerInventory, ContainerData data,
                             ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.ENERGY_DIVIDER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Layout of the 11 values: 0–3 energy in four 16-bit words (lowest first), 4–7 max energy
        // likewise, 8 radius, 9 show range, 10 enabled.
        checkContainerDataCount(data, 11);
        addDataSlots(data);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Row 0, col 0 is inventory slot 9. Slots 0–8 are the hotbar, drawn below.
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
            // Shift-click only swaps between the main inventory and the hotbar, because the menu
            // has no machine slots.
            if (slotIndex < HOTBAR_START) {
                if (!moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false)) return ItemStack.EMPTY;
            } else {
                if (!moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // Nothing moved, so returning EMPTY stops the caller from repeating the transfer.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
            return quickMovedStack;
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus opened remotely skip the block and distance check.
        if (ModGameEvents.isRemoteMachineMenu(this)) return true;
        return stillValid(access, player, ModBlocks.ENERGY_DIVIDER.get());
    }

    /**
     * The stored energy is a long, sent as four 16-bit words with the lowest first. Each word is
     * masked before shifting so a sign-extended short cannot spill into the higher words.
     */
    public long getEnergy() { return readLong(0); }
    public long getMaxEnergy() { return readLong(4); }

    private long readLong(int start) {
        return (data.get(start) & 0xFFFFL)
                | ((data.get(start + 1) & 0xFFFFL) << 16)
                | ((data.get(start + 2) & 0xFFFFL) << 32)
                | ((data.get(start + 3) & 0xFFFFL) << 48);
    }

    public int getRangeRadius() { return data.get(8); }
    public boolean isShowRange() { return data.get(9) != 0; }
    public boolean isEnabled() { return data.get(10) != 0; }

    public BlockPos getMachinePos() { return machinePos; }

    public List<ClientboundEnergyDividerSyncPayload.TargetEntry> getTargets() { return targets; }

    public void updateTargets(List<ClientboundEnergyDividerSyncPayload.TargetEntry> entries) {
        // Copied so the menu holds its own list, not the payload's.
        this.targets = new ArrayList<>(entries);
    }

    /**
     * Applies a delta and toggles to the block entity. Toggles flip the current value, and the
     * block entity clamps the radius.
     */
    public void updateConfig(int rangeDelta, boolean toggleShowRange, boolean toggleEnabled) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof EnergyDividerBlockEntity be) {
                if (toggleShowRange) be.setShowRange(!be.isShowRange());
                if (toggleEnabled) be.setEnabled(!be.isEnabled());
                if (rangeDelta != 0) be.setRangeRadius(be.getRangeRadius() + rangeDelta);
            }
        });
    }

    /** Includes or excludes one target, given as BlockPos.asLong. */
    public void toggleTarget(long targetPos) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof EnergyDividerBlockEntity be) {
                be.toggleExcluded(BlockPos.of(targetPos));
            }
        });
    }
}
