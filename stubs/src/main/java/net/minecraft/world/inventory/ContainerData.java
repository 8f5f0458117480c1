// Stand-in for Minecraft's ContainerData: a few integers a menu keeps in sync (e.g. progress, energy).
package net.minecraft.world.inventory;

public interface ContainerData {
    int get(int index);

    void set(int index, int value);

    int getCount();
}
