/*
 * Builds the registry keys and datagen bootstrap entries for one custom dimension, all three keys
 * sharing the same namespace and path. The dimension-type bootstrap must run in the same datagen
 * set as the level-stem bootstrap, because the stem looks the type up by key and pairs it with a
 * flat chunk generator. Other code can reach the runtime level key through levelKey().
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.world;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.dimension.BuiltinDimensionTypes;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

// Keys and datagen bootstrap for the legion_war dimension.
public final class ModDimensions {
    private ModDimensions() {
    }

    public static final ResourceKey<DimensionType> LEGION_WAR_TYPE = ResourceKey.create(
            Registries.DIMENSION_TYPE,
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war")
    );

    public static final ResourceKey<LevelStem> LEGION_WAR_STEM = ResourceKey.create(
            Registries.LEVEL_STEM,
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war")
    );

    /**
     * The game names the level loaded from a stem after the stem's location, so this key has to
     * keep the same path as LEGION_WAR_STEM to refer to that level.
     */
    public static final ResourceKey<Level> LEGION_WAR = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war")
    );

    private static ResourceKey<LevelStem> stemKey() {
        return LEGION_WAR_STEM;
    }

    // Overworld-like dimension type with sky light and a fixed night time.
    public static void bootstrapDimensionType(BootstrapContext<DimensionType> context) {
        // minY 0 with height 256 covers block rows 0 through 255, and logicalHeight equals height.
        // The monster settings turn off piglin safety and raids, allow spawns at light levels 0 to
        // 7, and use a block-light limit of 0.
        context.register(LEGION_WAR_TYPE, new DimensionType(
                OptionalLong.of(18000L), // fixedTime
                true,                    // hasSkyLight
                false,                   // hasCeiling
                false,                   // ultraWarm
                false,                   // natural
                1.0,                     // coordinateScale
                false,                   // bedWorks
                false,                   // respawnAnchorWorks
                0,                       // minY
                256,                     // height
                256,                     // logicalHeight
                BlockTags.INFINIBURN_OVERWORLD, // infiniburn
                BuiltinDimensionTypes.OVERWORLD_EFFECTS,           // effectsLocation
                1.0f,                    // ambientLight
                new DimensionType.MonsterSettings(false, false, UniformInt.of(0, 7), 0)
        ));
    }

    // Flat generator with no layers in the void biome — produces an empty world.
    public static void bootstrapLevelStem(BootstrapContext<LevelStem> context) {
        var dimTypes = context.lookup(Registries.DIMENSION_TYPE);
        // getOrThrow fails when LEGION_WAR_TYPE cannot be resolved in the lookup, so
        // bootstrapDimensionType must be registered alongside this method.
        var dimType = dimTypes.getOrThrow(LEGION_WAR_TYPE);
        var biomes = context.lookup(Registries.BIOME);
        // The empty Optional means no structure overrides, and the empty layer list means every
        // chunk generates only air.
        FlatLevelGeneratorSettings flatSettings = new FlatLevelGeneratorSettings(
                Optional.empty(),
                biomes.getOrThrow(Biomes.THE_VOID),
                List.of()
        );
        FlatLevelSource chunkGen = new FlatLevelSource(flatSettings);
        context.register(stemKey(), new LevelStem(dimType, chunkGen));
    }

    /**
     * Returns the same constant as LEGION_WAR, so callers can use either one.
     */
    public static ResourceKey<Level> levelKey() {
        return LEGION_WAR;
    }
}
