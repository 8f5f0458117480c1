package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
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

public class VoidEnergyAcceleratorMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final ContainerData data;

    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    public VoidEnergyAcceleratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client side: the opener writes no extra data. The 7 values start at zero and are filled
        // by sync, and with NULL access updateConfig does nothing here.
        this(containerId, playerInventory, new SimpleContainerData(7), ContainerLevelAccess.NULL);
    }

    public VoidEnergyAcceleratorMenu(int containerId, Inventory playerInventory,
                          ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.VOID_ENERGY_ACCELERATOR.get(), containerId);
        this.access = access;
        this.data = data;

        // Data layout: 0-1 energy, 2-3 max energy, 4 enabled, 5-6 multiplier percent.
        checkContainerDataCount(data, 7);
        addDataSlots(data);

        // Slots 0-26 map to inventory indices 9-35 (main grid), slots 27-35 to 0-8 (hotbar). The
        // screen draws the slot plate at (7, 83).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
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

            // With no machine slots, shift-click only swaps between the main grid and the hotbar.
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

            // Returning EMPTY when nothing moved stops the repeated shift-click transfer loop.
            if (rawStack.getCount() == quickMovedStack.getCount()) {
                return ItemStack.EMPTY;
            }

            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu opened remotely skips the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.VOID_ENERGY_ACCELERATOR.get());
    }

    public int getEnergy() {
        // Each int travels as two 16-bit halves; the masks stop the low half sign-extending.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isEnabled() {
        return data.get(4) != 0;
    }

    public int getMultiplierPercent() {
        // Up to 1,024,000, so the percentage needs both 16-bit halves as well.
        return (data.get(5) & 0xFFFF) | ((data.get(6) & 0xFFFF) << 16);
    }

    /**
     * Both values are absolute: the screen sends the switch state and percentage it wants, and
     * the block entity clamps the percentage.
     */
    public void updateConfig(boolean enabled, int multiplierPercent) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof VoidEnergyAcceleratorBlockEntity be) {
                be.setEnabled(enabled);
                be.setMultiplierPercent(multiplierPercent);
            }
        });
    }
}
