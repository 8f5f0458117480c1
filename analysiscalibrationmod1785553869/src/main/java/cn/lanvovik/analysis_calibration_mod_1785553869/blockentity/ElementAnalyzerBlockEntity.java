/*
 * Runs a server-side analyzer that consumes items from slot 0. With a 5% chance per item, it
 * yields a random element crystal into the output slot reserved for that element type. Each tick
 * that has energy and output room draws a fixed, upgrade-scaled energy cost and adds the upgrade
 * speed multiplier to progress. Each full 100 progress processes one item. The block's LIT state
 * follows whether the machine can run, and ContainerData exposes progress and split energy values
 * to ElementAnalyzerMenu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ElementAnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ElementCrystalItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class ElementAnalyzerBlockEntity extends BlockEntity implements MenuProvider {
    private static final int ENERGY_CAPACITY = 100_000_000;
    private static final int ENERGY_PER_TICK = 1_000;
    private static final int MAX_PROGRESS = 100;
    /**
     * A roll succeeds when nextDouble() is below 0.05, about 1 item in 20 on average. Every item
     * is consumed whether or not its roll succeeds.
     */
    private static final double SUCCESS_CHANCE = 0.05;
    private static final Random RANDOM = new Random();

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, 10_000_000, 0);
    /**
     * Slot 0 is the input and accepts any item. Slot n, for n from 1 to 7, accepts only a crystal
     * whose type is ElementType.values()[n - 1]; for example, slot 3 takes values()[2]. Every slot
     * is capped at 64.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(8) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot >= 1 && slot <= 7) {
                if (stack.getItem() instanceof ElementCrystalItem crystalItem) {
                    return crystalItem.getElementType() == ElementType.values()[slot - 1];
                }
                return false;
            }
            return slot == 0;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }
    };

    private int progress = 0;
    /**
     * Holds the fractional leftover of the speed multiplier so that slow or fractional upgrades
     * still add whole progress steps over several ticks.
     */
    private double speedAccumulator = 0;
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    /**
     * Progress comes first in this layout. The energy and capacity values are split into 16-bit
     * halves at indexes 2 to 5, and the menu rebuilds each as high * 65536 + low. Only index 0
     * accepts writes.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> MAX_PROGRESS;
                case 2 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 3 -> energyStorage.getEnergyStored() >> 16 & 0xFFFF;
                case 4 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 5 -> energyStorage.getMaxEnergyStored() >> 16 & 0xFFFF;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) progress = value;
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public ElementAnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ELEMENT_ANALYZER.get(), pos, state);
        ModGameEvents.blacklistItemHandler(itemHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ElementAnalyzerBlockEntity be) {
        if (level.isClientSide) return;

        int energyPerTick = be.upgrades.scaleEnergy(ENERGY_PER_TICK);
        // Energy is drawn on every running tick, even one whose accumulator yields zero steps.
        if (be.canProcess() && be.energyStorage.hasEnergy(energyPerTick)) {
            be.energyStorage.consumeEnergy(energyPerTick);
            be.speedAccumulator += be.upgrades.speedMultiplier();
            int steps = (int) be.speedAccumulator;
            be.speedAccumulator -= steps;
            be.progress += steps;
            be.setChanged();
            // This can process several items in one tick under a large multiplier. For example,
            // progress 95 plus 10 steps gives 105, so one item is processed and 5 carries over. If
            // canProcess turns false, any surplus at or above 100 waits for a later tick.
            while (be.progress >= MAX_PROGRESS && be.canProcess()) {
                be.progress -= MAX_PROGRESS;
                be.processItem();
            }
        } else if (be.progress > 0 || be.speedAccumulator > 0) {
            be.progress = 0;
            be.speedAccumulator = 0;
            be.setChanged();
        }

        // Update lit state
        boolean running = be.canProcess() && be.energyStorage.hasEnergy(energyPerTick);
        if (state.getValue(ElementAnalyzerBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(ElementAnalyzerBlock.LIT, running), Block.UPDATE_ALL);
        }
    }

    /**
     * Returns true if any output slot has room, not necessarily the one a roll will target.
     * processItem handles a full target slot separately.
     */
    private boolean canProcess() {
        ItemStack input = itemHandler.getStackInSlot(0);
        if (input.isEmpty()) return false;
        for (int i = 1; i < itemHandler.getSlots(); i++) {
            ItemStack output = itemHandler.getStackInSlot(i);
            if (output.isEmpty()) return true;
            if (output.getCount() < output.getMaxStackSize()) return true;
        }
        return false;
    }

    /**
     * Returns EMPTY in 95% of rolls. Otherwise it returns one crystal of a uniformly chosen
     * element type.
     */
    private ItemStack rollCrystal() {
        if (RANDOM.nextDouble() >= SUCCESS_CHANCE) return ItemStack.EMPTY;
        ElementType[] types = ElementType.values();
        return new ItemStack(ModItems.crystalFor(types[RANDOM.nextInt(types.length)]).get());
    }

    private void processItem() {
        ItemStack rolled = rollCrystal();
        ItemStack input = itemHandler.getStackInSlot(0);

        // A failed roll still consumes one input item.
        if (rolled.isEmpty()) {
            input.shrink(1);
            setChanged();
            return;
        }

        ElementCrystalItem crystalItem = (ElementCrystalItem) rolled.getItem();
        // Maps the crystal's ordinal to its reserved slot, matching isItemValid: ordinal 0 goes to
        // slot 1 and ordinal 6 to slot 7.
        int outputSlot = 1 + crystalItem.getElementType().ordinal();
        ItemStack output = itemHandler.getStackInSlot(outputSlot);

        if (output.isEmpty()) {
            itemHandler.setStackInSlot(outputSlot, rolled);
        } else if (ItemStack.isSameItemSameComponents(output, rolled) && output.getCount() < output.getMaxStackSize()) {
            output.grow(1);
        } else {
            // The target slot is full or holds a different stack, so the input is kept. The 100
            // progress already deducted for this cycle is not refunded.
            return;
        }

        input.shrink(1);
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.element_analyzer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ElementAnalyzerMenu(containerId, playerInventory, itemHandler, upgrades.getHandler(), data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("progress", progress);
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        // Progress is read back as stored, with no clamping. The inventory is always deserialized,
        // while upgrades load only if that tag exists.
        progress = tag.getInt("progress");
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
    }

    /**
     * Sends the full saved state, including energy, progress, inventory and upgrades. Both chunk
     * loads and the block updates fired by slot changes carry it to clients.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops all eight machine slots and then every upgrade slot at the block position.
     */
    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), itemHandler.getStackInSlot(i));
            }
            for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
            }
        }
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public ContainerData getContainerData() {
        return data;
    }
}
