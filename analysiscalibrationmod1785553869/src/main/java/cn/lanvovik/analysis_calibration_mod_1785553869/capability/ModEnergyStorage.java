package cn.lanvovik.analysis_calibration_mod_1785553869.capability;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * FE store of the mod's machines. Cables and other mods move energy through the capability within
 * maxReceive and maxExtract; the machine itself spends, fills and loads it directly, past those
 * limits. Every method keeps the amount between 0 and the capacity.
 */
public class ModEnergyStorage extends EnergyStorage {

    public ModEnergyStorage(int capacity, int maxReceive, int maxExtract) {
        super(capacity, maxReceive, maxExtract);
    }

    public boolean hasEnergy(int amount) {
        return energy >= amount;
    }

    /** The machine's own use; maxExtract (0 for most machines) limits only what others pull. */
    public void consumeEnergy(int amount) {
        energy = Math.max(0, energy - amount);
    }

    /** A generator's output; maxReceive (0 for generators) limits only what others push. */
    public void addEnergy(int amount) {
        energy += Math.min(capacity - energy, amount);
    }

    /** Loads the saved amount. */
    public void setEnergy(int energy) {
        this.energy = Math.max(0, Math.min(capacity, energy));
    }
}
