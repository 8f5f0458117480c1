package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundConstructionReversalActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Slot indices: 0 is the input, 1 the output, 2 and 3 the speed and energy upgrades, 4 to 30 the
 * main inventory and 31 to 39 the hotbar. Each *_END is exclusive.
 */
public class ConstructionReversalMachineMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int OUTPUT_SLOT_INDEX = 1;
    public static final int SPEED_UPGRADE_SLOT = 2;
    public static final int ENERGY_UPGRADE_SLOT = 3;
    public static final int PLAYER_INV_START = 4;
    public static final int PLAYER_INV_END = 31;
    public static final int HOTBAR_START = 31;
    public static final int HOTBAR_END = 40;

    // Input left of the progress arrow (60, 36), output right of it and above the two buttons at
    // (89, 49) and (89, 69).
    public static final int INPUT_SLOT_X = 36;
    public static final int INPUT_SLOT_Y = 28;
    public static final int OUTPUT_SLOT_X = 88;
    public static final int OUTPUT_SLOT_Y = 28;
    public static final int PLAYER_INV_X = 7;
    public static final int PLAYER_INV_Y = 88;

    // Upgrade slots on right side (the screen's tooltips sit at 184,18 and 184,44)
    public static final int UPGRADE_X = 184;
    public static final int UPGRADE_SPEED_Y = 18;
    public static final int UPGRADE_ENERGY_Y = 44;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private List<ItemStack> products = List.of();
    private int selectedIndex = 0;

    public ConstructionReversalMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The handlers and the 7 values are placeholders filled by sync;
        // the block position must be the first thing the opener wrote.
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1),
                new ItemStackHandler(2), new SimpleContainerData(7),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public ConstructionReversalMachineMenu(int containerId, Inventory playerInventory,
                                           ItemStackHandler inputHandler, ItemStackHandler outputHandler,
                                           ItemStackHandler upgradeHandler, ContainerData data,
                                           ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.CONSTRUCTION_REVERSAL_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Data layout: 0-1 energy, 2-3 max energy, 4 progress, 5 process ticks, 6 crafting flag.
        checkContainerDataCount(data, 7);
        addDataSlots(data);

        addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.SPEED_SLOT, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.ENERGY_SLOT, UPGRADE_X, UPGRADE_ENERGY_Y));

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
                // Machine and upgrade slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else {
                // The output slot refuses insertion, so player items only go to the input.
                if (!this.moveItemStackTo(rawStack, INPUT_SLOT_INDEX, INPUT_SLOT_INDEX + 1, false)) return ItemStack.EMPTY;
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
                || stillValid(access, player, ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get());
    }

    // Data values sync as 16-bit shorts, so energy is split into low and high halves.
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }

    /** Progress as a fraction from 0 to 1; a duration of 0 reads as no progress. */
    public float getProgressPercent() {
        int max = data.get(5);
        return max > 0 ? (float) data.get(4) / max : 0f;
    }

    public boolean isCrafting() { return data.get(6) != 0; }

    public BlockPos getMachinePos() { return machinePos; }

    public List<ItemStack> getProducts() { return products; }

    public int getSelectedIndex() { return selectedIndex; }

    public void updateProducts(List<ItemStack> products, int selectedIndex, boolean crafting) {
        // The list is copied so the menu holds its own. The crafting flag also arrives through
        // data slot 6, which isCrafting reads.
        this.products = new ArrayList<>(products);
        this.selectedIndex = selectedIndex;
    }

    public void applyAction(ServerPlayer player, ServerboundConstructionReversalActionPayload payload) {
        // Action 0 switches to the next candidate product, action 1 starts crafting it; other
        // values do nothing.
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof ConstructionReversalMachineBlockEntity be) {
                switch (payload.action()) {
                    case 0 -> be.switchProduct();
                    case 1 -> be.confirmCraft();
                    default -> {}
                }
            }
        });
    }
}
