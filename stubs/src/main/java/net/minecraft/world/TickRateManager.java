// Stand-in for Minecraft's TickRateManager: whether the game is frozen (a frozen level ticks only players).
package net.minecraft.world;

public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() { return frozen; }

    public void setFrozen(boolean frozen) { this.frozen = frozen; }
}
