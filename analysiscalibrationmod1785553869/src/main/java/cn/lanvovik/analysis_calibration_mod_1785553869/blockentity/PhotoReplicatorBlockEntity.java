/*
 * Turns a photo plus a catalyst into one photo of the type resultFor picks, one item per
 * MAX_PROGRESS progress. Each working tick draws an energy cost scaled by MachineUpgrades, and the
 * speed multiplier is fed through a fractional accumulator. tick drives the work on the server and
 * calls canProcess and replicate, while resultFor is the single catalyst table shared by slot
 * validation, the check and the craft. The three-slot handler, the upgrade handler, the energy
 * store and progress are saved together, sent whole in block updates and shown to the menu through
 * a six-value ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.PhotoReplicatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PhotoReplicatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 照相复制机：slot 0 照片、slot 1 催化剂、slot 2 产物；升级槽单独存放（菜单槽 3 速度、4 能量）。
 * 照片 + 下界之星 → 复制照片，照片 + 末影珍珠 → 末影绑定照片（与 JEI 分类中的两条配方一致）。
 * 每 MAX_PROGRESS 进度消耗一张照片和一个催化剂。
 */
public class PhotoReplicatorBlockEntity extends BlockEntity implements MenuProvider {
    private static final int ENERGY_CAPACITY = 100_000_000;
    /**
     * Base cost before upgrades.scaleEnergy is applied; it is drawn only on ticks where canProcess
     * holds and enough energy is stored.
     */
    private static final int ENERGY_PER_TICK = 1_000;
    private static final int MAX_PROGRESS = 100;

    private static final int PHOTO_SLOT = 0;
    private static final int CATALYST_SLOT = 1;
    private static final int OUTPUT_SLOT = 2;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, 10_000_000, 0);
    /**
     * One handler covers all three slots. isItemValid only guards inserts, so the machine writes
     * the output itself with setStackInSlot and grow.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(3) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The output slot accepts nothing from outside; the machine fills it itself.
            return switch (slot) {
                case PHOTO_SLOT -> stack.is(ModItems.PHOTO.get());
                case CATALYST_SLOT -> !resultFor(stack).isEmpty();
                default -> false;
            };
        }
    };

    private int progress = 0;
    /**
     * Holds the fractional part of the speed multiplier between ticks. It is not saved, so a
     * reload drops less than one progress step.
     */
    private double speedAccumulator = 0;
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> MAX_PROGRESS;
                // Energy is split into low and high 16-bit halves. For 100,000,000 (0x05F5E100),
                // index 2 reads 57600 and index 3 reads 1525, and 1525 × 65536 + 57600 gives the
                // total back. Indexes 4 and 5 do the same for capacity.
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

    public PhotoReplicatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PHOTO_REPLICATOR.get(), pos, state);
        ModGameEvents.blacklistItemHandler(itemHandler);
    }

    /**
     * The photo that a catalyst turns a plain photo into, or EMPTY for anything that is no
     * catalyst.
     */
    private static ItemStack resultFor(ItemStack catalyst) {
        // Each call returns a fresh stack of one, so replicate can place it straight into the
        // empty output slot without sharing a stack.
        if (catalyst.is(Items.NETHER_STAR)) return new ItemStack(ModItems.REPLICATED_PHOTO.get());
        if (catalyst.is(Items.ENDER_PEARL)) return new ItemStack(ModItems.ENDER_BINDING_PHOTO.get());
        return ItemStack.EMPTY;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PhotoReplicatorBlockEntity be) {
        if (level.isClientSide) return;

        // Computed once per tick and reused for the LIT check, so the work and the lamp agree on
        // the same cost.
        int energyPerTick = be.upgrades.scaleEnergy(ENERGY_PER_TICK);
        if (be.canProcess() && be.energyStorage.hasEnergy(energyPerTick)) {
            be.energyStorage.consumeEnergy(energyPerTick);
            be.speedAccumulator += be.upgrades.speedMultiplier();
            // Example with a multiplier of 1.5: the first tick holds 1.5, giving 1 step with 0.5
            // kept; the second holds 2.0, giving 2 steps with 0 kept. Progress thus rises 3 per 2
            // ticks, and 100 takes about 67 ticks. Below 1.0, some ticks add no progress but still
            // pay energy.
            int steps = (int) be.speedAccumulator;
            be.speedAccumulator -= steps;
            be.progress += steps;
            be.setChanged();
            // Leftover progress carries over; canProcess is checked again before each item.
            while (be.progress >= MAX_PROGRESS && be.canProcess()) {
                be.progress -= MAX_PROGRESS;
                be.replicate();
            }
        } else if (be.progress > 0 || be.speedAccumulator > 0) {
            be.progress = 0;
            be.speedAccumulator = 0;
            be.setChanged();
        }

        // Evaluated after replicate, since that may have used up the inputs or filled the output.
        boolean running = be.canProcess() && be.energyStorage.hasEnergy(energyPerTick);
        if (state.getValue(PhotoReplicatorBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(PhotoReplicatorBlock.LIT, running), Block.UPDATE_ALL);
        }
    }

    private boolean canProcess() {
        ItemStack photo = itemHandler.getStackInSlot(PHOTO_SLOT);
        ItemStack result = resultFor(itemHandler.getStackInSlot(CATALYST_SLOT));
        if (photo.isEmpty() || result.isEmpty()) return false;
        ItemStack output = itemHandler.getStackInSlot(OUTPUT_SLOT);
        if (output.isEmpty()) return true;
        // The output must be the same item with the same components as the catalyst's result and
        // below its stack limit. A nether-star copy left in the output therefore blocks
        // ender-pearl work until it is emptied.
        return ItemStack.isSameItemSameComponents(output, result) && output.getCount() < output.getMaxStackSize();
    }

    private void replicate() {
        ItemStack result = resultFor(itemHandler.getStackInSlot(CATALYST_SLOT));
        ItemStack output = itemHandler.getStackInSlot(OUTPUT_SLOT);
        if (output.isEmpty()) {
            // When the output is empty the fresh stack from resultFor goes in; otherwise one is
            // added to the existing stack, which canProcess has already matched.
            itemHandler.setStackInSlot(OUTPUT_SLOT, result);
        } else {
            output.grow(1);
        }
        itemHandler.getStackInSlot(PHOTO_SLOT).shrink(1);
        itemHandler.getStackInSlot(CATALYST_SLOT).shrink(1);
        // grow and shrink alter stacks in place and bypass onContentsChanged, so setChanged marks
        // the entity for saving here. A block update only follows on the path where setStackInSlot
        // ran.
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.photo_replicator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new PhotoReplicatorMenu(containerId, playerInventory, itemHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition));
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
        progress = tag.getInt("progress");
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        // The contains guard leaves the upgrade handler as constructed when the tag has no
        // upgrades key.
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Reuses the full save, so clients get energy, progress, inventory and upgrades.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), itemHandler.getStackInSlot(i));
        }
        // The upgrade handler's stacks are dropped after the three machine slots.
        for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
        }
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }
}
