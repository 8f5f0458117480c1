// Stand-in for Minecraft's Fluids: the vanilla fluids the code names, registered into
// BuiltInRegistries.FLUID when this class initialises.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Empty());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Water(false));
    public static final FlowingFluid WATER = register("water", new Water(true));

    private static FluidType waterType;

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }

    private static final class Empty extends Fluid {
        private static final FluidType TYPE = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));

        @Override
        public Item getBucket() { return Items.AIR; }

        @Override
        public boolean isSource(FluidState state) { return false; }

        @Override
        public boolean isEmpty() { return true; }

        @Override
        public BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }

        @Override
        public FluidType getFluidType() { return TYPE; }
    }

    private static final class Water extends FlowingFluid {
        private final boolean source;

        Water(boolean source) {
            this.source = source;
        }

        @Override
        public Fluid getFlowing() { return FLOWING_WATER; }

        @Override
        public Fluid getSource() { return WATER; }

        @Override
        public Item getBucket() { return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("water_bucket")); }

        @Override
        public boolean isSource(FluidState state) { return source; }

        @Override
        public boolean isSame(Fluid fluid) { return fluid == WATER || fluid == FLOWING_WATER; }

        /**
         * Ignores the state and always gives the water block's default state; Minecraft sets the
         * block's level from the fluid's amount and falling flag.
         */
        @Override
        public BlockState createLegacyBlock(FluidState state) { return Blocks.WATER.defaultBlockState(); }

        @Override
        public FluidType getFluidType() {
            // Built on first call with only a description id; NeoForge's water type also sets
            // further properties, such as its sounds.
            if (waterType == null) waterType = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));
            return waterType;
        }
    }
}
