package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Two-slot upgrade inventory for machines. The two slots are independent,
 * capped at 64 each, and only accept their respective upgrade item so
 * players can't put arbitrary junk inside.
 */
public class MachineUpgrades {

    public static final int SPEED_SLOT = 0;
    public static final int ENERGY_SLOT = 1;
    public static final int MAX_COUNT = 64;
    /**
     * Bonus per upgrade item loaded into the respective slot.
     */
    public static final double SPEED_BONUS_PER = 0.10;
    public static final double ENERGY_REDUCTION_PER = 0.10;

    private final ItemStackHandler handler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // Mark the owning block entity dirty and push the change to clients.
            if (holder != null) {
                holder.setChanged();
            }
            Level lvl = getLevel();
            // Block updates are sent only on the server. Without a holder the level is null and
            // nothing is sent.
            if (lvl != null && !lvl.isClientSide) {
                // Flag 3 notifies neighbours and sends the change to clients.
                lvl.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Each slot accepts only its own upgrade item. Any other slot index accepts nothing.
            return switch (slot) {
                case SPEED_SLOT -> isSpeedUpgrade(stack);
                case ENERGY_SLOT -> isEnergyUpgrade(stack);
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // Both slots cap at 64 whatever the item.
            return MAX_COUNT;
        }
    };

    /**
     * Hosting block entity for {@link #onContentsChanged}. Optional — when null
     * the handler still works.
     */
    private BlockEntity holder;

    public MachineUpgrades() {
    }

    public MachineUpgrades(BlockEntity holder) {
        this.holder = holder;
    }

    public static boolean isSpeedUpgrade(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.SPEED_UPGRADE.get());
    }

    public static boolean isEnergyUpgrade(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModItems.ENERGY_UPGRADE.get());
    }

    private Level getLevel() {
        return holder == null ? null : holder.getLevel();
    }

    private BlockPos getBlockPos() {
        return holder == null ? null : holder.getBlockPos();
    }

    private BlockState getBlockState() {
        return holder == null ? null : holder.getBlockState();
    }

    public int getSpeedCount() {
        return handler.getStackInSlot(SPEED_SLOT).getCount();
    }

    public int getEnergyCount() {
        return handler.getStackInSlot(ENERGY_SLOT).getCount();
    }

    /**
     * Speed multiplier (>=1.0), +10% per speed upgrade.
     */
    public double speedMultiplier() {
        // A full slot of 64 upgrades gives 7.4.
        return 1.0 + SPEED_BONUS_PER * getSpeedCount();
    }

    /**
     * Multiplier applied to energy draw (<=1.0), 10% less per energy upgrade,
     * never below 0.1.
     */
    public double energyMultiplier() {
        // Example: 5 upgrades give 0.5. From 9 upgrades on, the result is held at 0.1.
        return Math.max(0.1, 1.0 - ENERGY_REDUCTION_PER * getEnergyCount());
    }

    /**
     * Returns the scaled energy-per-tick value, always at least 1.
     */
    public int scaleEnergy(int base) {
        // Example: a base of 10 with 3 upgrades gives 7. A base of 1 with 9 upgrades rounds to 0
        // and is raised to 1.
        return Math.max(1, (int) Math.round(base * energyMultiplier()));
    }

    // --- NBT IO ------------------------------------------------------------

    public ItemStackHandler getHandler() {
        return handler;
    }

    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        // Uses the handler's own NBT layout, so deserializeNBT must read a tag written here.
        return handler.serializeNBT(registries);
    }

    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        handler.deserializeNBT(registries, tag);
    }
}
