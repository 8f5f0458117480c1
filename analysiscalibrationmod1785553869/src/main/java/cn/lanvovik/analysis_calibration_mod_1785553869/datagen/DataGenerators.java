/*
 * Hooks this mod into a data run by adding its providers to the DataGenerator when GatherDataEvent
 * fires. Each provider is gated by a flag from the event: the item model provider runs only for
 * client output, while the tag, loot and dimension providers run only for server output. All of
 * them write under the same pack output, and the server ones share one registry lookup future.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.data.DatapackBuiltinEntriesProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Adds this mod's providers to a data run: item models for the client pack; block tags, block
 * loot tables and the legion_war dimension for the server pack.
 */
@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869", bus = EventBusSubscriber.Bus.MOD)
public class DataGenerators {

    /**
     * Found through the class annotation on the mod event bus, so the method has to stay static.
     */
    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();
        // A future rather than a finished lookup, so each provider waits on it when it runs.
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        generator.addProvider(event.includeClient(), new ModItemModelProvider(output, existingFileHelper));
        generator.addProvider(event.includeServer(), new ModBlockTagProvider(output, lookupProvider, existingFileHelper));
        // The empty set names no required tables, and the one sub-provider builds its tables with
        // the block loot parameter set.
        generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(ModBlockLootTableProvider::new, LootContextParamSets.BLOCK)),
                lookupProvider));
        // The dimension type goes first: the level stem bootstrap looks it up.
        generator.addProvider(event.includeServer(), new DatapackBuiltinEntriesProvider(output, lookupProvider,
                new RegistrySetBuilder()
                        .add(Registries.DIMENSION_TYPE, ModDimensions::bootstrapDimensionType)
                        .add(Registries.LEVEL_STEM, ModDimensions::bootstrapLevelStem),
                Set.of("analysis_calibration_mod_1785553869")));
    }
}
