// Stand-in for Minecraft's Biomes: keys of the vanilla biomes the code names; defaultFor(level)
// gives the biome a chunk reports before anything changed it (plains, or the first biome known).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Biomes {
    public static final ResourceKey<Biome> THE_VOID = register("the_void");
    public static final ResourceKey<Biome> PLAINS = register("plains");

    private static Holder<Biome> fallback;

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String id) {
        return ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(id));
    }

    /** The level's plains biome when its registries have it, else a bare biome. */
    public static Holder<Biome> defaultFor(Level level) {
        if (level.registryAccess() != null) {
            Registry<Biome> reg = level.registryAccess().registry(Registries.BIOME).orElse(null);
            if (reg != null) {
                var plains = reg.getHolder(PLAINS);
                if (plains.isPresent()) return plains.get();
            }
        }
        if (fallback == null) fallback = Holder.direct(new Biome(MobSpawnSettings.EMPTY));
        return fallback;
    }
}
