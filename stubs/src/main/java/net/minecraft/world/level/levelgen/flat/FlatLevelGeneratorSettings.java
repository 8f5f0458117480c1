// Stand-in for Minecraft's FlatLevelGeneratorSettings: a flat world's biome and layers (kept, not generated).
package net.minecraft.world.level.levelgen.flat;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;

public class FlatLevelGeneratorSettings {
    private final Optional<HolderSet<?>> structureOverrides;
    private final Holder<Biome> biome;
    private final List<?> layers;

    public FlatLevelGeneratorSettings(Optional<HolderSet<?>> structureOverrides, Holder<Biome> biome, List<?> layers) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.layers = layers;
    }

    public Holder<Biome> getBiome() { return biome; }

    public List<?> getLayersInfo() { return layers; }

    public Optional<HolderSet<?>> structureOverrides() { return structureOverrides; }
}
