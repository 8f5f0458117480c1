// Stand-in for a Mekanism machine's energy: one container holding joules up to a capacity.
package mekanism.standin;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;

public class EnergyContainer implements IStrictEnergyHandler {
    private final long capacity;
    private long energy;

    public EnergyContainer(long capacity, long energy) {
        this.capacity = capacity;
        this.energy = Math.min(capacity, energy);
    }

    @Override
    public int getEnergyContainerCount() {
        return 1;
    }

    @Override
    public long getEnergy(int container) {
        return energy;
    }

    @Override
    public long getMaxEnergy(int container) {
        return capacity;
    }

    @Override
    public long insertEnergy(int container, long amount, Action action) {
        long accepted = Math.min(Math.max(0, amount), capacity - energy);
        if (action.execute()) {
            energy += accepted;
        }
        return amount - accepted;
    }

    @Override
    public long extractEnergy(int container, long amount, Action action) {
        long taken = Math.min(Math.max(0, amount), energy);
        if (action.execute()) {
            energy -= taken;
        }
        return taken;
    }
}
