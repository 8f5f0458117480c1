/*
 * Container menu for the cosmic smelter, used on both server and client. It exposes one input slot
 * and one result slot from item handlers, the player's 27 main inventory slots and 9 hotbar slots,
 * and four synced data values that pack the energy and the maximum energy. The client constructor
 * builds empty local handlers and reads the machine position from the opening buffer, so the
 * server must write that position when it opens the menu. Enchantment entries arrive separately
 * through updateSync and are only stored for the screen to read.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCosmicSmelterSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CosmicSmelterMenu extends AbstractContainerMenu {
    /**
     * The slot ranges are half-open and follow addSlot order: 0 to 1 are machine slots, 2 to 28
     * the player's main inventory and 29 to 37 the hotbar. quickMoveStack depends on this order.
     */
    public static final int CONTAINER_START = 0;
    public static final int CONTAINER_END = 2;
    public static final int PLAYER_INV_START = 2;
    public static final int PLAYER_INV_END = 29;
    public static final int HOTBAR_START = 29;
    public static final int HOTBAR_END = 38;

    public static final int SOURCE_X = 36;
    public static final int SOURCE_Y = 35;
    public static final int TARGET_X = 98;
    public static final int TARGET_Y = 35;

    public static final int PLAYER_INV_X = 7;
    public static final int PLAYER_INV_Y = 94;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> enchantments = new ArrayList<>();

    /**
     * On the client, the placeholder one-slot handlers and the four-entry data array are filled by
     * the usual container sync, and ContainerLevelAccess.NULL supplies no world position.
     */
    public CosmicSmelterMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new ItemStackHandler(1), new ItemStackHandler(1),
                new SimpleContainerData(4), ContainerLevelAccess.NULL,
                extraData.readBlockPos());
    }

    public CosmicSmelterMenu(int containerId, Inventory playerInventory,
                              ItemStackHandler sourceHandler, ItemStackHandler targetHandler,
                              ContainerData data, ContainerLevelAccess access,
                              BlockPos machinePos) {
        super(ModMenuTypes.COSMIC_SMELTER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Fails unless the data holds at least four values, then registers them for syncing;
        // indices 0 and 1 carry the energy and indices 2 and 3 the maximum.
        checkContainerDataCount(data, 4);
        addDataSlots(data);

        // 输入槽
        addSlot(new SlotItemHandler(sourceHandler, 0, SOURCE_X, SOURCE_Y));
        // 结果槽
        addSlot(new SlotItemHandler(targetHandler, 0, TARGET_X, TARGET_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 form the three main rows at 18-pixel spacing;
                // the hotbar, indices 0 to 8, sits 58 pixels below the first row, which leaves a
                // 4-pixel gap under the third.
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
            // Machine slots move into the player range with the reverse flag set, so the hotbar
            // end is tried first; player slots move into both machine slots. Returning EMPTY when
            // nothing moved, or when the count is unchanged, ends the shift-click loop.
            if (slotIndex < PLAYER_INV_START) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                if (!this.moveItemStackTo(rawStack, CONTAINER_START, CONTAINER_END, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }

        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open for menus that ModGameEvents reports as remote; otherwise the block
        // check through access applies.
        return ModGameEvents.isRemoteMachineMenu(this) || AbstractContainerMenu.stillValid(access, player, ModBlocks.COSMIC_SMELTER.get());
    }

    public int getEnergy() {
        // Rebuilds a 32-bit value from two 16-bit halves, low half first, and masking stops a
        // negative half from spilling into the other; for example, halves 0x86A0 and 0x0001 give
        // 0x186A0, which is 100000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    public void updateSync(ClientboundCosmicSmelterSyncPayload payload) {
        // Copies the payload's list into a new one that replaces the previous list;
        // getEnchantments returns this same list object.
        this.enchantments = new ArrayList<>(payload.enchantments());
    }

    public List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> getEnchantments() {
        return enchantments;
    }
}
