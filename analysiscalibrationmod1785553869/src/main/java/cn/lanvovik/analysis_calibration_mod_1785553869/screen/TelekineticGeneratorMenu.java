package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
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

/**
 * Player-inventory-only menu that shows the generator's stored energy; generation itself is
 * driven by players aiming at the block, not by this menu.
 */
public class TelekineticGeneratorMenu extends AbstractContainerMenu {
    public static final int PLAYER_INV_START = 0, PLAYER_INV_END = 27;
    public static final int HOTBAR_START = 27, HOTBAR_END = 36;

    /** The screen draws the slot plate one pixel up and left of this, at (6, 67). */
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 68;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    public TelekineticGeneratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: the opener writes only the block position. The 4 energy values are filled
        // by sync.
        this(containerId, playerInventory, new SimpleContainerData(4),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public TelekineticGeneratorMenu(int containerId, Inventory playerInventory, ContainerData data,
                                    ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.TELEKINETIC_GENERATOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // 0–1 energy low/high, 2–3 max energy low/high.
        checkContainerDataCount(data, 4);
        addDataSlots(data);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 are the main rows; 0–8 are the hotbar, 58 pixels lower.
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
            // No machine slots: shift-click swaps between the main inventory and the hotbar.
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
        // A menu opened remotely skips the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.TELEKINETIC_GENERATOR.get());
    }

    /**
     * Each value travels as two 16-bit halves; the masks stop the low half sign-extending. The
     * capacity of 2,100,000,000 arrives as 0x7D2B7500 and fits an int.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }

    public BlockPos getMachinePos() { return machinePos; }
}
