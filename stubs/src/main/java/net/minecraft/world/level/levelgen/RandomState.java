// Stand-in for Minecraft's RandomState: the generator's noise state; here only a climate sampler.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final Climate.Sampler sampler = new Climate.Sampler();

    public Climate.Sampler sampler() { return sampler; }
}
