/*
 * Registers one creative-mode tab for the mod and lists the mod's items and blocks in it.
 * CREATIVE_TABS only queues the tab, and the tab itself is built when the creative-tab registry is
 * filled. The icon and the item list are given as lambdas, so the ModBlocks and ModItems holders
 * are read only when the tab draws its icon or builds its contents, not when this class loads. The
 * tab exists only once CREATIVE_TABS has been registered on the mod event bus.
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
     * All entries are registered under the mod's namespace, so the tab's full id is that namespace
     * plus "main_tab".
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
        Registries.CREATIVE_MODE_TAB, "analysis_calibration_mod_1785553869"
    );

    /**
     * The title comes from a translation key, so the shown name depends on the language files.
     * withTabsBefore(COMBAT) places this tab after the vanilla combat tab in the tab order.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
        CREATIVE_TABS.register("main_tab", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.analysis_calibration_mod_1785553869"))
            .withTabsBefore(CreativeModeTabs.COMBAT)
            .icon(() -> new ItemStack(ModBlocks.ANALYZER.get()))
            .displayItems((parameters, output) -> {
                // Items appear in the tab in the order they are accepted here: the items, then the
                // blocks, then the bucket. Each get() needs its holder to be registered already,
                // which holds because this lambda runs only when the tab contents are built.
                output.accept(ModItems.DATA_CARD.get());
                output.accept(ModItems.CREATIVE_DATA_CARD.get());
                output.accept(ModItems.INJECTION_EMPTY.get());
                output.accept(ModItems.INJECTION_BLOOD.get());
                output.accept(ModItems.INJECTION_FULL.get());
                output.accept(ModItems.PHOTO.get());
                output.accept(ModItems.REPLICATED_PHOTO.get());
                output.accept(ModItems.ENDER_BINDING_PHOTO.get());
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
                // Blocks are passed as ItemLike, so the tab shows each block's item form rather
                // than the placed block.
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
                output.accept(ModBlocks.DARK_SHELL.get());
                // The bucket is an item but is accepted after all the blocks, so it comes last in
                // the tab.
                output.accept(ModItems.META_ENERGY_BUCKET.get());
            })
            .build()
        );
}
