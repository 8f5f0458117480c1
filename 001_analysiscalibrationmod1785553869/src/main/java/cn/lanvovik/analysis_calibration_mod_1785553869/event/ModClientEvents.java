/*
 * Sets up the mod's client-side visuals while the game loads. It gives the two forms of the energy
 * fluid translucent rendering, gives the frame entity a renderer, links each mod menu type to the
 * screen the client opens for it, and attaches an overlay decorator to the data card item.
 * NeoForge finds the three static handlers through the class annotation and calls each one when
 * its event is posted. The handlers share no state and do not depend on each other's order. Each
 * resolves registry objects with get(), which works because these events fire after the mod's
 * registrations are complete.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import cn.lanvovik.analysis_calibration_mod_1785553869.entity.ModEntityTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.DataCardDecorator;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAttacherMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAttacherScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GenesisCarverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GenesisCarverScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ModMenuTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PhotoReplicatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PhotoReplicatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RemoteContainerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RemoteContainerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidVitalityMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidVitalityMachineScreen;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT stops this subscriber from being registered on a dedicated server, so the
 * client-only screen and renderer classes it references are never loaded there. The MOD bus is
 * needed because setup, screen and decoration registration are mod lifecycle events, and the modid
 * must match the mod's declared id.
 */
@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClientEvents {
    /**
     * Runs once during client startup. The setup events of different mods can run in parallel on
     * worker threads.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The render-layer and entity-renderer registries are plain static maps that are not
        // guarded for concurrent access, so the writes are queued to run on the main thread
        // instead of running directly on the worker thread.
        event.enqueueWork(() -> {
            // Fluids render in the solid layer unless told otherwise, so without this the fluid
            // would draw opaque. The source form and the flowing form are separate Fluid objects,
            // and each needs its own entry, or the flowing blocks would look different from the
            // still ones.
            ItemBlockRenderTypes.setRenderLayer(ModFluids.META_ENERGY_SOURCE.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ModFluids.META_ENERGY_FLOWING.get(), RenderType.translucent());

            // Reuses the vanilla item frame renderer by passing its constructor as the renderer
            // factory. ItemFrameRenderer is bounded to ItemFrame subclasses, so this line only
            // compiles while the usurper frame entity type produces an ItemFrame-derived entity.
            EntityRenderers.register(ModEntityTypes.USURPER_FRAME.get(), ItemFrameRenderer::new);
        });
    }

    /**
     * When the server opens a menu, the client builds the matching menu object from the synced
     * menu type and then calls the factory registered here to build the screen. A menu type left
     * out of this method opens no screen on the client, even though the server-side menu still
     * exists.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The explicit lambda parameter types tie each factory to its menu type's generic
        // argument. Pairing a menu type with the wrong menu class is therefore a compile error,
        // not a runtime ClassCastException. Each lambda does the same job as a screen constructor
        // reference.
        event.register(ModMenuTypes.ANALYZER.get(),
                (AnalyzerMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new AnalyzerScreen(menu, inventory, title));
        event.register(ModMenuTypes.CALIBRATION_MACHINE.get(),
                (CalibrationMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new CalibrationScreen(menu, inventory, title));
        event.register(ModMenuTypes.PHOTO_REPLICATOR.get(),
                (PhotoReplicatorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new PhotoReplicatorScreen(menu, inventory, title));
        event.register(ModMenuTypes.ELEMENT_ANALYZER.get(),
                (ElementAnalyzerMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new ElementAnalyzerScreen(menu, inventory, title));
        event.register(ModMenuTypes.ELEMENT_ATTACHER.get(),
                (ElementAttacherMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new ElementAttacherScreen(menu, inventory, title));
        event.register(ModMenuTypes.VOID_ENERGY_ACCELERATOR.get(),
                (VoidEnergyAcceleratorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new VoidEnergyAcceleratorScreen(menu, inventory, title));
        event.register(ModMenuTypes.QUANTUM_TERMINAL.get(),
                (QuantumTerminalMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new QuantumTerminalScreen(menu, inventory, title));
        event.register(ModMenuTypes.REMOTE_CONTAINER.get(),
                (RemoteContainerMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) -> new RemoteContainerScreen(menu, inventory, title));
        // From here on, the factories are wrapped over three lines. The pattern is the same: one
        // register call per menu type, each pairing its own Menu class with its own Screen class.
        event.register(ModMenuTypes.ENVIRONMENT_SIMULATOR.get(),
                (EnvironmentSimulatorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new EnvironmentSimulatorScreen(menu, inventory, title));
        event.register(ModMenuTypes.TIME_STASIS.get(),
                (TimeStasisMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new TimeStasisScreen(menu, inventory, title));
        event.register(ModMenuTypes.STATUS_RECORDER.get(),
                (StatusRecorderMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new StatusRecorderScreen(menu, inventory, title));
        event.register(ModMenuTypes.VIRTUAL_LIFE_SIMULATOR.get(),
                (VirtualLifeSimulatorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new VirtualLifeSimulatorScreen(menu, inventory, title));
        event.register(ModMenuTypes.GENESIS_CARVER.get(),
                (GenesisCarverMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new GenesisCarverScreen(menu, inventory, title));
        event.register(ModMenuTypes.ENERGY_DIVIDER.get(),
                (EnergyDividerMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new EnergyDividerScreen(menu, inventory, title));

        event.register(ModMenuTypes.CALCULATION_COMPOSITOR.get(),
                (CalculationCompositorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new CalculationCompositorScreen(menu, inventory, title));
        event.register(ModMenuTypes.DATA_LIBRARY.get(),
                (DataLibraryMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new DataLibraryScreen(menu, inventory, title));
        event.register(ModMenuTypes.VOID_VITALITY_MACHINE.get(),
                (VoidVitalityMachineMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new VoidVitalityMachineScreen(menu, inventory, title));
        // The short Inventory name is the same player inventory type that the fully qualified name
        // refers to elsewhere, so mixing the two spellings changes nothing.
        event.register(ModMenuTypes.VOID_DISSOLVER.get(),
                (VoidDissolverMenu menu, Inventory playerInventory, Component title) ->
                        new VoidDissolverScreen(menu, playerInventory, title));
        event.register(ModMenuTypes.ANNIHILATION_IMBUEMENT.get(),
                (AnnihilationImbuementMenu menu, Inventory playerInventory, Component title) ->
                        new AnnihilationImbuementScreen(menu, playerInventory, title));
        event.register(ModMenuTypes.PROPERTY_USURPER.get(),
                (PropertyUsurperMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new PropertyUsurperScreen(menu, inventory, title));
        event.register(ModMenuTypes.LOGIC_CALCULATOR.get(),
                (LogicCalculatorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new LogicCalculatorScreen(menu, inventory, title));
        event.register(ModMenuTypes.MIRROR_PROJECTOR.get(),
                (MirrorProjectorMenu menu, net.minecraft.world.entity.player.Inventory inventory, Component title) ->
                        new MirrorProjectorScreen(menu, inventory, title));
    }

    /**
     * Item decorators draw extra overlays on top of an item stack wherever it is rendered in a
     * GUI, after the normal item and count are drawn.
     */
    @SubscribeEvent
    public static void registerItemDecorators(RegisterItemDecorationsEvent event) {
        // A single decorator instance is created once and reused for every data card stack drawn.
        // It is registered only for the DATA_CARD item, so other items are unaffected.
        event.register(ModItems.DATA_CARD.get(), new DataCardDecorator());
    }
}
