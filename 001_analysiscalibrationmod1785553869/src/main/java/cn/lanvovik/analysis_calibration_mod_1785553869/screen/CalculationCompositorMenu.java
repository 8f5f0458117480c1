/*
 * Provides the container menu for the calculation compositor. It holds one machine input slot, one
 * output slot, the 27 main inventory slots and the 9 hotbar slots, and six synced integers for
 * energy and progress. The client constructor builds empty handlers and reads only the machine
 * position. The server side passes in the block entity's real handlers and data. Confirm,
 * fluid-click and lock actions go through the level access to the block entity, while component,
 * tank and lock state arrive through update methods and are kept here for the screen to read.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorComponentsPayload;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class CalculationCompositorMenu extends AbstractContainerMenu {
    public static final int INPUT_SLOT_INDEX = 0, OUTPUT_SLOT_INDEX = 1;
    /**
     * The END values are exclusive bounds: slots 2 to 28 are the main inventory and 29 to 37 the
     * hotbar, matching the order the constructor adds them.
     */
    public static final int PLAYER_INV_START = 2, PLAYER_INV_END = 29, HOTBAR_START = 29, HOTBAR_END = 38;
    public static final int INPUT_SLOT_X = 26, INPUT_SLOT_Y = 18;
    public static final int OUTPUT_SLOT_X = 152, OUTPUT_SLOT_Y = 118;
    public static final int PLAYER_INV_Y = 164;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private final List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> components = new ArrayList<>();
    private FluidStack tankFluid = FluidStack.EMPTY;
    private int tankCapacity = 0;
    private boolean locked = false;
    private String lockedId = "";

    public CalculationCompositorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The handlers and data are placeholders that data-slot syncing fills in, and
        // ContainerLevelAccess.NULL makes the forwarding action methods do nothing on this side.
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1), new SimpleContainerData(6), ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public CalculationCompositorMenu(int containerId, Inventory playerInventory, ItemStackHandler inputHandler, ItemStackHandler outputHandler, ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.CALCULATION_COMPOSITOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Fails unless the data holds at least six values: indices 0 to 3 are the energy halves
        // and 4 and 5 are progress and max progress.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        addSlot(new SlotItemHandler(inputHandler, 0, INPUT_SLOT_X, INPUT_SLOT_Y));
        addSlot(new SlotItemHandler(outputHandler, 0, OUTPUT_SLOT_X, OUTPUT_SLOT_Y));

        // Player inventory indices start at 9 because 0 to 8 are the hotbar, so row 1, column 2 is
        // inventory index 20 placed at x 44, y 182.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, PLAYER_INV_Y + row * 18));

        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 222));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            // Machine slots empty into player slots 2 to 37, searched from the end, so the hotbar
            // fills before the main inventory.
            if (slotIndex == INPUT_SLOT_INDEX || slotIndex == OUTPUT_SLOT_INDEX) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true))
                    return ItemStack.EMPTY;
            } else if (slotIndex < HOTBAR_END) {
                if (!this.moveItemStackTo(rawStack, INPUT_SLOT_INDEX, 1, false))
                    return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY);
            else slot.setChanged();
            // An unchanged count means nothing moved, and returning empty stops the caller from
            // repeating the quick move.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Menus flagged as remote skip the distance and block check, so they stay open away from
        // the machine.
        return ModGameEvents.isRemoteMachineMenu(this) || stillValid(access, player, ModBlocks.CALCULATION_COMPOSITOR.get());
    }

    // Energy values are synced as two 16-bit halves (low, high).
    public int getEnergy() { return (this.data.get(0) & 0xFFFF) | ((this.data.get(1) & 0xFFFF) << 16); }
    /**
     * The value is rebuilt from two halves in the same way as energy: low 0x86A0 with high 0x0001
     * gives 100000.
     */
    public int getMaxEnergy() { return (this.data.get(2) & 0xFFFF) | ((this.data.get(3) & 0xFFFF) << 16); }
    public int getProgress() { return this.data.get(4); }
    public int getMaxProgress() { return this.data.get(5); }
    public BlockPos getMachinePos() { return machinePos; }

    public void confirmComposition(Player player, String text) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // The ServerPlayer cast relies on execute running only where the access is bound to a
            // level, which is the server-built menu.
            if (blockEntity instanceof CalculationCompositorBlockEntity be) be.confirmComposition((net.minecraft.server.level.ServerPlayer) player, text);
        });
    }

    public void handleFluidClick(Player player) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CalculationCompositorBlockEntity be) be.handleFluidClick((net.minecraft.server.level.ServerPlayer) player);
        });
    }

    public void toggleLock(Player player, String text) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof CalculationCompositorBlockEntity be) be.toggleLock((net.minecraft.server.level.ServerPlayer) player, text);
        });
    }

    /**
     * A null id is stored as an empty string, so getLockedId never returns null.
     */
    public void updateLock(boolean locked, String lockedId) { this.locked = locked; this.lockedId = lockedId == null ? "" : lockedId; }
    public boolean isLocked() { return locked; }
    public String getLockedId() { return lockedId; }

    public void updateComponents(List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> entries) {
        // Each update replaces the whole list rather than merging it, so entries missing from the
        // new list disappear.
        components.clear();
        components.addAll(entries);
    }

    public List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> getComponents() { return components; }

    /**
     * Returns the count of the first entry whose character matches, or 0 when none matches or the
     * list has not been filled yet.
     */
    public long componentCount(char c) {
        for (ClientboundCalculationCompositorComponentsPayload.ComponentEntry entry : components)
            if (entry.charCode() == c) return entry.count();
        return 0;
    }

    /**
     * A null fluid becomes FluidStack.EMPTY, so getTankFluid never returns null. The capacity is
     * stored as given.
     */
    public void updateTank(FluidStack fluid, int capacity) { this.tankFluid = fluid == null ? FluidStack.EMPTY : fluid; this.tankCapacity = capacity; }
    public FluidStack getTankFluid() { return tankFluid; }
    public int getTankCapacity() { return tankCapacity; }
}
