// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod names, registered by id.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = Registry.register(BuiltInRegistries.PARTICLE_TYPE, "dust",
        new ParticleType<DustParticleOptions>(false) { });
    public static final SimpleParticleType ENCHANT = register("enchant");

    private ParticleTypes() {}

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, name, new SimpleParticleType(false));
    }
}
