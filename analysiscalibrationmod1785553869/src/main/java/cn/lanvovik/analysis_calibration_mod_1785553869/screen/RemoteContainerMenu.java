package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Proxy view onto any bound container that the quantum terminal, the wireless loudspeaker or
 * {@code /open} reach remotely: one slot per slot of the container's item handler, nine to a row,
 * then the player inventory below. Menu slots 0..n-1 are the container, then 27 main inventory
 * slots and 9 hotbar slots.
 */
public class RemoteContainerMenu extends AbstractContainerMenu {
    public static final int COLUMNS = 9;
    public static final int CONTAINER_X = 8, CONTAINER_Y = 18;
    /** Gap between the container grid and the player inventory, which holds the inventory label. */
    public static final int INVENTORY_GAP = 14;

    private final int containerSlots;

    /**
     * Client-side constructor: the opener writes only the container's slot count, so an empty
     * handler of that size mirrors the layout until the server syncs the contents.
     */
    public RemoteContainerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(extraData.readVarInt()));
    }

    public RemoteContainerMenu(int containerId, Inventory playerInventory, IItemHandler handler) {
        super(ModMenuTypes.REMOTE_CONTAINER.get(), containerId);
        this.containerSlots = handler.getSlots();

        for (int i = 0; i < containerSlots; i++) {
            addSlot(new SlotItemHandler(handler, i,
                    CONTAINER_X + (i % COLUMNS) * 18, CONTAINER_Y + (i / COLUMNS) * 18));
        }

        int invY = getPlayerInventoryY();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9–35 are the main rows; 0–8 are the hotbar, 58 pixels
                // lower.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, invY + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, invY + 58));
        }
    }

    public int getContainerSlots() {
        return containerSlots;
    }

    public int getContainerRows() {
        // Rounds up: 27 slots give 3 rows, 5 give 1.
        return (containerSlots + COLUMNS - 1) / COLUMNS;
    }

    /** Top of the player's main inventory rows, just below the container grid and the label gap. */
    public int getPlayerInventoryY() {
        return CONTAINER_Y + getContainerRows() * 18 + INVENTORY_GAP;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < containerSlots) {
                // Container slots empty into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, containerSlots, this.slots.size(), true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(rawStack, 0, containerSlots, false)) return ItemStack.EMPTY;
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
        // Only ever opened remotely, onto a container that may be in another dimension; there is
        // no block or distance to check.
        return ModGameEvents.isRemoteMachineMenu(this);
    }
}
