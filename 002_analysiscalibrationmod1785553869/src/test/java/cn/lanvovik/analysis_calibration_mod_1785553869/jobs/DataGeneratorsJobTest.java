package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J62 (joined to the real host's data run): on GatherDataEvent the mod's listener adds its item
 * model, block tag, block loot and dimension providers, and running the generator runs them all.
 */
class DataGeneratorsJobTest {
    private static final String MOD = "analysis_calibration_mod_1785553869";

    @Test
    void aDataRunGathersAndRunsEveryProvider(@TempDir Path out) throws IOException {
        try (Sandbox s = new Sandbox()) {
            DataGenerator generator = new DataGenerator(out);
            // Texture checks off: the checkout holds no textures (see the report on resources).
            StandInLoader.getModBus().post(new GatherDataEvent(generator, new ExistingFileHelper(List.of(), false),
                    CompletableFuture.<HolderLookup.Provider>completedFuture(s.server.registryAccess()), true, true));
            List<DataProvider> providers = generator.getProviders();
            assertEquals(4, providers.size());

            generator.run();

            assertTrue(Files.exists(out.resolve("assets/" + MOD + "/models/item/data_card.json")));
            assertTrue(Files.readString(out.resolve("data/minecraft/tags/block/mineable/pickaxe.json"))
                    .contains(MOD + ":analyzer"));
            LootTableProvider loot = provider(providers, LootTableProvider.class);
            assertTrue(loot.getTables().containsKey(ModBlocks.LEGION_WAR_SIMULATOR.get().getLootTable()));

            // The dimension the data run builds is the one the shipped data files give the server.
            var entries = provider(providers, DatapackBuiltinEntriesProvider.class).getEntries();
            DimensionType built = (DimensionType) entries.get(ModDimensions.LEGION_WAR_TYPE).value();
            DimensionType loaded = s.server.getLevel(ModDimensions.LEGION_WAR).dimensionType();
            assertEquals(List.of(built.fixedTime(), built.hasSkyLight(), built.minY(), built.height(),
                            built.logicalHeight(), built.effectsLocation(), built.ambientLight()),
                    List.of(loaded.fixedTime(), loaded.hasSkyLight(), loaded.minY(), loaded.height(),
                            loaded.logicalHeight(), loaded.effectsLocation(), loaded.ambientLight()));
            assertEquals(built, ((LevelStem) entries.get(ModDimensions.LEGION_WAR_STEM).value()).type().value());
        }
    }

    private static <T> T provider(List<DataProvider> providers, Class<T> type) {
        return providers.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
