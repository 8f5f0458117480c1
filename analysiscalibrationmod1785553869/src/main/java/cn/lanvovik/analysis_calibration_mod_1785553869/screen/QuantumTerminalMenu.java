package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Menu of the quantum terminal: the list of named bindings, the terminal's energy and the player
 * inventory. The list arrives with the opening data and is replaced by each terminal sync.
 */
public class QuantumTerminalMenu extends AbstractContainerMenu {

    private final ContainerLevelAccess access;
    private final ContainerData data;
    /** The terminal's position on the server; null on the client, where the opener writes none. */
    @Nullable
    private final BlockPos terminalPos;
    private List<ModDataComponents.BoundBlockData> entries;

    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    public QuantumTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        // Client side: the opener writes only the binding list (writeBindings). The 4 energy
        // values start at zero and are filled by sync.
        this(containerId, playerInventory, new SimpleContainerData(4), ContainerLevelAccess.NULL,
                null, QuantumTerminalBlockEntity.readBindings(extraData));
    }

    public QuantumTerminalMenu(int containerId, Inventory playerInventory, ContainerData data,
                               ContainerLevelAccess access, @Nullable BlockPos terminalPos,
                               List<ModDataComponents.BoundBlockData> entries) {
        super(ModMenuTypes.QUANTUM_TERMINAL.get(), containerId);
        this.access = access;
        this.data = data;
        this.terminalPos = terminalPos;
        this.entries = entries;

        // 0-1 energy, 2-3 max energy.
        checkContainerDataCount(data, 4);
        addDataSlots(data);

        // Slots 0-26 map to inventory indices 9-35 (main grid), slots 27-35 to 0-8 (hotbar). The
        // screen draws the slot plate at (7, 112), below the binding list.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        8 + col * 18, 113 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 171));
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
                || stillValid(access, player, ModBlocks.QUANTUM_TERMINAL.get());
    }

    public int getEnergy() {
        // Each int travels as two 16-bit halves; the masks stop the low half sign-extending.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    @Nullable
    public BlockPos getTerminalPos() {
        return terminalPos;
    }

    public List<ModDataComponents.BoundBlockData> getEntries() {
        return entries;
    }

    public void updateEntries(List<ModDataComponents.BoundBlockData> entries) {
        // Copied so the menu holds its own list, not the payload's.
        this.entries = new ArrayList<>(entries);
    }
}
