/*
 * Registers the mod's single creative-mode tab and fills it with the mod's items and blocks in a
 * fixed order. CREATIVE_TABS is a deferred register for the creative-tab registry under the mod
 * id, and MAIN_TAB is its one entry; the tab exists only once that register has been attached to
 * the mod event bus. The icon and contents are given as lambdas, so the item and block holders are
 * resolved only when the game builds the tab, after registration has finished.
 * withTabsBefore(COMBAT) orders this tab after the vanilla combat tab.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.tab;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    /**
     * The tab's registry name, analysis_calibration_mod_1785553869:main_tab, comes from this
     * namespace together with the name passed to register below.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "analysis_calibration_mod_1785553869");

    /**
     * This holds the registered tab. Calling get on it before the register has fired throws, so
     * other code should read it only after registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_TABS.register("main_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.analysis_calibration_mod_1785553869"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> new ItemStack(ModBlocks.ANALYZER.get()))
                    .displayItems((parameters, output) -> {
                        // Each accept adds one stack of the given item, and the order of these
                        // calls is the order shown in the tab: items first, then blocks. Vanilla
                        // throws when the same stack is added twice to a tab, so each new entry
                        // must appear exactly once. The lambda runs again whenever the tab
                        // contents are rebuilt, and each get here needs a holder that is already
                        // registered.
                        output.accept(ModItems.DATA_CARD.get());
                        output.accept(ModItems.CREATIVE_DATA_CARD.get());
                        output.accept(ModItems.INJECTION_EMPTY.get());
                        output.accept(ModItems.INJECTION_BLOOD.get());
                        output.accept(ModItems.INJECTION_FULL.get());
                        output.accept(ModItems.PHOTO.get());
                        output.accept(ModItems.REPLICATED_PHOTO.get());
                        output.accept(ModItems.ENDER_BINDING_PHOTO.get());
                        // These seven entries sit next to each other only because of their place
                        // in this sequence. Inserting another item between them shifts every later
                        // entry's position in the tab.
                        output.accept(ModItems.WIND_CRYSTAL.get());
                        output.accept(ModItems.FIRE_CRYSTAL.get());
                        output.accept(ModItems.WATER_CRYSTAL.get());
                        output.accept(ModItems.GRASS_CRYSTAL.get());
                        output.accept(ModItems.THUNDER_CRYSTAL.get());
                        output.accept(ModItems.ICE_CRYSTAL.get());
                        output.accept(ModItems.ROCK_CRYSTAL.get());
                        output.accept(ModItems.ACCELERATOR_BINDER.get());
                        output.accept(ModItems.INTERACTION_BINDER.get());
                        output.accept(ModItems.WIRELESS_LOUDSPEAKER.get());
                        output.accept(ModItems.EXTRA_DOUBLING_CARD.get());
                        output.accept(ModItems.ENTANGLEMENT_CARD.get());
                        output.accept(ModItems.PARDON_SCEPTER.get());
                        output.accept(ModItems.SPAWNER_DESTROYER.get());
                        output.accept(ModItems.OPERATION_PRIME.get());
                        output.accept(ModItems.MIRROR_SELECTOR.get());
                        output.accept(ModItems.STRUCTURE_BINDING_CARD.get());
                        output.accept(ModItems.BRIDGE_BINDER.get());
                        output.accept(ModItems.MYRIAD_SEED.get());
                        output.accept(ModItems.MYRIAD_ESSENCE.get());
                        output.accept(ModItems.RIFT_METAL_INGOT.get());
                        output.accept(ModItems.ENERGY_CRYSTAL_SHARD.get());
                        output.accept(ModItems.BEYOND_CAUSE_AND_EFFECT.get());
                        output.accept(ModItems.VOID_ENERGY_CRYSTAL.get());
                        // The two upgrade items sit side by side only because of where they appear
                        // in this list.
                        output.accept(ModItems.SPEED_UPGRADE.get());
                        output.accept(ModItems.ENERGY_UPGRADE.get());
                        output.accept(ModItems.NEURAL_TOKEN.get());
                        output.accept(ModItems.BASIC_CAUSALITY_LOGIC_CIRCUIT.get());
                        output.accept(ModItems.ADVANCED_CAUSALITY_LOGIC_CIRCUIT.get());
                        output.accept(ModItems.ULTIMATE_CAUSALITY_LOGIC_CIRCUIT.get());
                        output.accept(ModItems.META_ENERGY_BUCKET.get());
                        output.accept(ModItems.COLLOID_BOTTLE.get());
                        output.accept(ModItems.COLLOID_GUN.get());
                        // COLLOID_BLOCK is taken from ModItems, so it is added through an item
                        // holder, unlike the entries below, which pass blocks.
                        output.accept(ModItems.COLLOID_BLOCK.get());
                        // Blocks
                        output.accept(ModBlocks.DARK_SHELL.get());
                        // Blocks are passed as ItemLike, so each stack is made from the block's
                        // item form rather than from the block itself.
                        output.accept(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get());
                        output.accept(ModBlocks.ENERGY_CRYSTAL_CLUSTER.get());
                        // ANALYZER is also the tab icon, so renaming or removing its holder
                        // affects both the icon and this entry.
                        output.accept(ModBlocks.ANALYZER.get());
                        output.accept(ModBlocks.CALIBRATION_MACHINE.get());
                        output.accept(ModBlocks.PHOTO_REPLICATOR.get());
                        output.accept(ModBlocks.ELEMENT_ANALYZER.get());
                        output.accept(ModBlocks.ELEMENT_ATTACHER.get());
                        output.accept(ModBlocks.VOID_ENERGY_ACCELERATOR.get());
                        output.accept(ModBlocks.QUANTUM_TERMINAL.get());
                        output.accept(ModBlocks.LOUDSPEAKER.get());
                        output.accept(ModBlocks.ENVIRONMENT_SIMULATOR.get());
                        output.accept(ModBlocks.TIME_STASIS.get());
                        output.accept(ModBlocks.STATUS_RECORDER.get());
                        output.accept(ModBlocks.VIRTUAL_LIFE_SIMULATOR.get());
                        output.accept(ModBlocks.GENESIS_CARVER.get());
                        output.accept(ModBlocks.ENERGY_DIVIDER.get());
                        output.accept(ModBlocks.CALCULATION_COMPOSITOR.get());
                        output.accept(ModBlocks.DATA_LIBRARY.get());
                        output.accept(ModBlocks.VOID_VITALITY_MACHINE.get());
                        output.accept(ModBlocks.VOID_DISSOLVER.get());
                        output.accept(ModBlocks.ANNIHILATION_IMBUEMENT.get());
                        output.accept(ModBlocks.PROPERTY_USURPER.get());
                        output.accept(ModBlocks.LOGIC_CALCULATOR.get());
                        output.accept(ModBlocks.MIRROR_PROJECTOR.get());
                        output.accept(ModBlocks.VOID_TRADE_MACHINE.get());
                        output.accept(ModBlocks.STRUCTURE_ANALYZER.get());
                        output.accept(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get());
                        output.accept(ModBlocks.MIMIC_BRIDGE.get());
                        output.accept(ModBlocks.LOGIC_CONNECTOR.get());
                        output.accept(ModBlocks.MYRIAD_SIMULATOR_MACHINE.get());
                        output.accept(ModBlocks.GRAVITY_SIMULATOR_MACHINE.get());
                        output.accept(ModBlocks.SAMPLE_BLOCK.get());
                        output.accept(ModBlocks.RIFT_ANCHOR.get());
                        output.accept(ModBlocks.CAUSALITY_ETCHER.get());
                        output.accept(ModBlocks.LIVING_EXTRACTOR.get());
                        output.accept(ModBlocks.COSMIC_SMELTER.get());
                        output.accept(ModBlocks.WEATHER_COMMANDER.get());
                        output.accept(ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get());
                        output.accept(ModBlocks.COMBUSTION_GENERATOR.get());
                        output.accept(ModBlocks.TELEKINETIC_GENERATOR.get());
                        output.accept(ModBlocks.FORTUNE_DICE_MACHINE.get());
                        output.accept(ModBlocks.LEGION_WAR_SIMULATOR.get());
                        // As the final accept, this block is shown last in the tab. build() runs
                        // only after the whole displayItems lambda has been set on the builder.
                        output.accept(ModBlocks.META_ENERGY_REPOSITORY.get());
                    }).build());
}
