/*
 * Registers a single custom fluid, meta_energy, as a fluid type plus a source and a flowing
 * variant, using two deferred registers. The registers only take effect once register attaches
 * them to an event bus. Both fluid variants get their properties from makeProperties, which links
 * the type, source and flowing holders with the block and bucket holders, so all of them are
 * resolved lazily when the registers fire.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.fluid;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "analysis_calibration_mod_1785553869");
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "analysis_calibration_mod_1785553869");

    /**
     * Entities cannot swim or drown in this fluid and it does not push them; it also cannot
     * extinguish fire, hydrate, carry boats or create new sources, and fall distance into it is
     * scaled by 0.5.
     */
    public static final DeferredHolder<FluidType, FluidType> META_ENERGY_TYPE = FLUID_TYPES.register("meta_energy",
            () -> new MetaEnergyFluidType(FluidType.Properties.create()
                    .density(1000).viscosity(6000).temperature(300)
                    .lightLevel(0).canSwim(false).canDrown(false).canPushEntity(false)
                    .fallDistanceModifier(0.5f).canExtinguish(false)
                    .canConvertToSource(false).supportsBoating(false).canHydrate(false),
                    // Client-side still/flow textures
                    ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "block/meta_energy_still"),
                    ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "block/meta_energy_flow")));

    public static final DeferredHolder<Fluid, FlowingFluid> META_ENERGY_SOURCE = FLUIDS.register("meta_energy",
            () -> new BaseFlowingFluid.Source(makeProperties()));
    public static final DeferredHolder<Fluid, FlowingFluid> META_ENERGY_FLOWING = FLUIDS.register("meta_energy_flowing",
            () -> new BaseFlowingFluid.Flowing(makeProperties()));

    /**
     * Called once per variant, and each call builds fresh Properties. Holders are passed rather
     * than values, so nothing is fetched before registration. Sideways slope search reaches 6
     * blocks, the level drops by 2 per block instead of water's 1, and the fluid updates every 10
     * ticks.
     */
    private static BaseFlowingFluid.Properties makeProperties() {
        return new BaseFlowingFluid.Properties(META_ENERGY_TYPE, META_ENERGY_SOURCE, META_ENERGY_FLOWING)
                .block(ModBlocks.META_ENERGY_FLUID_BLOCK)
                .bucket(ModItems.META_ENERGY_BUCKET)
                .slopeFindDistance(6)
                .levelDecreasePerBlock(2)
                .tickRate(10);
    }

    /**
     * Both registers must be attached to the mod event bus during setup; otherwise none of the
     * holders above resolve.
     */
    public static void register(IEventBus bus) {
        FLUID_TYPES.register(bus);
        FLUIDS.register(bus);
    }
}
