// Stand-in for Minecraft's AbstractContainerMenu: slots, data slots and the carried stack of an open menu;
// takes PICKUP and QUICK_MOVE clicks, merges stacks like the game, and sends changes to a synchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    private int stateId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected static void checkContainerSize(Container container, int min) {
        if (container.getContainerSize() < min) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + min);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int min) {
        if (data.getCount() < min) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + min);
        }
    }

    // True while the block at the menu's position is still this block and the player can reach it (4 blocks extra).
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> items = NonNullList.create();
        for (Slot s : slots) {
            items.add(s.getItem());
        }
        return items;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public int getStateId() {
        return stateId;
    }

    // ---- synchronisation ----

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    public void sendAllDataToRemote() {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            ItemStack s = slots.get(i).getItem().copy();
            lastSlots.set(i, s);
            items.add(s.copy());
        }
        lastCarried = carried.copy();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = dataSlots.get(i).get();
            dataSlots.get(i).checkAndClearUpdateFlag();
        }
        if (synchronizer != null) {
            synchronizer.sendInitialData(this, items, lastCarried.copy(), data);
        }
    }

    // Sends each slot, the carried stack and each data value that changed since the last call.
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copy = now.copy();
                lastSlots.set(i, copy);
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, copy.copy());
                }
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, lastCarried.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot d = dataSlots.get(i);
            if (d.checkAndClearUpdateFlag() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, d.get());
            }
        }
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }

    /**
     * Items beyond the slot count are skipped here, while the game's loop sets a slot for every
     * item it receives.
     */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            getSlot(i).set(items.get(i));
        }
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    // ---- clicks ----

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        doClick(slotId, button, clickType, player);
    }

    private void doClick(int slotId, int button, ClickType clickType, Player player) {
        // Only PICKUP and QUICK_MOVE do anything here, and any button but 0 counts as a right
        // click; the game also handles SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL, and takes
        // only buttons 0 and 1 for PICKUP and QUICK_MOVE.
        if (clickType == ClickType.PICKUP) {
            pickup(slotId, button, player);
        } else if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    // Left click (button 0) moves whole stacks, right click (button 1) halves or single items.
    private void pickup(int slotId, int button, Player player) {
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            if (!carried.isEmpty()) {
                ItemStack dropped = button == 0 ? carried : carried.split(1);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
                player.drop(dropped, true);
            }
            return;
        }
        if (slotId < 0) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(s -> {
                    carried = s;
                    slot.onTake(player, s);
                });
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.setByPlayer(carried);
                    carried = old;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                taken.ifPresent(s -> {
                    carried.grow(s.getCount());
                    slot.onTake(player, s);
                });
            }
        }
        slot.setChanged();
    }

    // Moves the stack into slots [start, end): first onto equal stacks, then into the first empty slot that accepts it.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there)) {
                    continue;
                }
                int max = slot.getMaxStackSize(there);
                int total = there.getCount() + stack.getCount();
                if (total <= max) {
                    stack.setCount(0);
                    there.setCount(total);
                    slot.setChanged();
                    moved = true;
                } else if (there.getCount() < max) {
                    stack.shrink(max - there.getCount());
                    there.setCount(max);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int k = 0; k < end - start; k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // Called when the menu closes: the carried stack goes back to the player (or is dropped).
    public void removed(Player player) {
        // Runs for any player and tries add, then drop; the game acts only for server players,
        // drops the stack when the player is dead or disconnected, and otherwise places it back in
        // the inventory.
        if (!carried.isEmpty()) {
            ItemStack stack = carried;
            carried = ItemStack.EMPTY;
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
    }

}
