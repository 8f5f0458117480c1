package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.FortuneDiceMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundFortuneDiceResultPayload;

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
 * Slot index ranges use an exclusive end: 0 is the crystal slot, 1–27 are the main inventory and
 * 28–36 are the hotbar. The last roll's result arrives through ClientboundFortuneDiceResultPayload.
 */
public class FortuneDiceMenu extends AbstractContainerMenu {
    public static final int CRYSTAL_SLOT_INDEX = 0;
    public static final int PLAYER_INV_START = 1;
    public static final int PLAYER_INV_END = 28;
    public static final int HOTBAR_START = 28;
    public static final int HOTBAR_END = 37;

    // FortuneDiceScreen draws the crystal slot frame at (34, 104) and the player area at (6, 157).
    public static final int CRYSTAL_X = 35;
    public static final int CRYSTAL_Y = 105;
    public static final int PLAYER_INV_X = 7;
    public static final int PLAYER_INV_Y = 158;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private boolean lastPositive = true;
    private int lastType = 0;
    private int lastDiceFace = 1;

    public FortuneDiceMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side constructor. It uses an empty handler and blank data that the server fills
        // in through sync; the block position is read as the opener wrote it.
        this(containerId, playerInventory, new ItemStackHandler(1), new SimpleContainerData(5),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public FortuneDiceMenu(int containerId, Inventory playerInventory, ItemStackHandler crystalHandler,
                           ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.FORTUNE_DICE_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Data layout: 0-1 energy, 2-3 max energy, 4 cooldown ticks left.
        checkContainerDataCount(data, 5);
        addDataSlots(data);

        addSlot(new SlotItemHandler(crystalHandler, 0, CRYSTAL_X, CRYSTAL_Y));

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
                // The crystal slot empties into the player range, starting from the end.
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else {
                // The crystal slot takes only void energy crystals.
                if (!this.moveItemStackTo(rawStack, CRYSTAL_SLOT_INDEX, CRYSTAL_SLOT_INDEX + 1, false)) return ItemStack.EMPTY;
            }
            if (rawStack.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // An unchanged count means nothing moved. Returning EMPTY stops the caller from
            // repeating the quick-move.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }

        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu opened remotely skips the usual block and distance check.
        return ModGameEvents.isRemoteMachineMenu(this) || AbstractContainerMenu.stillValid(access, player, ModBlocks.FORTUNE_DICE_MACHINE.get());
    }

    public int getEnergy() {
        // Data values sync as 16-bit shorts, so energy is split into low and high halves.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public int getCooldownRemaining() {
        return data.get(4);
    }

    /** Mirrors the checks in rollDice: no cooldown left and enough energy for one roll. */
    public boolean canRoll() {
        return getCooldownRemaining() <= 0 && getEnergy() >= FortuneDiceMachineBlockEntity.ENERGY_PER_ROLL;
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    public boolean isLastPositive() { return lastPositive; }
    public int getLastType() { return lastType; }
    public int getLastDiceFace() { return lastDiceFace; }

    public void updateResult(ClientboundFortuneDiceResultPayload payload) {
        this.lastPositive = payload.positive();
        this.lastType = payload.effectType();
        this.lastDiceFace = payload.diceFace();
    }

    public void roll(ServerPlayer player) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof FortuneDiceMachineBlockEntity be) {
                be.rollDice(player);
            }
        });
    }
}
