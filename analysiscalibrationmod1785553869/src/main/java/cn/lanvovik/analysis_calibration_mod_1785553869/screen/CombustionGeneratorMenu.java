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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot index ranges use an exclusive end: 0 is the fuel slot, 1–27 are the main inventory and
 * 28–36 are the hotbar. Quick-move depends on this order.
 */
public class CombustionGeneratorMenu extends AbstractContainerMenu {
    public static final int FUEL_SLOT_INDEX = 0;
    public static final int PLAYER_INV_START = 1;
    public static final int PLAYER_INV_END = 28;
    public static final int HOTBAR_START = 28;
    public static final int HOTBAR_END = 37;

    // Under the flame that CombustionGeneratorScreen draws at (63, 28), as in a furnace.
    public static final int FUEL_X = 62;
    public static final int FUEL_Y = 43;

    // CombustionGeneratorScreen draws the player area one pixel out from here.
    public static final int PLAYER_INV_X = 7;
    public static final int PLAYER_INV_Y = 68;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    /**
     * Client-side constructor. It uses an empty handler and blank data that the server fills in
     * through sync; the block position is read as the opener wrote it.
     */
    public CombustionGeneratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(1), new SimpleContainerData(6),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public CombustionGeneratorMenu(int containerId, Inventory playerInventory, ItemStackHandler fuelHandler,
                                   ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.COMBUSTION_GENERATOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Data layout: 0-1 energy, 2-3 max energy, 4 burn ticks left, 5 burn ticks of the current
        // fuel item.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        // 燃料槽
        addSlot(new SlotItemHandler(fuelHandler, 0, FUEL_X, FUEL_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 are the main rows. The hotbar (0–8) sits 58 pixels
                // below, which is three rows plus a 4-pixel gap.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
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
            if (slotIndex < PLAYER_INV_START) {
                // The fuel slot empties into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                // The fuel slot takes only items with a furnace burn time.
                if (!this.moveItemStackTo(rawStack, FUEL_SLOT_INDEX, FUEL_SLOT_INDEX + 1, false)) return ItemStack.EMPTY;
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
        return ModGameEvents.isRemoteMachineMenu(this) || AbstractContainerMenu.stillValid(access, player, ModBlocks.COMBUSTION_GENERATOR.get());
    }

    public int getEnergy() {
        // Data values sync as 16-bit shorts, so energy is split into low and high halves.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public int getBurnTimeRemaining() {
        return data.get(4);
    }

    public int getBurnTimeTotal() {
        return data.get(5);
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }
}
