/*
 * Speeds up other block entities by calling their tickers extra times each server tick, paid from
 * a large energy buffer. Players toggle single positions or whole areas into a bound list. On each
 * server tick while enabled, one flat energy charge based on the speed multiplier runs every bound
 * target's ticker multiplier minus one more times. The multiplier comes from multiplierPercent,
 * which the menu can write through container data in 16-bit halves. The full saved state, bound
 * list included, also serves as the client update tag, so binding changes reach clients through
 * block updates.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidEnergyAcceleratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class VoidEnergyAcceleratorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 100000000;
    public static final int MAX_RECEIVE = 100000000;
    public static final int MIN_MULTIPLIER_PERCENT = 100;
    public static final int MAX_MULTIPLIER_PERCENT = 1024000;
    public static final int MAX_SPEED_MULTIPLIER = 1024;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    private boolean enabled = false;
    /**
     * Uses 1000 per whole speed step: 1000 means 1x, and 2500 rounds to 3x in getSpeedMultiplier.
     */
    private int multiplierPercent = MIN_MULTIPLIER_PERCENT;
    /**
     * Holds immutable positions with no duplicates, given how the toggle methods add entries; list
     * order is the order in which targets are ticked.
     */
    private final List<BlockPos> boundPositions = new ArrayList<>();

    /**
     * Indexes 0 to 3 split energy and capacity into 16-bit halves, 4 is the enabled flag, and 5
     * and 6 are the low and high halves of multiplierPercent. Indexes 4 to 6 accept writes, and
     * each half write replaces only its own 16 bits, so 1,024,000 arrives as 40960 at index 5 and
     * 15 at index 6. Values written here skip the clamp in setMultiplierPercent, but
     * getSpeedMultiplier still bounds them to 1..1024.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                case 5 -> multiplierPercent & 0xFFFF;
                case 6 -> (multiplierPercent >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 4 -> enabled = value != 0;
                case 5 -> multiplierPercent = (multiplierPercent & 0xFFFF0000) | (value & 0xFFFF);
                case 6 -> multiplierPercent = (multiplierPercent & 0x0000FFFF) | ((value & 0xFFFF) << 16);
            }
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    public VoidEnergyAcceleratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_ENERGY_ACCELERATOR.get(), pos, state);
    }

    /**
     * One flat charge per tick covers all targets, however many are bound. At 1x nothing is ticked
     * or charged, because there are then zero extra ticks.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, VoidEnergyAcceleratorBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }

        boolean accelerating = false;
        if (blockEntity.enabled && !blockEntity.boundPositions.isEmpty()) {
            int extraTicksPerTarget = blockEntity.getExtraTicks();
            if (extraTicksPerTarget > 0) {
                int estimatedCost = blockEntity.getEnergyPerTick();
                if (blockEntity.energyStorage.hasEnergy(estimatedCost)) {
                    blockEntity.energyStorage.consumeEnergy(estimatedCost);
                    // Iterates over a copy, so a target's ticker that changes the bound list
                    // cannot break the loop with a ConcurrentModificationException.
                    List<BlockPos> targets = new ArrayList<>(blockEntity.boundPositions);
                    for (BlockPos objectPos : targets) {
                        blockEntity.tickBoundBlockEntity(level, objectPos, extraTicksPerTarget);
                    }
                    blockEntity.setChanged();
                    accelerating = true;
                }
            }
        }

        // LIT shows whether this tick actually accelerated anything; the state is written only
        // when it changes.
        if (state.getValue(VoidEnergyAcceleratorBlock.LIT) != accelerating) {
            level.setBlock(pos, state.setValue(VoidEnergyAcceleratorBlock.LIT, accelerating), 3);
        }
    }

    /**
     * Skips positions that are not ticking, that have no live block entity, whose block entity
     * type does not match the block, or that have no ticker. Otherwise it calls the ticker
     * extraTicks times, each time with the block state captured before the loop.
     */
    private void tickBoundBlockEntity(Level level, BlockPos targetPos, int extraTicks) {
        if (!level.shouldTickBlocksAt(targetPos)) {
            return;
        }

        BlockEntity targetBlockEntity = level.getBlockEntity(targetPos);
        if (targetBlockEntity == null || targetBlockEntity.isRemoved()) {
            return;
        }
        // Vitality machines are excluded, so their energy draw and growth countdown advance only
        // at normal speed.
        if (targetBlockEntity instanceof VoidVitalityMachineBlockEntity) {
            return;
        }

        BlockState targetState = targetBlockEntity.getBlockState();
        if (!targetBlockEntity.getType().isValid(targetState)) {
            return;
        }

        var ticker = targetState.getTicker(level, targetBlockEntity.getType());
        if (ticker == null) {
            return;
        }

        for (int i = 0; i < extraTicks; i++) {
            // Checked on each pass because a target's own tick can remove it.
            if (targetBlockEntity.isRemoved()) {
                return;
            }
            // getTicker is typed to the concrete block entity type; the cast lets it be called
            // with the plain BlockEntity reference held here.
            @SuppressWarnings("unchecked")
            BlockEntityTicker<BlockEntity> untypedTicker = (BlockEntityTicker<BlockEntity>) ticker;
            untypedTicker.tick(level, targetPos, targetState, targetBlockEntity);
        }
    }

    public int getSpeedMultiplier() {
        // Computes multiplierPercent / 1000, rounded half up, then clamped to 1..1024. So 100
        // gives 0.1, which rounds to 0 and clamps to 1; 2,500 gives 3; and 1,024,000 gives 1024.
        int integerMultiplier = Math.round(multiplierPercent / 1000.0F);
        return Math.max(1, Math.min(MAX_SPEED_MULTIPLIER, integerMultiplier));
    }

    public int getExtraTicks() {
        // The world already supplies one normal tick, so only multiplier minus one ticks are
        // added; 3x gives 2 extra.
        return getSpeedMultiplier() - 1;
    }

    public int getEnergyPerTick() {
        // Cost scales linearly, so 1024x spends the whole 100,000,000 buffer each tick. 1x costs
        // 97,656 and 3x costs 292,968; the long product keeps 100,000,000 * 1024 from overflowing
        // int.
        long scaledCost = (long) ENERGY_CAPACITY * getSpeedMultiplier() / MAX_SPEED_MULTIPLIER;
        return (int) Math.min(ENERGY_CAPACITY, scaledCost);
    }

    /**
     * Returns true when the position ends up bound and false when it was unbound. Storing the
     * immutable copy stops a mutable position passed in from changing the list later.
     */
    public boolean toggleBoundPosition(BlockPos targetPos) {
        BlockPos immutableTargetPos = targetPos.immutable();
        if (boundPositions.remove(immutableTargetPos)) {
            setChanged();
            syncBoundPositionsToClient();
            return false;
        }
        boundPositions.add(immutableTargetPos);
        setChanged();
        syncBoundPositionsToClient();
        return true;
    }

    public boolean unbindPosition(BlockPos targetPos) {
        boolean removed = boundPositions.remove(targetPos.immutable());
        // Marks dirty and syncs only when something was actually removed.
        if (removed) {
            setChanged();
            syncBoundPositionsToClient();
        }
        return removed;
    }

    /**
     * Treats the area as one unit: if every position is already bound, all are removed and false
     * is returned; otherwise only the missing ones are added and true is returned. For example,
     * with A bound, toggling {A, B} adds B, and toggling {A, B} again removes both. An empty
     * collection changes nothing and reports true.
     */
    public boolean toggleBoundArea(Collection<BlockPos> targetPositions) {
        if (targetPositions.isEmpty()) {
            return true;
        }

        boolean allAlreadyBound = true;
        for (BlockPos targetPos : targetPositions) {
            if (!boundPositions.contains(targetPos.immutable())) {
                allAlreadyBound = false;
                break;
            }
        }

        if (allAlreadyBound) {
            for (BlockPos targetPos : targetPositions) {
                boundPositions.remove(targetPos.immutable());
            }
        } else {
            for (BlockPos targetPos : targetPositions) {
                BlockPos immutableTargetPos = targetPos.immutable();
                if (!boundPositions.contains(immutableTargetPos)) {
                    boundPositions.add(immutableTargetPos);
                }
            }
        }
        setChanged();
        syncBoundPositionsToClient();
        return !allAlreadyBound;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<BlockPos> getBoundPositions() {
        return boundPositions;
    }

    private void syncBoundPositionsToClient() {
        // On the server this sends an update packet built from getUpdateTag, which carries the
        // bound list to clients.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void setEnabled(boolean enabled) {
        // Marks dirty only when the flag actually changes.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            setChanged();
        }
    }

    public void setMultiplierPercent(int multiplierPercent) {
        // Clamps to 100..1,024,000 and marks dirty only on a real change.
        int clampedMultiplierPercent = Math.max(MIN_MULTIPLIER_PERCENT, Math.min(MAX_MULTIPLIER_PERCENT, multiplierPercent));
        if (this.multiplierPercent != clampedMultiplierPercent) {
            this.multiplierPercent = clampedMultiplierPercent;
            setChanged();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMultiplierPercent() {
        return multiplierPercent;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.void_energy_accelerator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new VoidEnergyAcceleratorMenu(containerId, playerInventory, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putInt("multiplierPercent", multiplierPercent);

        ListTag boundPositionsTag = new ListTag();
        for (BlockPos boundPos : boundPositions) {
            boundPositionsTag.add(NbtUtils.writeBlockPos(boundPos));
        }
        tag.put("boundPositions", boundPositionsTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        this.enabled = tag.getBoolean("enabled");
        // Read without the clamp; a missing key reads as 0, which getSpeedMultiplier still treats
        // as 1x.
        this.multiplierPercent = tag.getInt("multiplierPercent");
        boundPositions.clear();
        // Each position is read back as a three-int array, and entries of any other length are
        // skipped.
        ListTag boundPositionsTag = tag.getList("boundPositions", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < boundPositionsTag.size(); i++) {
            int[] coords = boundPositionsTag.getIntArray(i);
            if (coords.length == 3) {
                boundPositions.add(new BlockPos(coords[0], coords[1], coords[2]));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save, so clients receive energy, settings and bound positions
        // on chunk load and on every block update.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
