// Stand-in for NeoForge's DynamicFluidContainerModelBuilder: the fluid-container model loader (a bucket showing its fluid).
package net.neoforged.neoforge.client.model.generators.loaders;

import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.client.model.generators.CustomLoaderBuilder;
import net.neoforged.neoforge.client.model.generators.ModelBuilder;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class DynamicFluidContainerModelBuilder<T extends ModelBuilder<T>> extends CustomLoaderBuilder<T> {
    private Fluid fluid;

    protected DynamicFluidContainerModelBuilder(T parent, ExistingFileHelper existingFileHelper) {
        super(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_container"), parent, existingFileHelper);
    }

    public static <T extends ModelBuilder<T>> DynamicFluidContainerModelBuilder<T> begin(T parent, ExistingFileHelper existingFileHelper) {
        return new DynamicFluidContainerModelBuilder<>(parent, existingFileHelper);
    }

    /**
     * Only the fluid can be set here; NeoForge's builder also offers flipGas, applyTint,
     * coverIsMask and applyFluidLuminosity.
     */
    public DynamicFluidContainerModelBuilder<T> fluid(Fluid fluid) {
        this.fluid = fluid;
        return this;
    }

    @Override
    public JsonObject toJson(JsonObject json) {
        super.toJson(json);
        if (fluid == null) {
            throw new IllegalStateException("A fluid container model needs a fluid");
        }
        json.addProperty("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        return json;
    }
}
