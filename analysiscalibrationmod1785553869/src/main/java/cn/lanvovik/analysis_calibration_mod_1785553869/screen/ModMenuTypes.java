/*
 * Registers the mod's container menu types in the game's menu registry under the mod's namespace,
 * one deferred holder per machine screen. Each holder's supplier builds its type with NeoForge's
 * IMenuTypeExtension.create, which takes a factory that also receives a FriendlyByteBuf. This lets
 * the client build the matching menu from extra data sent when the server opens it. Nothing is
 * created when the class loads: the suppliers run only after register() has attached MENUS to the
 * mod event bus and the registry event fires. Menu constructors then read their type back through
 * these holders, as MyriadSimulatorMachineMenu does with MYRIAD_SIMULATOR_MACHINE.get().
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {
    /**
     * Every entry below gets an id of the form namespace:path, for example
     * "analysis_calibration_mod_1785553869:analyzer". The namespace string therefore has to stay
     * in step with the mod id used elsewhere, or the registered ids will not match.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "analysis_calibration_mod_1785553869");

    /**
     * AnalyzerMenu::new must resolve to a constructor taking the container id, the player
     * inventory and the extra byte buffer, since that is the factory shape
     * IMenuTypeExtension.create expects.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AnalyzerMenu>> ANALYZER =
            MENUS.register("analyzer", () -> IMenuTypeExtension.create(AnalyzerMenu::new));

    /**
     * The lambda is lazy: the menu type object is only built when the deferred register fills the
     * registry, so holders such as this cannot be read during static initialisation of other
     * classes.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CalibrationMenu>> CALIBRATION_MACHINE =
            MENUS.register("calibration_machine", () -> IMenuTypeExtension.create(CalibrationMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PhotoReplicatorMenu>> PHOTO_REPLICATOR =
            MENUS.register("photo_replicator", () -> IMenuTypeExtension.create(PhotoReplicatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ElementAnalyzerMenu>> ELEMENT_ANALYZER =
            MENUS.register("element_analyzer", () -> IMenuTypeExtension.create(ElementAnalyzerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ElementAttacherMenu>> ELEMENT_ATTACHER =
            MENUS.register("element_attacher", () -> IMenuTypeExtension.create(ElementAttacherMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<VoidEnergyAcceleratorMenu>> VOID_ENERGY_ACCELERATOR =
            MENUS.register("void_energy_accelerator", () -> IMenuTypeExtension.create(VoidEnergyAcceleratorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<QuantumTerminalMenu>> QUANTUM_TERMINAL =
            MENUS.register("quantum_terminal", () -> IMenuTypeExtension.create(QuantumTerminalMenu::new));

    /**
     * Each path string becomes part of a persistent registry id, so renaming one changes the id
     * the client and server agree on for that menu. Paths must also stay unique within this
     * register.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RemoteContainerMenu>> REMOTE_CONTAINER =
            MENUS.register("remote_container", () -> IMenuTypeExtension.create(RemoteContainerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<EnvironmentSimulatorMenu>> ENVIRONMENT_SIMULATOR =
            MENUS.register("environment_simulator", () -> IMenuTypeExtension.create(EnvironmentSimulatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TimeStasisMenu>> TIME_STASIS =
            MENUS.register("time_stasis", () -> IMenuTypeExtension.create(TimeStasisMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<StatusRecorderMenu>> STATUS_RECORDER =
            MENUS.register("status_recorder", () -> IMenuTypeExtension.create(StatusRecorderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<VirtualLifeSimulatorMenu>> VIRTUAL_LIFE_SIMULATOR =
            MENUS.register("virtual_life_simulator", () -> IMenuTypeExtension.create(VirtualLifeSimulatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GenesisCarverMenu>> GENESIS_CARVER =
            MENUS.register("genesis_carver", () -> IMenuTypeExtension.create(GenesisCarverMenu::new));

    /**
     * The holder's generic type ties the registered MenuType to EnergyDividerMenu. Code that opens
     * or type-checks this menu gets the concrete class without a cast.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EnergyDividerMenu>> ENERGY_DIVIDER =
            MENUS.register("energy_divider", () -> IMenuTypeExtension.create(EnergyDividerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CalculationCompositorMenu>> CALCULATION_COMPOSITOR =
            MENUS.register("calculation_compositor", () -> IMenuTypeExtension.create(CalculationCompositorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<DataLibraryMenu>> DATA_LIBRARY =
            MENUS.register("data_library", () -> IMenuTypeExtension.create(DataLibraryMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<VoidVitalityMachineMenu>> VOID_VITALITY_MACHINE =
            MENUS.register("void_vitality_machine", () -> IMenuTypeExtension.create(VoidVitalityMachineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<VoidDissolverMenu>> VOID_DISSOLVER =
            MENUS.register("void_dissolver", () -> IMenuTypeExtension.create(VoidDissolverMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<AnnihilationImbuementMenu>> ANNIHILATION_IMBUEMENT =
            MENUS.register("annihilation_imbuement", () -> IMenuTypeExtension.create(AnnihilationImbuementMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PropertyUsurperMenu>> PROPERTY_USURPER =
            MENUS.register("property_usurper", () -> IMenuTypeExtension.create(PropertyUsurperMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LogicCalculatorMenu>> LOGIC_CALCULATOR =
            MENUS.register("logic_calculator", () -> IMenuTypeExtension.create(LogicCalculatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MirrorProjectorMenu>> MIRROR_PROJECTOR =
            MENUS.register("mirror_projector", () -> IMenuTypeExtension.create(MirrorProjectorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<VoidTradeMachineMenu>> VOID_TRADE_MACHINE =
            MENUS.register("void_trade_machine", () -> IMenuTypeExtension.create(VoidTradeMachineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<StructureAnalyzerMenu>> STRUCTURE_ANALYZER =
            MENUS.register("structure_analyzer", () -> IMenuTypeExtension.create(StructureAnalyzerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ConstructionReversalMachineMenu>> CONSTRUCTION_REVERSAL_MACHINE =
            MENUS.register("construction_reversal_machine", () -> IMenuTypeExtension.create(ConstructionReversalMachineMenu::new));

    /**
     * MyriadSimulatorMachineMenu passes this holder's value to its superclass. Its three-argument
     * client constructor is the one picked up by the method reference here, and it ignores the
     * buffer it receives.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MyriadSimulatorMachineMenu>> MYRIAD_SIMULATOR_MACHINE =
            MENUS.register("myriad_simulator_machine", () -> IMenuTypeExtension.create(MyriadSimulatorMachineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GravitySimulatorMachineMenu>> GRAVITY_SIMULATOR_MACHINE =
            MENUS.register("gravity_simulator_machine", () -> IMenuTypeExtension.create(GravitySimulatorMachineMenu::new));

    /**
     * As with every entry, the registry id path ("sample_block") and the menu class name are
     * independent. Lookups by id use the string, not the class.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SampleBlockMenu>> SAMPLE_BLOCK =
            MENUS.register("sample_block", () -> IMenuTypeExtension.create(SampleBlockMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RiftAnchorMenu>> RIFT_ANCHOR =
            MENUS.register("rift_anchor", () -> IMenuTypeExtension.create(RiftAnchorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CausalityEtcherMenu>> CAUSALITY_ETCHER =
            MENUS.register("causality_etcher", () -> IMenuTypeExtension.create(CausalityEtcherMenu::new));

    /**
     * This is a distinct menu type with its own id and class, separate from CAUSALITY_ETCHER. A
     * menu built from one holder is never of the other's type.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CausalityEtcherInventoryMenu>> CAUSALITY_ETCHER_INVENTORY =
            MENUS.register("causality_etcher_inventory", () -> IMenuTypeExtension.create(CausalityEtcherInventoryMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LivingExtractorMenu>> LIVING_EXTRACTOR =
            MENUS.register("living_extractor", () -> IMenuTypeExtension.create(LivingExtractorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CosmicSmelterMenu>> COSMIC_SMELTER =
            MENUS.register("cosmic_smelter", () -> IMenuTypeExtension.create(CosmicSmelterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<WeatherCommanderMenu>> WEATHER_COMMANDER =
            MENUS.register("weather_commander", () -> IMenuTypeExtension.create(WeatherCommanderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GeologicalSurveyMachineMenu>> GEOLOGICAL_SURVEY_MACHINE =
            MENUS.register("geological_survey_machine", () -> IMenuTypeExtension.create(GeologicalSurveyMachineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CombustionGeneratorMenu>> COMBUSTION_GENERATOR =
            MENUS.register("combustion_generator", () -> IMenuTypeExtension.create(CombustionGeneratorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<TelekineticGeneratorMenu>> TELEKINETIC_GENERATOR =
            MENUS.register("telekinetic_generator", () -> IMenuTypeExtension.create(TelekineticGeneratorMenu::new));

    /**
     * The fully qualified name points into this same package, so it is the same class the simple
     * name FortuneDiceMenu would refer to. The registry path uses "fortune_dice_machine" rather
     * than the class name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceMenu>> FORTUNE_DICE_MACHINE =
            MENUS.register("fortune_dice_machine", () -> IMenuTypeExtension.create(cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<LegionWarSimulatorMenu>> LEGION_WAR_SIMULATOR =
            MENUS.register("legion_war_simulator", () -> IMenuTypeExtension.create(LegionWarSimulatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<MetaEnergyRepositoryMenu>> META_ENERGY_REPOSITORY =
            MENUS.register("meta_energy_repository", () -> IMenuTypeExtension.create(MetaEnergyRepositoryMenu::new));

    /**
     * Must be called once with the mod event bus during mod construction. Until the register has
     * run, none of the holders above has a value to return from get().
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
