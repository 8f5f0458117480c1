package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnvironmentSimulatorBlockEntity;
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

/**
 * Player-inventory-only menu with 36 slots plus 7 synced ints describing the environment
 * simulator, and the biome id that was selected when it opened.
 */
public class EnvironmentSimulatorMenu extends AbstractContainerMenu {

    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    // Mirrored in EnvironmentSimulatorScreen (INV_X, INV_Y)
    public static final int PLAYER_INV_X = 69, PLAYER_INV_Y = 154;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final String selectedBiomeId;

    public EnvironmentSimulatorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The opener writes the selected biome id. The 7 values start
        // at zero and are filled by sync, and with NULL access the action methods do nothing here.
        this(containerId, playerInventory, new SimpleContainerData(7), ContainerLevelAccess.NULL,
                extraData.readUtf());
    }

    public EnvironmentSimulatorMenu(int containerId, Inventory playerInventory, ContainerData data,
                                    ContainerLevelAccess access, String selectedBiomeId) {
        super(ModMenuTypes.ENVIRONMENT_SIMULATOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.selectedBiomeId = selectedBiomeId;

        // Data layout: 0-1 energy, 2-3 max energy, 4 enabled, 5 range radius, 6 teleport block
        // switch.
        checkContainerDataCount(data, 7);
        addDataSlots(data);

        // Slots 0-26 map to inventory indices 9-35 (main grid). Slots 27-35 map to indices 0-8
        // (hotbar), 58 pixels below the first row.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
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
        // Remote machine menus skip the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.ENVIRONMENT_SIMULATOR.get());
    }

    public int getEnergy() {
        // ContainerData values sync as 16-bit shorts, so each int is split into a low half and a
        // high half.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isEnabled() {
        return data.get(4) != 0;
    }

    public int getRangeRadius() {
        return data.get(5);
    }

    public boolean isTeleportBlockSwitch() {
        return data.get(6) != 0;
    }

    /** The biome id selected when the menu opened. */
    public String getSelectedBiomeId() {
        return selectedBiomeId;
    }

    public void confirmBiome(String biomeId) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof EnvironmentSimulatorBlockEntity be) {
                be.setSelectedBiomeId(biomeId);
            }
        });
    }

    public void updateConfig(int rangeDelta, boolean toggleSwitch, boolean toggleTeleport) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof EnvironmentSimulatorBlockEntity be) {
                // The main switch goes first: switching off also turns the teleport switch off,
                // and the teleport switch can only be turned on while the machine is enabled.
                if (toggleSwitch) be.setEnabled(!be.isEnabled());
                if (toggleTeleport) be.setTeleportBlockSwitch(!be.isTeleportBlockSwitch());
                if (rangeDelta != 0) be.setRangeRadius(be.getRangeRadius() + rangeDelta);
            }
        });
    }
}
