/*
 * Burns furnace fuel from a single slot to generate energy and pushes stored energy into
 * neighbouring blocks on each server tick. serverTick lights a new fuel item when the previous one
 * has burnt out and the store isn't full. It then adds FE_PER_TICK for each burning tick, keeps
 * the block's LIT property in step and calls ejectEnergy. The fuel slot and burn counters reach
 * CombustionGeneratorMenu through fuelHandler and data, everything is saved to NBT, and clients
 * get only the energy through the update tag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CombustionGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CombustionGeneratorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 初代火苗发电机：燃料槽中的可燃物按熔炉燃烧时长燃烧，燃烧期间每 tick 产出 FE_PER_TICK，
 * 并把储存的能量推给相邻的能量接收方。能量满时不再点燃新燃料。
 */
public class CombustionGeneratorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 1_000_000;
    /**
     * With coal's 1600-tick burn time, one item yields 1600 * 40 = 64,000 FE, so filling 1,000,000
     * takes 15.625 coal.
     */
    public static final int FE_PER_TICK = 40;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, 0, ENERGY_CAPACITY);
    /**
     * Accepts only items with a smelting burn time, the same test serverTick uses before lighting
     * one.
     */
    private final ItemStackHandler fuelHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getBurnTime(RecipeType.SMELTING) > 0;
        }
    };

    /**
     * Ticks left for the item now burning; burnTimeTotal is set only when an item is lit, and both
     * are sent through data.
     */
    private int burnTimeRemaining = 0;
    private int burnTimeTotal = 0;

    /**
     * Energy values are split into 16-bit halves: the capacity 1,000,000 = 0xF4240 gives index 2 =
     * 0x4240 = 16960 and index 3 = 0xF = 15.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> burnTimeRemaining;
                case 5 -> burnTimeTotal;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // 只读 — 客户端显示
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public CombustionGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMBUSTION_GENERATOR.get(), pos, state);
        ModGameEvents.blacklistItemHandler(fuelHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CombustionGeneratorBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        // A new item is lit only when the last one has burnt out and there is room for energy.
        if (burnTimeRemaining <= 0 && energyStorage.getEnergyStored() < energyStorage.getMaxEnergyStored()) {
            ItemStack fuel = fuelHandler.getStackInSlot(0);
            int burnTime = fuel.getBurnTime(RecipeType.SMELTING);
            if (burnTime > 0) {
                // The remainder is read before shrinking (e.g. a lava bucket leaves an empty
                // bucket) and replaces the slot only once the stack is used up.
                ItemStack remainder = fuel.getCraftingRemainingItem();
                fuel.shrink(1);
                if (fuel.isEmpty()) {
                    fuelHandler.setStackInSlot(0, remainder);
                }
                // A full store is checked only before lighting, so an item already lit keeps
                // burning until it runs out.
                burnTimeRemaining = burnTime;
                burnTimeTotal = burnTime;
                setChanged();
            }
        }

        // burning is taken before the decrement, so an item's last tick still produces energy and
        // keeps the block lit.
        boolean burning = burnTimeRemaining > 0;
        if (burning) {
            burnTimeRemaining--;
            energyStorage.addEnergy(FE_PER_TICK);
            setChanged();
        }

        BlockState state = level.getBlockState(worldPosition);
        // The block state changes only when LIT differs, so there is no block update on every
        // tick.
        if (state.getValue(CombustionGeneratorBlock.LIT) != burning) {
            level.setBlock(worldPosition, state.setValue(CombustionGeneratorBlock.LIT, burning), Block.UPDATE_ALL);
        }

        // Runs every tick, even when nothing is burning, so stored energy keeps flowing out.
        ejectEnergy();
    }

    private void ejectEnergy() {
        if (level == null || energyStorage.getEnergyStored() <= 0) return;

        // Faces are tried in Direction.values() order (down, up, north, south, west, east), so
        // earlier faces are served first when energy is short.
        for (Direction dir : Direction.values()) {
            IEnergyStorage handler = level.getCapability(Capabilities.EnergyStorage.BLOCK,
                    worldPosition.relative(dir), dir.getOpposite());
            if (handler == null) continue;

            // Only what the neighbour accepts is taken out, so no energy is lost.
            int toExtract = energyStorage.extractEnergy(energyStorage.getEnergyStored(), true);
            if (toExtract <= 0) continue;
            int accepted = handler.receiveEnergy(toExtract, true);
            if (accepted <= 0) continue;
            // The real transfer hands over what was actually extracted, in case that is less than
            // the neighbour accepted.
            int extracted = energyStorage.extractEnergy(accepted, false);
            handler.receiveEnergy(extracted, false);
            setChanged();
        }
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getItemHandler() {
        return fuelHandler;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.combustion_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new CombustionGeneratorMenu(containerId, playerInventory, fuelHandler, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("burnTimeRemaining", burnTimeRemaining);
        tag.putInt("burnTimeTotal", burnTimeTotal);
        tag.put("inventory", fuelHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        burnTimeRemaining = tag.getInt("burnTimeRemaining");
        burnTimeTotal = tag.getInt("burnTimeTotal");
        fuelHandler.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only energy goes to the client; the menu syncs the burn times.
        CompoundTag tag = new CompoundTag();
        tag.putInt("energy", energyStorage.getEnergyStored());
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops only the fuel slot; stored energy goes with the block.
     */
    public void dropContents() {
        if (level == null) return;
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                worldPosition.getZ(), fuelHandler.getStackInSlot(0));
    }
}
