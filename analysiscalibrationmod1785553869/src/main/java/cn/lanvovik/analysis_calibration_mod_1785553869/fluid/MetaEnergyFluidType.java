package cn.lanvovik.analysis_calibration_mod_1785553869.fluid;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Fluid type of meta energy. It keeps the still and flowing textures that ModFluids names, for
 * the client side to draw the fluid with.
 */
public class MetaEnergyFluidType extends FluidType {
    private final ResourceLocation stillTexture;
    private final ResourceLocation flowingTexture;

    public MetaEnergyFluidType(FluidType.Properties properties, ResourceLocation stillTexture,
                               ResourceLocation flowingTexture) {
        super(properties);
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
    }

    public ResourceLocation getStillTexture() {
        return stillTexture;
    }

    public ResourceLocation getFlowingTexture() {
        return flowingTexture;
    }
}
