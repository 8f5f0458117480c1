package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu for the annihilation imbuement machine. Slot indices: 0 to 7 are the upper potions (players),
 * 8 to 15 the lower potions (mobs), 16 the entanglement card, 17 to 43 the main inventory and 44
 * to 52 the hotbar. Each *_END constant is exclusive.
 */
public class AnnihilationImbuementMenu extends AbstractContainerMenu {

    public static final int UPPER_START = 0;
    public static final int LOWER_START = 8;
    public static final int CARD_SLOT_INDEX = 16;
    public static final int PLAYER_INV_START = 17;
    public static final int PLAYER_INV_END = 44;
    public static final int HOTBAR_START = 44;
    public static final int HOTBAR_END = 53;

    // Mirrored in AnnihilationImbuementScreen: two 4×2 potion grids, the card slot and the
    // 9×4 player area drawn at (7, 174).
    public static final int UPPER_SLOT_X = 28;
    public static final int UPPER_SLOT_Y = 18;
    public static final int LOWER_SLOT_X = 28;
    public static final int LOWER_SLOT_Y = 92;
    public static final int CARD_SLOT_X = 132;
    public static final int CARD_SLOT_Y = 46;
    public static final int PLAYER_INV_Y = 175;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    public AnnihilationImbuementMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The handlers and the 10 values are placeholders filled by sync,
        // and with NULL access updateConfig does nothing here.
        this(containerId, playerInventory,
                new ItemStackHandler(AnnihilationImbuementBlockEntity.SLOT_COUNT),
                new ItemStackHandler(AnnihilationImbuementBlockEntity.SLOT_COUNT),
                new ItemStackHandler(1), new SimpleContainerData(10), ContainerLevelAccess.NULL);
        // The opener writes the block position first; this side needs nothing from it.
        extraData.readBlockPos();
    }

    public AnnihilationImbuementMenu(int containerId, Inventory playerInventory,
                                     ItemStackHandler upperHandler, ItemStackHandler lowerHandler,
                                     ItemStackHandler entanglementHandler,
                                     ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.ANNIHILATION_IMBUEMENT.get(), containerId);
        this.data = data;
        this.access = access;

        // Data layout: 0-1 energy, 2-3 max energy, 4 upper enabled, 5 upper range, 6 upper show
        // range, 7 lower enabled, 8 lower range, 9 lower show range.
        checkContainerDataCount(data, 10);
        addDataSlots(data);

        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                addSlot(new SlotItemHandler(upperHandler, row * 4 + col,
                        UPPER_SLOT_X + col * 18, UPPER_SLOT_Y + row * 18));
            }
        }
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                addSlot(new SlotItemHandler(lowerHandler, row * 4 + col,
                        LOWER_SLOT_X + col * 18, LOWER_SLOT_Y + row * 18));
            }
        }
        addSlot(new SlotItemHandler(entanglementHandler, 0, CARD_SLOT_X, CARD_SLOT_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory uses indices 9 to 35; the hotbar sits 58 pixels below the first
                // row.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_Y + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < PLAYER_INV_START) {
                // Machine slots empty into the whole player range, filling from the end.
                if (!moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex < HOTBAR_END) {
                // Player slots feed the machine in slot order: potions fill the upper grid first,
                // then the lower one, and the card goes to its own slot. Each handler's
                // isItemValid decides what it takes.
                if (!moveItemStackTo(rawStack, UPPER_START, PLAYER_INV_START, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing moved. Returning EMPTY stops the repeated
            // shift-click transfer.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Remote machine menus skip the block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.ANNIHILATION_IMBUEMENT.get());
    }

    // Energy values are split across two 16-bit data slots (low, high).
    public int getEnergy() {
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isUpperEnabled() { return data.get(4) != 0; }
    public int getUpperRange() { return data.get(5); }
    public boolean isUpperShowRange() { return data.get(6) != 0; }
    public boolean isLowerEnabled() { return data.get(7) != 0; }
    public int getLowerRange() { return data.get(8); }
    public boolean isLowerShowRange() { return data.get(9) != 0; }

    public void updateConfig(int upperRangeDelta, boolean toggleUpperEnabled, boolean toggleUpperShowRange,
                             int lowerRangeDelta, boolean toggleLowerEnabled, boolean toggleLowerShowRange) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof AnnihilationImbuementBlockEntity be) {
                // Toggles flip the current value; the range setters clamp the sum.
                if (toggleUpperEnabled) be.setUpperEnabled(!be.isUpperEnabled());
                if (toggleUpperShowRange) be.setUpperShowRange(!be.isUpperShowRange());
                if (upperRangeDelta != 0) be.setUpperRange(be.getUpperRange() + upperRangeDelta);
                if (toggleLowerEnabled) be.setLowerEnabled(!be.isLowerEnabled());
                if (toggleLowerShowRange) be.setLowerShowRange(!be.isLowerShowRange());
                if (lowerRangeDelta != 0) be.setLowerRange(be.getLowerRange() + lowerRangeDelta);
            }
        });
    }
}
