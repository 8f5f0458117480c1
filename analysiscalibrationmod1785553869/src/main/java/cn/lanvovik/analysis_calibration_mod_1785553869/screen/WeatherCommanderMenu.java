package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.WeatherCommanderBlockEntity;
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
 * Player-inventory-only menu; the eight switches and buttons act on the block entity through
 * {@link #applyAction}.
 */
public class WeatherCommanderMenu extends AbstractContainerMenu {
    public static final int PLAYER_INV_START = 0, PLAYER_INV_END = 27;
    public static final int HOTBAR_START = 27, HOTBAR_END = 36;

    /** The screen draws the slot plate one pixel up and left of this, at (6, 123). */
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 124;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    public WeatherCommanderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: the block position is the only thing the opener writes. The 8 values are
        // filled by sync, and with NULL access applyAction does nothing here.
        this(containerId, playerInventory, new SimpleContainerData(8),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public WeatherCommanderMenu(int containerId, Inventory playerInventory, ContainerData data,
                                ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.WEATHER_COMMANDER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Layout of the 8 values: 0–1 energy low/high, 2–3 max energy low/high, 4 enabled, 5 time
        // lock, 6 weather lock, 7 thunder boost.
        checkContainerDataCount(data, 8);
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
                || stillValid(access, player, ModBlocks.WEATHER_COMMANDER.get());
    }

    /**
     * Each value travels as two 16-bit halves; the masks stop the low half sign-extending.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public boolean isEnabled() { return data.get(4) != 0; }
    public boolean isTimeLocked() { return data.get(5) != 0; }
    public boolean isWeatherLocked() { return data.get(6) != 0; }
    public boolean isThunderBoost() { return data.get(7) != 0; }

    public BlockPos getMachinePos() { return machinePos; }

    /**
     * Action numbers follow the screen's buttons: left column 0 master switch, 1 time lock, 2 time
     * acceleration, 3 weather lock; right column 4 sunny, 5 rain, 6 thunder, 7 thunder boost.
     * Other numbers do nothing.
     */
    public void applyAction(int action) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (!(blockEntity instanceof WeatherCommanderBlockEntity be)) return;
            switch (action) {
                case 0 -> be.toggleEnabled();
                case 1 -> be.toggleTimeLock();
                case 2 -> be.accelerateTime();
                case 3 -> be.toggleWeatherLock();
                case 4 -> be.setSunny();
                case 5 -> be.setRain();
                case 6 -> be.setThunder();
                case 7 -> be.toggleThunderBoost();
                default -> { }
            }
        });
    }
}
