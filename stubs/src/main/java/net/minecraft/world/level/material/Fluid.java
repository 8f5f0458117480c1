// Stand-in for Minecraft's Fluid (with NeoForge's getFluidType): a fluid kind, its states, bucket and block.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class Fluid {
    private FluidState defaultState;

    public final FluidState defaultFluidState() {
        if (defaultState == null) defaultState = new FluidState(this, true);
        return defaultState;
    }

    public abstract Item getBucket();

    public abstract boolean isSource(FluidState state);

    /**
     * Flowing states always report 7 here; in Minecraft a flowing fluid's amount comes from its
     * level property.
     */
    public int getAmount(FluidState state) { return isSource(state) ? 8 : 7; }

    public boolean isEmpty() { return false; }

    public boolean isSame(Fluid fluid) { return fluid == this; }

    public abstract BlockState createLegacyBlock(FluidState state);

    public abstract FluidType getFluidType();

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.getHolder(BuiltInRegistries.FLUID.getKey(this)).orElseThrow();
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.FLUID.getKey(this);
        return "Fluid{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
