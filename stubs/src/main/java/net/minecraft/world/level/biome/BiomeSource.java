// Stand-in for Minecraft's BiomeSource: a generator's biome answer; here one fixed biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource implements BiomeResolver {
    private final Holder<Biome> biome;

    public BiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return biome; }
}
