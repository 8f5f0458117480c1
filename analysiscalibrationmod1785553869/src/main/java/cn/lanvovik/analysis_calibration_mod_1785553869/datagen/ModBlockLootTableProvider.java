/*
 * Builds the block loot tables during data generation. Most listed blocks drop themselves as a
 * single item, while the energy crystal cluster drops a random number of energy crystal shards.
 * The vanilla sub-provider calls generate to collect the tables and then checks them against
 * getKnownBlocks. Because that method returns every block registered through ModBlocks.BLOCKS,
 * each registered block must either get an entry in generate or have its loot table disabled.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.datagen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;

public class ModBlockLootTableProvider extends BlockLootSubProvider {
    protected ModBlockLootTableProvider(HolderLookup.Provider registries) {
        // The empty set means no item is exempt from the explosion survival condition that
        // dropSelf attaches, so these self drops follow the vanilla rules for blocks destroyed by
        // explosions.
        super(Set.of(), FeatureFlags.DEFAULT_FLAGS, registries);
    }

    @Override
    protected void generate() {
        dropSelf(ModBlocks.ANALYZER.get());
        dropSelf(ModBlocks.CALIBRATION_MACHINE.get());
        dropSelf(ModBlocks.PHOTO_REPLICATOR.get());
        dropSelf(ModBlocks.ELEMENT_ANALYZER.get());
        dropSelf(ModBlocks.ELEMENT_ATTACHER.get());
        dropSelf(ModBlocks.VOID_ENERGY_ACCELERATOR.get());
        dropSelf(ModBlocks.QUANTUM_TERMINAL.get());
        dropSelf(ModBlocks.LOUDSPEAKER.get());
        dropSelf(ModBlocks.ENVIRONMENT_SIMULATOR.get());
        dropSelf(ModBlocks.TIME_STASIS.get());
        dropSelf(ModBlocks.STATUS_RECORDER.get());
        dropSelf(ModBlocks.VIRTUAL_LIFE_SIMULATOR.get());
        dropSelf(ModBlocks.GENESIS_CARVER.get());
        dropSelf(ModBlocks.ENERGY_DIVIDER.get());
        dropSelf(ModBlocks.CALCULATION_COMPOSITOR.get());
        dropSelf(ModBlocks.DATA_LIBRARY.get());
        dropSelf(ModBlocks.VOID_VITALITY_MACHINE.get());
        dropSelf(ModBlocks.VOID_DISSOLVER.get());
        dropSelf(ModBlocks.DARK_SHELL.get());
        dropSelf(ModBlocks.ANNIHILATION_IMBUEMENT.get());
        dropSelf(ModBlocks.PROPERTY_USURPER.get());
        dropSelf(ModBlocks.LOGIC_CALCULATOR.get());
        dropSelf(ModBlocks.MIRROR_PROJECTOR.get());
        dropSelf(ModBlocks.VOID_TRADE_MACHINE.get());
        dropSelf(ModBlocks.STRUCTURE_ANALYZER.get());
        dropSelf(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get());
        dropSelf(ModBlocks.MIMIC_BRIDGE.get());
        dropSelf(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get());
        dropSelf(ModBlocks.LOGIC_CONNECTOR.get());
        dropSelf(ModBlocks.MYRIAD_SIMULATOR_MACHINE.get());
        dropSelf(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get());
        dropSelf(ModBlocks.SAMPLE_BLOCK.get());
        dropSelf(ModBlocks.RIFT_ANCHOR.get());
        dropSelf(ModBlocks.CAUSALITY_ETCHER.get());
        dropSelf(ModBlocks.LIVING_EXTRACTOR.get());
        dropSelf(ModBlocks.COSMIC_SMELTER.get());
        dropSelf(ModBlocks.WEATHER_COMMANDER.get());
        dropSelf(ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get());
        dropSelf(ModBlocks.COMBUSTION_GENERATOR.get());
        dropSelf(ModBlocks.TELEKINETIC_GENERATOR.get());
        dropSelf(ModBlocks.FORTUNE_DICE_MACHINE.get());
        dropSelf(ModBlocks.LEGION_WAR_SIMULATOR.get());
        // One pool is rolled once with a single entry, and the uniform count from 2.0 to 4.0
        // becomes a whole number, giving 2, 3 or 4 shards per break. Because this table is built
        // by hand rather than through dropSelf, it carries no explosion condition.
        add(ModBlocks.ENERGY_CRYSTAL_CLUSTER.get(),
                LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                        .add(LootItem.lootTableItem((ItemLike) ModItems.ENERGY_CRYSTAL_SHARD.get())
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(2.0F, 4.0F))))));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Each registry entry is mapped to its block, so any block added to ModBlocks.BLOCKS joins
        // the missing-table check without editing this method.
        return ModBlocks.BLOCKS.getEntries().stream().map(Holder::value).toList();
    }
}
