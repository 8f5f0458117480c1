/*
 * Generates block tag data: which blocks mine fast with a pickaxe, which need at least an iron
 * tool, and which count as budding blocks for the common tag and for an ae2-namespaced tag. The
 * data generator constructs the provider with a future registry lookup and calls addTags once that
 * lookup is ready. Each tag call returns a builder that the chained add calls extend in order, and
 * the result is written as tag JSON files. Entries are appended rather than replacing the tag, so
 * other packs or mods can add more blocks to the same tags.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;

public class ModBlockTagProvider extends BlockTagsProvider {
    /**
     * The key is built from a plain namespace and path, so no AE2 classes are needed at compile or
     * run time. The generated file lands under the ae2 namespace and is only read if a mod using
     * that tag is installed.
     */
    private static final TagKey<Block> AE2_GROWTH_ACCELERATABLE = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("ae2", "growth_acceleratable"));

    public ModBlockTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                               @Nullable ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, "analysis_calibration_mod_1785553869", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // The pickaxe tag lets a pickaxe break these blocks at full speed; it does not restrict
        // drops by itself. COLLOID_BLOCK appears here but not in the iron tag below, so it is
        // pickaxe-effective without an iron tier requirement. The energy crystal cluster is in
        // neither tag.
        tag(BlockTags.MINEABLE_WITH_PICKAXE)
                .add(ModBlocks.ANALYZER.get())
                .add(ModBlocks.CALIBRATION_MACHINE.get())
                .add(ModBlocks.PHOTO_REPLICATOR.get())
                .add(ModBlocks.ELEMENT_ANALYZER.get())
                .add(ModBlocks.ELEMENT_ATTACHER.get())
                .add(ModBlocks.VOID_ENERGY_ACCELERATOR.get())
                .add(ModBlocks.QUANTUM_TERMINAL.get())
                .add(ModBlocks.LOUDSPEAKER.get())
                .add(ModBlocks.ENVIRONMENT_SIMULATOR.get())
                .add(ModBlocks.TIME_STASIS.get())
                .add(ModBlocks.STATUS_RECORDER.get())
                .add(ModBlocks.VIRTUAL_LIFE_SIMULATOR.get())
                .add(ModBlocks.GENESIS_CARVER.get())
                .add(ModBlocks.ENERGY_DIVIDER.get())
                .add(ModBlocks.CALCULATION_COMPOSITOR.get())
                .add(ModBlocks.DATA_LIBRARY.get())
                .add(ModBlocks.VOID_VITALITY_MACHINE.get())
                .add(ModBlocks.VOID_DISSOLVER.get())
                .add(ModBlocks.DARK_SHELL.get())
                .add(ModBlocks.ANNIHILATION_IMBUEMENT.get())
                .add(ModBlocks.PROPERTY_USURPER.get())
                .add(ModBlocks.LOGIC_CALCULATOR.get())
                .add(ModBlocks.MIRROR_PROJECTOR.get())
                .add(ModBlocks.VOID_TRADE_MACHINE.get())
                .add(ModBlocks.STRUCTURE_ANALYZER.get())
                .add(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get())
                .add(ModBlocks.MIMIC_BRIDGE.get())
                .add(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get())
                .add(ModBlocks.LOGIC_CONNECTOR.get())
                .add(ModBlocks.MYRIAD_SIMULATOR_MACHINE.get())
                .add(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get())
                .add(ModBlocks.SAMPLE_BLOCK.get())
                .add(ModBlocks.RIFT_ANCHOR.get())
                .add(ModBlocks.CAUSALITY_ETCHER.get())
                .add(ModBlocks.LIVING_EXTRACTOR.get())
                .add(ModBlocks.COSMIC_SMELTER.get())
                .add(ModBlocks.COLLOID_BLOCK.get())
                .add(ModBlocks.WEATHER_COMMANDER.get())
                .add(ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get())
                .add(ModBlocks.COMBUSTION_GENERATOR.get())
                .add(ModBlocks.TELEKINETIC_GENERATOR.get())
                .add(ModBlocks.FORTUNE_DICE_MACHINE.get())
                .add(ModBlocks.LEGION_WAR_SIMULATOR.get())
                .add(ModBlocks.META_ENERGY_REPOSITORY.get());
        // The iron tier tag matters only for blocks whose properties require the correct tool for
        // drops. For those blocks, a stone or wooden pickaxe breaks the block but yields nothing,
        // while iron or better tiers get the drop defined by the loot tables. A new machine meant
        // to behave like the others must be added to both chains.
        tag(BlockTags.NEEDS_IRON_TOOL)
                .add(ModBlocks.ANALYZER.get())
                .add(ModBlocks.CALIBRATION_MACHINE.get())
                .add(ModBlocks.PHOTO_REPLICATOR.get())
                .add(ModBlocks.ELEMENT_ANALYZER.get())
                .add(ModBlocks.ELEMENT_ATTACHER.get())
                .add(ModBlocks.VOID_ENERGY_ACCELERATOR.get())
                .add(ModBlocks.QUANTUM_TERMINAL.get())
                .add(ModBlocks.LOUDSPEAKER.get())
                .add(ModBlocks.ENVIRONMENT_SIMULATOR.get())
                .add(ModBlocks.TIME_STASIS.get())
                .add(ModBlocks.STATUS_RECORDER.get())
                .add(ModBlocks.VIRTUAL_LIFE_SIMULATOR.get())
                .add(ModBlocks.GENESIS_CARVER.get())
                .add(ModBlocks.ENERGY_DIVIDER.get())
                .add(ModBlocks.CALCULATION_COMPOSITOR.get())
                .add(ModBlocks.DATA_LIBRARY.get())
                .add(ModBlocks.VOID_VITALITY_MACHINE.get())
                .add(ModBlocks.VOID_DISSOLVER.get())
                .add(ModBlocks.DARK_SHELL.get())
                .add(ModBlocks.ANNIHILATION_IMBUEMENT.get())
                .add(ModBlocks.PROPERTY_USURPER.get())
                .add(ModBlocks.LOGIC_CALCULATOR.get())
                .add(ModBlocks.MIRROR_PROJECTOR.get())
                .add(ModBlocks.VOID_TRADE_MACHINE.get())
                .add(ModBlocks.STRUCTURE_ANALYZER.get())
                .add(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get())
                .add(ModBlocks.MIMIC_BRIDGE.get())
                .add(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get())
                .add(ModBlocks.LOGIC_CONNECTOR.get())
                .add(ModBlocks.MYRIAD_SIMULATOR_MACHINE.get())
                .add(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get())
                .add(ModBlocks.SAMPLE_BLOCK.get())
                .add(ModBlocks.RIFT_ANCHOR.get())
                .add(ModBlocks.CAUSALITY_ETCHER.get())
                .add(ModBlocks.LIVING_EXTRACTOR.get())
                .add(ModBlocks.COSMIC_SMELTER.get())
                .add(ModBlocks.WEATHER_COMMANDER.get())
                .add(ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get())
                .add(ModBlocks.COMBUSTION_GENERATOR.get())
                .add(ModBlocks.TELEKINETIC_GENERATOR.get())
                .add(ModBlocks.FORTUNE_DICE_MACHINE.get())
                .add(ModBlocks.LEGION_WAR_SIMULATOR.get())
                .add(ModBlocks.META_ENERGY_REPOSITORY.get());
        // Tags.Blocks.BUDDING_BLOCKS is the shared common tag that other mods can query for
        // budding blocks. The same single block also goes into the ae2 growth_acceleratable tag,
        // so a mod reading that tag will treat it as a member.
        tag(Tags.Blocks.BUDDING_BLOCKS)
                .add(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get());
        tag(AE2_GROWTH_ACCELERATABLE)
                .add(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get());
    }
}
