/*
 * Produces block tag data for the mod: when data generation runs, addTags puts the same 23 machine
 * blocks into the vanilla pickaxe-mineable tag and into the needs-iron-tool tag. The two chains
 * are written out separately, so a new machine gets both behaviours only if it is appended to both
 * lists.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.BlockTagsProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Both targets are vanilla BlockTags keys, so this provider adds entries to existing minecraft
 * tags rather than defining new tags of its own.
 */
public class ModBlockTagProvider extends BlockTagsProvider {

    /**
     * The lookup future is resolved before addTags runs, and the provider it yields is the
     * argument addTags receives.
     */
    public ModBlockTagProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                               @Nullable ExistingFileHelper existingFileHelper) {
        // Passes the mod id string to the base provider; the tag files themselves land under the
        // minecraft namespace because both tags are vanilla keys.
        super(output, lookupProvider, "analysis_calibration_mod_1785553869", existingFileHelper);
    }

    /**
     * Each get() resolves a deferred block entry, so this method can only run once block
     * registration has finished, as it has by the time data providers run. A block in the pickaxe
     * tag alone would count a pickaxe of any tier as its proper tool. Listing it in the iron tag
     * as well makes wooden and stone pickaxes the wrong tool; for example, a stone pickaxe on the
     * analyzer fails the tier check.
     */
    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // 所有机器方块可用镐挖掘
        tag(BlockTags.MINEABLE_WITH_PICKAXE)
                .add((Block) ModBlocks.ANALYZER.get())
                .add((Block) ModBlocks.CALIBRATION_MACHINE.get())
                .add((Block) ModBlocks.PHOTO_REPLICATOR.get())
                .add((Block) ModBlocks.ELEMENT_ANALYZER.get())
                .add((Block) ModBlocks.ELEMENT_ATTACHER.get())
                .add((Block) ModBlocks.VOID_ENERGY_ACCELERATOR.get())
                .add((Block) ModBlocks.QUANTUM_TERMINAL.get())
                .add((Block) ModBlocks.LOUDSPEAKER.get())
                .add((Block) ModBlocks.ENVIRONMENT_SIMULATOR.get())
                .add((Block) ModBlocks.TIME_STASIS.get())
                .add((Block) ModBlocks.STATUS_RECORDER.get())
                .add((Block) ModBlocks.VIRTUAL_LIFE_SIMULATOR.get())
                .add((Block) ModBlocks.GENESIS_CARVER.get())
                .add((Block) ModBlocks.ENERGY_DIVIDER.get())
                .add((Block) ModBlocks.CALCULATION_COMPOSITOR.get())
                .add((Block) ModBlocks.DATA_LIBRARY.get())
                .add((Block) ModBlocks.VOID_VITALITY_MACHINE.get())
                .add((Block) ModBlocks.VOID_DISSOLVER.get())
                .add((Block) ModBlocks.DARK_SHELL.get())
                .add((Block) ModBlocks.ANNIHILATION_IMBUEMENT.get())
                .add((Block) ModBlocks.PROPERTY_USURPER.get())
                .add((Block) ModBlocks.LOGIC_CALCULATOR.get())
                .add((Block) ModBlocks.MIRROR_PROJECTOR.get());

        // 所有机器方块需要铁镐才能正常掉落
        tag(BlockTags.NEEDS_IRON_TOOL)
                .add((Block) ModBlocks.ANALYZER.get())
                .add((Block) ModBlocks.CALIBRATION_MACHINE.get())
                .add((Block) ModBlocks.PHOTO_REPLICATOR.get())
                .add((Block) ModBlocks.ELEMENT_ANALYZER.get())
                .add((Block) ModBlocks.ELEMENT_ATTACHER.get())
                .add((Block) ModBlocks.VOID_ENERGY_ACCELERATOR.get())
                .add((Block) ModBlocks.QUANTUM_TERMINAL.get())
                .add((Block) ModBlocks.LOUDSPEAKER.get())
                .add((Block) ModBlocks.ENVIRONMENT_SIMULATOR.get())
                .add((Block) ModBlocks.TIME_STASIS.get())
                .add((Block) ModBlocks.STATUS_RECORDER.get())
                .add((Block) ModBlocks.VIRTUAL_LIFE_SIMULATOR.get())
                .add((Block) ModBlocks.GENESIS_CARVER.get())
                .add((Block) ModBlocks.ENERGY_DIVIDER.get())
                .add((Block) ModBlocks.CALCULATION_COMPOSITOR.get())
                .add((Block) ModBlocks.DATA_LIBRARY.get())
                .add((Block) ModBlocks.VOID_VITALITY_MACHINE.get())
                .add((Block) ModBlocks.VOID_DISSOLVER.get())
                .add((Block) ModBlocks.DARK_SHELL.get())
                .add((Block) ModBlocks.ANNIHILATION_IMBUEMENT.get())
                .add((Block) ModBlocks.PROPERTY_USURPER.get())
                .add((Block) ModBlocks.LOGIC_CALCULATOR.get())
                .add((Block) ModBlocks.MIRROR_PROJECTOR.get());
    }
}
