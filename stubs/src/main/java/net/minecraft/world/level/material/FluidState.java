// Stand-in for Minecraft's FluidState: a fluid in a block (source or flowing), answering its amount.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Carries no level or falling value, unlike Minecraft's FluidState, which holds those as
 * properties.
 */
public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() { return fluid; }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean isEmpty() { return fluid.isEmpty(); }

    public boolean isSource() { return source && fluid.isSource(this); }

    public int getAmount() { return fluid.isEmpty() ? 0 : fluid.getAmount(this); }

    public BlockState createLegacyBlock() { return fluid.createLegacyBlock(this); }

    @Override
    public String toString() { return fluid + (isSource() ? "[source]" : "[flowing]"); }
}
