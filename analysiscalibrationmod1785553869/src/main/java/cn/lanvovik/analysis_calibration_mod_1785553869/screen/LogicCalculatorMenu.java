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
 * Menu for the logic calculator. Slot 0 is the operation prime output, 1–27 the main inventory
 * and 28–36 the hotbar (each *_END exclusive). The maze itself is not part of the menu: it travels
 * in ClientboundLogicCalculatorMaze/WalkPayload to LogicCalculatorScreen, and the edits go back
 * through the logic calculator payloads, which find the machine through getMachinePos.
 */
public class LogicCalculatorMenu extends AbstractContainerMenu {
    public static final int OUTPUT_SLOT_INDEX = 0;
    public static final int PLAYER_INV_START = 1;
    public static final int PLAYER_INV_END = 28;
    public static final int HOTBAR_START = 28;
    public static final int HOTBAR_END = 37;

    // Mirrored in LogicCalculatorScreen: the output slot sits under the button column right of
    // the maze, the player area below the maze.
    public static final int OUTPUT_SLOT_X = 192;
    public static final int OUTPUT_SLOT_Y = 110;
    public static final int PLAYER_INV_X = 36;
    public static final int PLAYER_INV_Y = 178;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    public LogicCalculatorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The handler and the 7 values are placeholders filled by sync;
        // the block position must be the first thing the opener wrote.
        this(containerId, playerInventory, new ItemStackHandler(1), new SimpleContainerData(7),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public LogicCalculatorMenu(int containerId, Inventory playerInventory, ItemStackHandler outputHandler,
                               ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.LOGIC_CALCULATOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Data layout: 0-1 energy, 2-3 max energy, 4 solving, 5 centre has a wall, 6 paused.
        checkContainerDataCount(data, 7);
        addDataSlots(data);

        addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 are the main rows; the hotbar (0–8) sits 58 pixels
                // below.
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
                // The output empties into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (slotIndex < HOTBAR_START) {
                // The output slot takes only operation primes, so player items just swap between
                // the main grid and the hotbar.
                if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            // Returning EMPTY when nothing moved ends the shift-click repeat loop.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus opened remotely skip the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.LOGIC_CALCULATOR.get());
    }

    // Each data slot carries 16 bits, so energy is split into low and high halves.
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public boolean isSolving() { return data.get(4) != 0; }
    public boolean isCenterValid() { return data.get(5) != 0; }
    public boolean isPaused() { return data.get(6) != 0; }

    public BlockPos getMachinePos() { return machinePos; }
}
