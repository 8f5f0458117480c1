/*
 * Hooks the client side of the mod into the loader's mod event bus. The loader calls each
 * annotated static method when its registration event fires; none of them call each other, and the
 * tint handlers share only the myriadRgbColor helper. Setup queues fluid render layers and the
 * entity and block-entity renderer factories onto the main thread. The screen event binds one
 * screen constructor to each menu type, and item decorators are attached to three items. The two
 * color events install tint handlers that turn the current world game time into an opaque, cycling
 * RGB color, so the items and blocks that use them shift hue as time passes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ColloidBlockEntityRenderer;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.DimensionRiftRenderer;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.ModEntityTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.DataCardDecorator;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadItemDecorator;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherInventoryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CombustionGeneratorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CosmicSmelterScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAttacherScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GenesisCarverScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GeologicalSurveyMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GravitySimulatorMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LegionWarSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LivingExtractorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MetaEnergyRepositoryScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ModMenuTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MyriadSimulatorMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PhotoReplicatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RemoteContainerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RiftAnchorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.SampleBlockScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StructureAnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TelekineticGeneratorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidTradeMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidVitalityMachineScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.WeatherCommanderScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemFrameRenderer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only, so these references to Minecraft, renderers and screens are never loaded on a
 * dedicated server.
 */
@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class ModClientEvents {
    /**
     * Runs once during client loading, after registries are filled, so the .get() calls on the
     * deferred fluid, entity and block-entity holders can resolve here.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client setup can run in parallel with other mods. enqueueWork moves these render-layer
        // and renderer registrations onto the main thread.
        event.enqueueWork(() -> {
            // Source and flowing are separate fluids, and each needs its own translucent layer
            // entry.
            ItemBlockRenderTypes.setRenderLayer(ModFluids.META_ENERGY_SOURCE.get(), RenderType.translucent());
            ItemBlockRenderTypes.setRenderLayer(ModFluids.META_ENERGY_FLOWING.get(), RenderType.translucent());
            // The frame entity reuses the vanilla item-frame renderer, so it is drawn like an item
            // frame. The constructor reference only compiles if the entity type fits
            // ItemFrameRenderer's generic bound.
            EntityRenderers.register(ModEntityTypes.USURPER_FRAME.get(), ItemFrameRenderer::new);
            // register stores the factory, not a renderer. The game calls the factory with a
            // context when it builds its renderers, so the renderer's constructor must take that
            // context.
            EntityRenderers.register(ModEntityTypes.DIMENSION_RIFT.get(), DimensionRiftRenderer::new);
            // Same pattern for the colloid block entity: only the factory is stored, and the game
            // creates the renderer from it later.
            BlockEntityRenderers.register(ModBlockEntities.COLLOID_BLOCK.get(), ColloidBlockEntityRenderer::new);
        });
    }

    /**
     * Each entry pairs a menu type with a screen constructor that takes the menu, the player
     * inventory and a title component.
     */
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each menu type needs a screen factory registered here, or the client cannot open that
        // menu.
        event.register(ModMenuTypes.ANALYZER.get(), AnalyzerScreen::new);
        event.register(ModMenuTypes.CALIBRATION_MACHINE.get(), CalibrationScreen::new);
        event.register(ModMenuTypes.PHOTO_REPLICATOR.get(), PhotoReplicatorScreen::new);
        event.register(ModMenuTypes.ELEMENT_ANALYZER.get(), ElementAnalyzerScreen::new);
        event.register(ModMenuTypes.ELEMENT_ATTACHER.get(), ElementAttacherScreen::new);
        event.register(ModMenuTypes.VOID_ENERGY_ACCELERATOR.get(), VoidEnergyAcceleratorScreen::new);
        event.register(ModMenuTypes.QUANTUM_TERMINAL.get(), QuantumTerminalScreen::new);
        event.register(ModMenuTypes.REMOTE_CONTAINER.get(), RemoteContainerScreen::new);
        event.register(ModMenuTypes.ENVIRONMENT_SIMULATOR.get(), EnvironmentSimulatorScreen::new);
        event.register(ModMenuTypes.TIME_STASIS.get(), TimeStasisScreen::new);
        event.register(ModMenuTypes.STATUS_RECORDER.get(), StatusRecorderScreen::new);
        event.register(ModMenuTypes.VIRTUAL_LIFE_SIMULATOR.get(), VirtualLifeSimulatorScreen::new);
        event.register(ModMenuTypes.GENESIS_CARVER.get(), GenesisCarverScreen::new);
        event.register(ModMenuTypes.ENERGY_DIVIDER.get(), EnergyDividerScreen::new);
        event.register(ModMenuTypes.CALCULATION_COMPOSITOR.get(), CalculationCompositorScreen::new);
        event.register(ModMenuTypes.DATA_LIBRARY.get(), DataLibraryScreen::new);
        event.register(ModMenuTypes.VOID_VITALITY_MACHINE.get(), VoidVitalityMachineScreen::new);
        event.register(ModMenuTypes.VOID_DISSOLVER.get(), VoidDissolverScreen::new);
        event.register(ModMenuTypes.ANNIHILATION_IMBUEMENT.get(), AnnihilationImbuementScreen::new);
        event.register(ModMenuTypes.PROPERTY_USURPER.get(), PropertyUsurperScreen::new);
        event.register(ModMenuTypes.LOGIC_CALCULATOR.get(), LogicCalculatorScreen::new);
        event.register(ModMenuTypes.MIRROR_PROJECTOR.get(), MirrorProjectorScreen::new);
        event.register(ModMenuTypes.VOID_TRADE_MACHINE.get(), VoidTradeMachineScreen::new);
        event.register(ModMenuTypes.STRUCTURE_ANALYZER.get(), StructureAnalyzerScreen::new);
        event.register(ModMenuTypes.CONSTRUCTION_REVERSAL_MACHINE.get(), ConstructionReversalMachineScreen::new);
        event.register(ModMenuTypes.MYRIAD_SIMULATOR_MACHINE.get(), MyriadSimulatorMachineScreen::new);
        event.register(ModMenuTypes.GRAVITY_SIMULATOR_MACHINE.get(), GravitySimulatorMachineScreen::new);
        event.register(ModMenuTypes.SAMPLE_BLOCK.get(), SampleBlockScreen::new);
        event.register(ModMenuTypes.RIFT_ANCHOR.get(), RiftAnchorScreen::new);
        event.register(ModMenuTypes.CAUSALITY_ETCHER.get(), CausalityEtcherScreen::new);
        // The causality etcher has two menu types, the machine and its inventory view, and each
        // has its own screen class, so both registrations are needed.
        event.register(ModMenuTypes.CAUSALITY_ETCHER_INVENTORY.get(), CausalityEtcherInventoryScreen::new);
        event.register(ModMenuTypes.LIVING_EXTRACTOR.get(), LivingExtractorScreen::new);
        event.register(ModMenuTypes.COSMIC_SMELTER.get(), CosmicSmelterScreen::new);
        event.register(ModMenuTypes.WEATHER_COMMANDER.get(), WeatherCommanderScreen::new);
        event.register(ModMenuTypes.GEOLOGICAL_SURVEY_MACHINE.get(), GeologicalSurveyMachineScreen::new);
        event.register(ModMenuTypes.COMBUSTION_GENERATOR.get(), CombustionGeneratorScreen::new);
        event.register(ModMenuTypes.TELEKINETIC_GENERATOR.get(), TelekineticGeneratorScreen::new);
        event.register(ModMenuTypes.FORTUNE_DICE_MACHINE.get(), FortuneDiceScreen::new);
        event.register(ModMenuTypes.LEGION_WAR_SIMULATOR.get(), LegionWarSimulatorScreen::new);
        event.register(ModMenuTypes.META_ENERGY_REPOSITORY.get(), MetaEnergyRepositoryScreen::new);
    }

    /**
     * Decorators draw extra overlays on an item's stack where it is rendered in a GUI slot, and
     * the event keys each decorator by item.
     */
    @SubscribeEvent
    public static void registerItemDecorators(RegisterItemDecorationsEvent event) {
        event.register(ModItems.DATA_CARD.get(), new DataCardDecorator());
        // The seed and the essence share one decorator class, but each registration gets a
        // separate instance.
        event.register(ModItems.MYRIAD_SEED.get(), new MyriadItemDecorator());
        event.register(ModItems.MYRIAD_ESSENCE.get(), new MyriadItemDecorator());
    }

    /** 以三路错相正弦生成循环彩虹色；{@code t} 为世界 game tick */
    private static int myriadRgbColor(long t, double phaseOffset) {
        // Each channel is 0.5 + 0.5·sin, so it stays within 0..255 and never spills into the next
        // byte. At 0.06 per tick a full cycle takes 2π/0.06 ≈ 105 ticks, about 5.2 s. Example at t
        // = 0 with offset 0: r = 127, g = 237, b = 17, giving 0xFF7FED11.
        int r = (int) (255 * (0.5 + 0.5 * Math.sin(t * 0.06 + phaseOffset)));
        // 2.094 and 4.188 are about 2π/3 and 4π/3, so the three channels sit 120° apart and the
        // hue rotates instead of just brightening and dimming.
        int g = (int) (255 * (0.5 + 0.5 * Math.sin(t * 0.06 + 2.094 + phaseOffset)));
        // Blue lags red by 4.188 radians. Because the int cast floors each channel, a channel
        // reaches 255 only when its sine is exactly 1, and reaches 0 when it is -1.
        int b = (int) (255 * (0.5 + 0.5 * Math.sin(t * 0.06 + 4.188 + phaseOffset)));
        // Alpha is forced to 0xFF, so the tint is always opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Installs three item tint handlers. Each reads the client world's game time on every call, so
     * the returned color follows the game clock rather than being fixed at registration.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Seed handler: tints layer 0 with phase offset 0.
        event.register(
                (stack, tintIndex) -> {
                    // Only tint layer 0 is colored. Returning -1 leaves every other layer
                    // untinted.
                    if (tintIndex != 0) {
                        return -1;
                    }
                    // With no world loaded, t is 0, so the item shows one fixed color.
                    long t = Minecraft.getInstance().level == null
                            ? 0L
                            : Minecraft.getInstance().level.getGameTime();
                    // Phase 0 here matches the crop and budding crystal handlers, so at the same
                    // game time the seed and those blocks get the same color.
                    return myriadRgbColor(t, 0.0);
                },
                ModItems.MYRIAD_SEED.get());
        // Essence handler: same layer and time source as the seed, and only the phase offset
        // differs.
        event.register(
                (stack, tintIndex) -> {
                    if (tintIndex != 0) {
                        return -1;
                    }
                    // The null check covers the time before a world is joined or after leaving
                    // one, when Minecraft has no level.
                    long t = Minecraft.getInstance().level == null
                            ? 0L
                            : Minecraft.getInstance().level.getGameTime();
                    // The 0.5 phase offset shifts the essence's colors from the seed's, so the two
                    // items never show the same color on the same tick.
                    return myriadRgbColor(t, 0.5);
                },
                ModItems.MYRIAD_ESSENCE.get());
        // Handler for the budding crystal's item form, taken from the block through asItem, so it
        // must be registered in the item event rather than the block event.
        event.register(
                (stack, tintIndex) -> {
                    // The budding crystal item tints layer 1, the same layer as its block handler
                    // below, while the myriad items tint layer 0.
                    if (tintIndex != 1) {
                        return -1;
                    }
                    long t = Minecraft.getInstance().level == null
                            ? 0L
                            : Minecraft.getInstance().level.getGameTime();
                    // Offset 0, as in the block handler, so in the same world the held item and a
                    // placed crystal share one color at a given tick.
                    return myriadRgbColor(t, 0.0);
                },
                ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get().asItem());
    }

    /**
     * Block handlers receive a tint getter and a position rather than a Level. Neither handler
     * here uses state or pos, so every matching block shows the same color at a given game time.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // Myriad crop tint: layer 1 only, with the same formula and offset as the seed item.
        event.register(
                (state, level, pos, tintIndex) -> {
                    if (tintIndex != 1) {
                        return -1;
                    }
                    // When the getter is not a full Level, the color stays at the fixed t = 0
                    // value instead of animating.
                    long t = level instanceof Level lvl ? lvl.getGameTime() : 0L;
                    return myriadRgbColor(t, 0.0);
                },
                ModBlocks.MYRIAD_CROP.get());
        // Budding crystal block: same body as the crop handler, registered with its own lambda.
        event.register(
                (state, level, pos, tintIndex) -> {
                    if (tintIndex != 1) {
                        return -1;
                    }
                    // Example: at game time 105 the angle is 6.3, just past 2π, so sin is about
                    // 0.017 and red is (int)(255 × 0.508) = 129, close to the t = 0 value of 127
                    // because the cycle has nearly wrapped.
                    long t = level instanceof Level lvl ? lvl.getGameTime() : 0L;
                    return myriadRgbColor(t, 0.0);
                },
                ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get());
    }
}
