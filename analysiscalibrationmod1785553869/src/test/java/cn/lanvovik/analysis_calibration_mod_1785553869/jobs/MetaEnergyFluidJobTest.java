/*
 * Opens the Calculation Compositor's screen and clicks its tank slot with a meta energy bucket,
 * then with the empty bucket it gets back. The first click pours 1000 mB in and the second fills
 * the bucket again. The block's fluid handler capability is read alongside to check amounts, that
 * water is refused, and that an empty tank leaves a bucket empty. The fluid's source, flowing
 * form, type, bucket and block are checked to point at each other, and a second test pours the
 * bucket onto bedrock and expects the fluid block above it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/** The meta energy fluid and its bucket, poured into a machine tank through the machine's screen or out onto a block. */
class MetaEnergyFluidJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /** The tank slot of the Calculation Compositor screen, from its top-left corner. */
    private static final int TANK_X = 27;
    private static final int TANK_Y = 37;

    @Test
    void bucketPoursIntoACompositorTankAndFillsBackOut() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.CALCULATION_COMPOSITOR.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            // Fetched with a null side; this handler shows the tank as the screen clicks change
            // it.
            IFluidHandler tank = s.level.getCapability(Capabilities.FluidHandler.BLOCK, POS, null);

            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            // clickScreen returns whether the click was handled, so true here shows the tank slot
            // sits at these coordinates.
            assertTrue(s.clickScreen(TANK_X, TANK_Y));
            assertEquals(1000, tank.getFluidInTank(0).getAmount());
            assertSame(ModFluids.META_ENERGY_SOURCE.get(), tank.getFluidInTank(0).getFluid());
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));

            // The bucket in hand is now empty, so the same click fills it and drains the tank.
            s.clickScreen(TANK_X, TANK_Y);
            assertTrue(s.player.getMainHandItem().is(ModItems.META_ENERGY_BUCKET.get()));
            assertTrue(tank.getFluidInTank(0).isEmpty());

            // The tank takes meta energy only, also from a pipe; an empty tank fills no bucket.
            assertEquals(0, tank.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
            s.hold(new ItemStack(Items.BUCKET));
            s.clickScreen(TANK_X, TANK_Y);
            // The bucket stays empty because the tank was emptied by the refill and the water was
            // refused.
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));

            // The fluid's forms, bucket and world block are joined to each other.
            BaseFlowingFluid source = (BaseFlowingFluid) ModFluids.META_ENERGY_SOURCE.get();
            assertSame(source, ModFluids.META_ENERGY_FLOWING.get().getSource());
            assertSame(ModFluids.META_ENERGY_TYPE.get(), source.getFluidType());
            assertSame(ModItems.META_ENERGY_BUCKET.get(), source.getBucket());
            // The source's block form must be the mod's fluid block, closing the chain fluid,
            // bucket, block.
            assertSame(ModBlocks.META_ENERGY_FLUID_BLOCK.get(), source.createLegacyBlock(null).getBlock());
        }
    }

    @Test
    void bucketUsedOnABlockPlacesTheFluidBlockBesideIt() {
        try (Sandbox s = new Sandbox()) {
            s.level.setBlockAndUpdate(POS, Blocks.BEDROCK.defaultBlockState());
            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            s.use(POS);
            // The fluid goes to the block above the used bedrock, not into it.
            assertSame(ModBlocks.META_ENERGY_FLUID_BLOCK.get(), s.level.getBlockState(POS.above()).getBlock());
            assertTrue(s.level.getFluidState(POS.above()).is(ModFluids.META_ENERGY_SOURCE.get()));
            // Pouring leaves an empty bucket in hand, as pouring into the tank did.
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));
        }
    }
}
