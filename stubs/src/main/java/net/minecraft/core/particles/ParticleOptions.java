// Stand-in for Minecraft's ParticleOptions: what a particle effect is (type and parameters).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
