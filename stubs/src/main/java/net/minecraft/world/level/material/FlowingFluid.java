// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form (no spreading here).
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }

    public FluidState getFlowing(int amount, boolean falling) { return getFlowing().defaultFluidState(); }
}
