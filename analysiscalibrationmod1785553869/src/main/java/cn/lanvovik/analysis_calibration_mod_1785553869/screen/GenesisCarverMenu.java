package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GenesisCarverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import java.util.List;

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
 * Player-inventory-only menu with 36 slots plus 5 synced ints describing the genesis carver, and
 * the entity, crop and ore ids that were selected when it opened.
 */
public class GenesisCarverMenu extends AbstractContainerMenu {

    private static final int PLAYER_INV_START = 0;
    private static final int PLAYER_INV_END = 27;
    private static final int HOTBAR_START = 27;
    private static final int HOTBAR_END = 36;

    // Mirrored in GenesisCarverScreen (INV_X, INV_Y)
    public static final int PLAYER_INV_X = 69, PLAYER_INV_Y = 154;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final List<String> entityIds;
    private final List<String> cropIds;
    private final List<String> oreIds;

    public GenesisCarverMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. The three id lists are read in the order the opener wrote them:
        // entities, crops, ores. The 5 values are filled by sync, and with NULL access the action
        // methods do nothing here.
        this(containerId, playerInventory, new SimpleContainerData(5), ContainerLevelAccess.NULL,
                extraData.readList(FriendlyByteBuf::readUtf),
                extraData.readList(FriendlyByteBuf::readUtf),
                extraData.readList(FriendlyByteBuf::readUtf));
    }

    public GenesisCarverMenu(int containerId, Inventory playerInventory, ContainerData data,
                             ContainerLevelAccess access, List<String> entityIds,
                             List<String> cropIds, List<String> oreIds) {
        super(ModMenuTypes.GENESIS_CARVER.get(), containerId);
        this.data = data;
        this.access = access;
        this.entityIds = entityIds;
        this.cropIds = cropIds;
        this.oreIds = oreIds;

        // Data layout: 0-1 energy, 2-3 max energy, 4 enabled.
        checkContainerDataCount(data, 5);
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
                || stillValid(access, player, ModBlocks.GENESIS_CARVER.get());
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

    /** Ids selected when the menu opened; the screen keeps its own copies from then on. */
    public List<String> getEntityIds() { return entityIds; }
    public List<String> getCropIds() { return cropIds; }
    public List<String> getOreIds() { return oreIds; }

    public void updateConfig(boolean toggleEnabled) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof GenesisCarverBlockEntity be && toggleEnabled) {
                be.setEnabled(!be.isEnabled());
            }
        });
    }

    /** Category 0 is entities, 1 crops, 2 ores; the block entity validates the id. */
    public void updateSelection(int category, String id, boolean select) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof GenesisCarverBlockEntity be) {
                be.updateSelection(category, id, select);
            }
        });
    }
}
