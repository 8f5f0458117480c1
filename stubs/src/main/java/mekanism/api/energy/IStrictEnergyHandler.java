// Stand-in for Mekanism's IStrictEnergyHandler: energy containers in joules; insert returns the rest, extract what was taken.
package mekanism.api.energy;

import mekanism.api.Action;

public interface IStrictEnergyHandler {
    int getEnergyContainerCount();

    long getEnergy(int container);

    long getMaxEnergy(int container);

    /** Returns the part of the amount that was not accepted. */
    long insertEnergy(int container, long amount, Action action);

    /** Returns the amount taken. */
    long extractEnergy(int container, long amount, Action action);

    default long insertEnergy(long amount, Action action) {
        long rest = amount;
        for (int c = 0; c < getEnergyContainerCount() && rest > 0; c++) {
            rest = insertEnergy(c, rest, action);
        }
        return rest;
    }

    default long extractEnergy(long amount, Action action) {
        long taken = 0;
        for (int c = 0; c < getEnergyContainerCount() && taken < amount; c++) {
            taken += extractEnergy(c, amount - taken, action);
        }
        return taken;
    }
}
