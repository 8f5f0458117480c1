/*
 * Backs the machine's container screen with one input slot, one output slot, the player's 36
 * inventory slots and seven synced integers. The client constructor builds empty one-slot
 * handlers, fresh data and `ContainerLevelAccess.NULL`; the other constructor takes the real ones.
 * The synced integers hold energy, mode, progress and maximum progress, and the getters decode
 * them. `setMode`, `applyTwist` and `resetTwist` forward to the block entity through `access`, so
 * they do nothing with the NULL access the client uses. Data index 4 holds the mode ordinal, and
 * it also decides whether the output slot works.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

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

public class PropertyUsurperMenu extends AbstractContainerMenu {

    /**
     * Slot layout is 0 input, 1 output, 2–28 main inventory (27 slots), 29–37 hotbar. The END
     * values are exclusive bounds, which is what `moveItemStackTo` expects.
     */
    public static final int INPUT_SLOT_INDEX = 0;
    public static final int OUTPUT_SLOT_INDEX = 1;
    public static final int PLAYER_INV_START = 2;
    public static final int PLAYER_INV_END = 29;
    public static final int HOTBAR_START = 29;
    public static final int HOTBAR_END = 38;

    /**
     * These positions must match the matching constants in the screen, which draws the slot frames
     * separately.
     */
    public static final int INPUT_SLOT_X = 44;
    public static final int INPUT_SLOT_Y = 36;
    public static final int OUTPUT_SLOT_X = 124;
    public static final int OUTPUT_SLOT_Y = 36;
    public static final int PLAYER_INV_Y = 160;

    private final ContainerData data;
    private final ContainerLevelAccess access;

    /**
     * Client-side constructor; `extraData` is not read. The data size of 7 must satisfy the
     * `checkContainerDataCount` call below.
     */
    public PropertyUsurperMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1), new SimpleContainerData(7), ContainerLevelAccess.NULL);
    }

    public PropertyUsurperMenu(int containerId, Inventory playerInventory,
                               ItemStackHandler inputHandler, ItemStackHandler outputHandler,
                               ContainerData data, ContainerLevelAccess access) {
        super(ModMenuTypes.PROPERTY_USURPER.get(), containerId);
        this.data = data;
        this.access = access;

        // Fails if the data has fewer than 7 entries. `addDataSlots` then syncs each entry to the
        // client, and only 16 bits of each value survive that sync.
        checkContainerDataCount(data, 7);
        addDataSlots(data);

        this.addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        // While the mode is TWIST_MATH, the output slot is inactive, so it is neither drawn nor
        // clickable, and it refuses items.
        this.addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y) {
            @Override
            public boolean isActive() {
                return data.get(4) != PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal();
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return data.get(4) != PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal();
            }
        });

        // Main inventory uses inventory indices 9–35 in 18 px steps. For example, row 2, col 8 is
        // index 9+18+8=35 at (152, 196). The hotbar uses indices 0–8 and sits 58 px below at y
        // 218.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_Y + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // Machine slots move into the player range 2–37, filled from the end; player slots move
        // into 0–1. Returning EMPTY tells the vanilla shift-click loop to stop.
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            if (slotIndex < 2) {
                if (!moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (slotIndex < HOTBAR_END) {
                if (!moveItemStackTo(rawStack, INPUT_SLOT_INDEX, PLAYER_INV_START, false)) {
                    return ItemStack.EMPTY;
                }
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing moved.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus flagged as remote skip the distance and block check.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.PROPERTY_USURPER.get());
    }

    // Energy values are split across two 16-bit data slots (low, high).
    public int getEnergy() {
        // Masking each half drops sign extension from the 16-bit sync. For example, low 0x86A0 and
        // high 0x0001 give 0x186A0 = 100000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public int getMode() {
        return data.get(4);
    }

    public int getProgress() {
        return data.get(5);
    }

    public int getMaxProgress() {
        return data.get(6);
    }

    /**
     * The ordinal is clamped into the enum range, so -1 becomes 0 and an oversized value becomes
     * the last mode.
     */
    public void setMode(int mode) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof PropertyUsurperBlockEntity be) {
                be.setMode(PropertyUsurperBlockEntity.Mode.values()[Math.max(0, Math.min(PropertyUsurperBlockEntity.Mode.values().length - 1, mode))]);
            }
        });
    }

    public void applyTwist(ServerPlayer player, int number) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof PropertyUsurperBlockEntity be) {
                be.applyTwist(player, number);
            }
        });
    }

    public void resetTwist(ServerPlayer player) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof PropertyUsurperBlockEntity be) {
                be.resetTwist(player);
            }
        });
    }
}
