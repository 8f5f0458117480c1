package cn.lanvovik.analysis_calibration_mod_1785553869.capability;

import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The energy divider's store, counted in long so that it can hold far more than an int. Other
 * blocks see it as an IEnergyStorage: each call moves at most an int, and the stored amounts are
 * reported capped at Integer.MAX_VALUE.
 */
public class EnergyDividerEnergyStorage implements IEnergyStorage {
    private final long capacity;
    private final long maxReceive;
    private final long maxExtract;
    private long energy;

    public EnergyDividerEnergyStorage(long capacity, long maxReceive, long maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    public long getEnergy() {
        return energy;
    }

    public long getMaxEnergy() {
        return capacity;
    }

    /** Loads the saved amount. */
    public void setEnergy(long energy) {
        this.energy = Math.max(0L, Math.min(capacity, energy));
    }

    public long extractEnergyLong(long amount, boolean simulate) {
        long extracted = Math.max(0L, Math.min(energy, Math.min(maxExtract, amount)));
        if (!simulate) {
            energy -= extracted;
        }
        return extracted;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        long received = Math.max(0L, Math.min(capacity - energy, Math.min(maxReceive, amount)));
        if (!simulate) {
            energy += received;
        }
        return (int) received;
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        return (int) extractEnergyLong(amount, simulate);
    }

    @Override
    public int getEnergyStored() {
        return (int) Math.min(energy, Integer.MAX_VALUE);
    }

    @Override
    public int getMaxEnergyStored() {
        return (int) Math.min(capacity, Integer.MAX_VALUE);
    }

    @Override
    public boolean canExtract() {
        return maxExtract > 0;
    }

    @Override
    public boolean canReceive() {
        return maxReceive > 0;
    }
}
