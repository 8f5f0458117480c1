// Stand-in for Minecraft's Climate: only the Sampler type that biome lookups pass along (no noise here).
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /** The climate sampler; here it carries nothing. */
    public static final class Sampler {
    }
}
