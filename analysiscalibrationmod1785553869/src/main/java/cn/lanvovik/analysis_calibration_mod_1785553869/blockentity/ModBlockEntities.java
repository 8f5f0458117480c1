/*
 * Registers the mod's block entity types with NeoForge through a single DeferredRegister, one
 * public supplier field per machine or block. Each field pairs a block entity constructor with one
 * block from ModBlocks. The builder lambdas run only when the register fires, so ModBlocks.X.get()
 * is not reached while this class loads. register must be given the mod event bus during mod
 * construction, and until the block entity type registry event has run, calling get() on any field
 * fails.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Static holder only: the register and the suppliers it returns are all of its state.
 */
public class ModBlockEntities {
    /**
     * The namespace string prefixes every id registered below, so the first entry becomes
     * analysis_calibration_mod_1785553869:analyzer. Those ids are written into saved chunks and
     * used to find the type again on load, so changing the namespace or any path string leaves
     * existing block entities of that type unloadable.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "analysis_calibration_mod_1785553869");

    // === 核心制造 ===
    public static final Supplier<BlockEntityType<AnalyzerBlockEntity>> ANALYZER =
            BLOCK_ENTITY_TYPES.register("analyzer", () ->
                    BlockEntityType.Builder.of(AnalyzerBlockEntity::new, (Block) ModBlocks.ANALYZER.get()).build(null));

    /**
     * The built type lists only the calibration machine block as valid, so this entity type
     * belongs to positions holding that block and no other.
     */
    public static final Supplier<BlockEntityType<CalibrationBlockEntity>> CALIBRATION_MACHINE =
            BLOCK_ENTITY_TYPES.register("calibration_machine", () ->
                    BlockEntityType.Builder.of(CalibrationBlockEntity::new, (Block) ModBlocks.CALIBRATION_MACHINE.get()).build(null));

    /**
     * build(null) supplies no data-fixer type, so saved data for these entities gets no vanilla
     * datafixer conversion between game versions; all fields in this class are built the same way.
     */
    public static final Supplier<BlockEntityType<PhotoReplicatorBlockEntity>> PHOTO_REPLICATOR =
            BLOCK_ENTITY_TYPES.register("photo_replicator", () ->
                    BlockEntityType.Builder.of(PhotoReplicatorBlockEntity::new, (Block) ModBlocks.PHOTO_REPLICATOR.get()).build(null));

    /**
     * ElementAnalyzerBlockEntity::new fits the (BlockPos, BlockState) factory the builder takes.
     * The game calls it whenever such an entity is created for a placed block or read back from a
     * chunk.
     */
    public static final Supplier<BlockEntityType<ElementAnalyzerBlockEntity>> ELEMENT_ANALYZER =
            BLOCK_ENTITY_TYPES.register("element_analyzer", () ->
                    BlockEntityType.Builder.of(ElementAnalyzerBlockEntity::new, (Block) ModBlocks.ELEMENT_ANALYZER.get()).build(null));

    /**
     * The (Block) cast turns what ModBlocks.ELEMENT_ATTACHER.get() returns into the Block the
     * builder wants. If that entry is not a Block, the cast throws ClassCastException when the
     * register runs the lambda.
     */
    public static final Supplier<BlockEntityType<ElementAttacherBlockEntity>> ELEMENT_ATTACHER =
            BLOCK_ENTITY_TYPES.register("element_attacher", () ->
                    BlockEntityType.Builder.of(ElementAttacherBlockEntity::new, (Block) ModBlocks.ELEMENT_ATTACHER.get()).build(null));

    // === 虚空加工 ===
    public static final Supplier<BlockEntityType<VoidEnergyAcceleratorBlockEntity>> VOID_ENERGY_ACCELERATOR =
            BLOCK_ENTITY_TYPES.register("void_energy_accelerator", () ->
                    BlockEntityType.Builder.of(VoidEnergyAcceleratorBlockEntity::new, (Block) ModBlocks.VOID_ENERGY_ACCELERATOR.get()).build(null));

    /**
     * Path strings must be unique within this register; registering quantum_terminal a second time
     * would make register throw while this class initializes.
     */
    public static final Supplier<BlockEntityType<QuantumTerminalBlockEntity>> QUANTUM_TERMINAL =
            BLOCK_ENTITY_TYPES.register("quantum_terminal", () ->
                    BlockEntityType.Builder.of(QuantumTerminalBlockEntity::new, (Block) ModBlocks.QUANTUM_TERMINAL.get()).build(null));

    /**
     * The lambda runs once, at registration, and later get() calls on this field return that same
     * type instance, so types can be compared by identity.
     */
    public static final Supplier<BlockEntityType<EnvironmentSimulatorBlockEntity>> ENVIRONMENT_SIMULATOR =
            BLOCK_ENTITY_TYPES.register("environment_simulator", () ->
                    BlockEntityType.Builder.of(EnvironmentSimulatorBlockEntity::new, (Block) ModBlocks.ENVIRONMENT_SIMULATOR.get()).build(null));

    /**
     * Each supplier is typed to its concrete entity class, so callers receive
     * BlockEntityType<TimeStasisBlockEntity> and need no cast when creating or ticking it.
     */
    public static final Supplier<BlockEntityType<TimeStasisBlockEntity>> TIME_STASIS =
            BLOCK_ENTITY_TYPES.register("time_stasis", () ->
                    BlockEntityType.Builder.of(TimeStasisBlockEntity::new, (Block) ModBlocks.TIME_STASIS.get()).build(null));

    /**
     * Only the path string matters for saved data. The Java field name can be renamed freely, but
     * the string status_recorder cannot.
     */
    public static final Supplier<BlockEntityType<StatusRecorderBlockEntity>> STATUS_RECORDER =
            BLOCK_ENTITY_TYPES.register("status_recorder", () ->
                    BlockEntityType.Builder.of(StatusRecorderBlockEntity::new, (Block) ModBlocks.STATUS_RECORDER.get()).build(null));

    // === 进化与融合 ===
    public static final Supplier<BlockEntityType<VirtualLifeSimulatorBlockEntity>> VIRTUAL_LIFE_SIMULATOR =
            BLOCK_ENTITY_TYPES.register("virtual_life_simulator", () ->
                    BlockEntityType.Builder.of(VirtualLifeSimulatorBlockEntity::new, (Block) ModBlocks.VIRTUAL_LIFE_SIMULATOR.get()).build(null));

    /**
     * Static initializers run top to bottom, so entries enter the register in the order the fields
     * appear in this class.
     */
    public static final Supplier<BlockEntityType<GenesisCarverBlockEntity>> GENESIS_CARVER =
            BLOCK_ENTITY_TYPES.register("genesis_carver", () ->
                    BlockEntityType.Builder.of(GenesisCarverBlockEntity::new, (Block) ModBlocks.GENESIS_CARVER.get()).build(null));

    /**
     * Removing a field drops its id from the registry, and block entities already saved under
     * energy_divider can then no longer be restored.
     */
    public static final Supplier<BlockEntityType<EnergyDividerBlockEntity>> ENERGY_DIVIDER =
            BLOCK_ENTITY_TYPES.register("energy_divider", () ->
                    BlockEntityType.Builder.of(EnergyDividerBlockEntity::new, (Block) ModBlocks.ENERGY_DIVIDER.get()).build(null));

    /**
     * ModBlocks.CALCULATION_COMPOSITOR is read inside the lambda rather than when the field is
     * initialized, because blocks are registered in an earlier registry event than block entity
     * types.
     */
    public static final Supplier<BlockEntityType<CalculationCompositorBlockEntity>> CALCULATION_COMPOSITOR =
            BLOCK_ENTITY_TYPES.register("calculation_compositor", () ->
                    BlockEntityType.Builder.of(CalculationCompositorBlockEntity::new, (Block) ModBlocks.CALCULATION_COMPOSITOR.get()).build(null));

    /**
     * To add a machine, copy one of these entries and give it a new unique path, the new entity
     * constructor and its own ModBlocks entry.
     */
    public static final Supplier<BlockEntityType<DataLibraryBlockEntity>> DATA_LIBRARY =
            BLOCK_ENTITY_TYPES.register("data_library", () ->
                    BlockEntityType.Builder.of(DataLibraryBlockEntity::new, (Block) ModBlocks.DATA_LIBRARY.get()).build(null));

    // === 灭与毁 ===
    public static final Supplier<BlockEntityType<VoidVitalityMachineBlockEntity>> VOID_VITALITY_MACHINE =
            BLOCK_ENTITY_TYPES.register("void_vitality_machine", () ->
                    BlockEntityType.Builder.of(VoidVitalityMachineBlockEntity::new, (Block) ModBlocks.VOID_VITALITY_MACHINE.get()).build(null));

    /**
     * Each type here takes one block. A type shared by several blocks would pass them all to
     * Builder.of, which accepts any number of valid blocks.
     */
    public static final Supplier<BlockEntityType<VoidDissolverBlockEntity>> VOID_DISSOLVER =
            BLOCK_ENTITY_TYPES.register("void_dissolver", () ->
                    BlockEntityType.Builder.of(VoidDissolverBlockEntity::new, (Block) ModBlocks.VOID_DISSOLVER.get()).build(null));

    public static final Supplier<BlockEntityType<AnnihilationImbuementBlockEntity>> ANNIHILATION_IMBUEMENT =
            BLOCK_ENTITY_TYPES.register("annihilation_imbuement", () ->
                    BlockEntityType.Builder.of(AnnihilationImbuementBlockEntity::new, (Block) ModBlocks.ANNIHILATION_IMBUEMENT.get()).build(null));

    public static final Supplier<BlockEntityType<PropertyUsurperBlockEntity>> PROPERTY_USURPER =
            BLOCK_ENTITY_TYPES.register("property_usurper", () ->
                    BlockEntityType.Builder.of(PropertyUsurperBlockEntity::new, (Block) ModBlocks.PROPERTY_USURPER.get()).build(null));

    // === 窃与折 ===
    public static final Supplier<BlockEntityType<LogicCalculatorBlockEntity>> LOGIC_CALCULATOR =
            BLOCK_ENTITY_TYPES.register("logic_calculator", () ->
                    BlockEntityType.Builder.of(LogicCalculatorBlockEntity::new, (Block) ModBlocks.LOGIC_CALCULATOR.get()).build(null));

    /**
     * The path mirror_projector is the field name in lower case, as with every entry here; the
     * match is convention only and nothing checks it.
     */
    public static final Supplier<BlockEntityType<MirrorProjectorBlockEntity>> MIRROR_PROJECTOR =
            BLOCK_ENTITY_TYPES.register("mirror_projector", () ->
                    BlockEntityType.Builder.of(MirrorProjectorBlockEntity::new, (Block) ModBlocks.MIRROR_PROJECTOR.get()).build(null));

    public static final Supplier<BlockEntityType<VoidTradeMachineBlockEntity>> VOID_TRADE_MACHINE =
            BLOCK_ENTITY_TYPES.register("void_trade_machine", () ->
                    BlockEntityType.Builder.of(VoidTradeMachineBlockEntity::new, (Block) ModBlocks.VOID_TRADE_MACHINE.get()).build(null));


    // === 法则工艺 ===
    public static final Supplier<BlockEntityType<StructureAnalyzerBlockEntity>> STRUCTURE_ANALYZER =
            BLOCK_ENTITY_TYPES.register("structure_analyzer", () ->
                    BlockEntityType.Builder.of(StructureAnalyzerBlockEntity::new, (Block) ModBlocks.STRUCTURE_ANALYZER.get()).build(null));

    public static final Supplier<BlockEntityType<MimicBridgeBlockEntity>> MIMIC_BRIDGE =
            BLOCK_ENTITY_TYPES.register("mimic_bridge", () ->
                    BlockEntityType.Builder.of(MimicBridgeBlockEntity::new, (Block) ModBlocks.MIMIC_BRIDGE.get()).build(null));

    public static final Supplier<BlockEntityType<ConstructionReversalMachineBlockEntity>> CONSTRUCTION_REVERSAL_MACHINE =
            BLOCK_ENTITY_TYPES.register("construction_reversal_machine", () ->
                    BlockEntityType.Builder.of(ConstructionReversalMachineBlockEntity::new, (Block) ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get()).build(null));

    // === 万象创造 ===
    public static final Supplier<BlockEntityType<MyriadSimulatorMachineBlockEntity>> MYRIAD_SIMULATOR_MACHINE =
            BLOCK_ENTITY_TYPES.register("myriad_simulator_machine", () ->
                    BlockEntityType.Builder.of(MyriadSimulatorMachineBlockEntity::new, (Block) ModBlocks.MYRIAD_SIMULATOR_MACHINE.get()).build(null));

    /**
     * MyriadCropBlockEntity's constructor calls this field's get(), so that entity can be
     * constructed only after this register has run.
     */
    public static final Supplier<BlockEntityType<MyriadCropBlockEntity>> MYRIAD_CROP =
            BLOCK_ENTITY_TYPES.register("myriad_crop", () ->
                    BlockEntityType.Builder.of(MyriadCropBlockEntity::new, (Block) ModBlocks.MYRIAD_CROP.get()).build(null));

    public static final Supplier<BlockEntityType<GravitySimulatorMachineBlockEntity>> GRAVITY_SIMULATOR_MACHINE =
            BLOCK_ENTITY_TYPES.register("gravity_simulator_machine", () ->
                    BlockEntityType.Builder.of(GravitySimulatorMachineBlockEntity::new, (Block) ModBlocks.GRAVITY_SIMULATOR_MACHINE.get()).build(null));

    public static final Supplier<BlockEntityType<UniversalBuddingCrystalBlockEntity>> UNIVERSAL_BUDDING_CRYSTAL =
            BLOCK_ENTITY_TYPES.register("universal_budding_crystal", () ->
                    BlockEntityType.Builder.of(UniversalBuddingCrystalBlockEntity::new, (Block) ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get()).build(null));

    /**
     * Block entity ids live in their own registry, so sample_block here cannot clash with an item
     * or block of the same name.
     */
    public static final Supplier<BlockEntityType<SampleBlockEntity>> SAMPLE_BLOCK =
            BLOCK_ENTITY_TYPES.register("sample_block", () ->
                    BlockEntityType.Builder.of(SampleBlockEntity::new, (Block) ModBlocks.SAMPLE_BLOCK.get()).build(null));

    // === 神圣领域 ===
    public static final Supplier<BlockEntityType<RiftAnchorBlockEntity>> RIFT_ANCHOR =
            BLOCK_ENTITY_TYPES.register("rift_anchor", () ->
                    BlockEntityType.Builder.of(RiftAnchorBlockEntity::new, (Block) ModBlocks.RIFT_ANCHOR.get()).build(null));

    public static final Supplier<BlockEntityType<CausalityEtcherBlockEntity>> CAUSALITY_ETCHER =
            BLOCK_ENTITY_TYPES.register("causality_etcher", () ->
                    BlockEntityType.Builder.of(CausalityEtcherBlockEntity::new, (Block) ModBlocks.CAUSALITY_ETCHER.get()).build(null));

    public static final Supplier<BlockEntityType<LivingExtractorBlockEntity>> LIVING_EXTRACTOR =
            BLOCK_ENTITY_TYPES.register("living_extractor", () ->
                    BlockEntityType.Builder.of(LivingExtractorBlockEntity::new, (Block) ModBlocks.LIVING_EXTRACTOR.get()).build(null));

    public static final Supplier<BlockEntityType<CosmicSmelterBlockEntity>> COSMIC_SMELTER =
            BLOCK_ENTITY_TYPES.register("cosmic_smelter", () ->
                    BlockEntityType.Builder.of(CosmicSmelterBlockEntity::new, (Block) ModBlocks.COSMIC_SMELTER.get()).build(null));

    public static final Supplier<BlockEntityType<ColloidBlockEntity>> COLLOID_BLOCK =
            BLOCK_ENTITY_TYPES.register("colloid_block", () ->
                    BlockEntityType.Builder.of(ColloidBlockEntity::new, (Block) ModBlocks.COLLOID_BLOCK.get()).build(null));

    public static final Supplier<BlockEntityType<WeatherCommanderBlockEntity>> WEATHER_COMMANDER =
            BLOCK_ENTITY_TYPES.register("weather_commander", () ->
                    BlockEntityType.Builder.of(WeatherCommanderBlockEntity::new, (Block) ModBlocks.WEATHER_COMMANDER.get()).build(null));

    // === 能量机械 ===
    public static final Supplier<BlockEntityType<GeologicalSurveyMachineBlockEntity>> GEOLOGICAL_SURVEY_MACHINE =
            BLOCK_ENTITY_TYPES.register("geological_survey_machine", () ->
                    BlockEntityType.Builder.of(GeologicalSurveyMachineBlockEntity::new, (Block) ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get()).build(null));

    public static final Supplier<BlockEntityType<CombustionGeneratorBlockEntity>> COMBUSTION_GENERATOR =
            BLOCK_ENTITY_TYPES.register("combustion_generator", () ->
                    BlockEntityType.Builder.of(CombustionGeneratorBlockEntity::new, (Block) ModBlocks.COMBUSTION_GENERATOR.get()).build(null));

    public static final Supplier<BlockEntityType<TelekineticGeneratorBlockEntity>> TELEKINETIC_GENERATOR =
            BLOCK_ENTITY_TYPES.register("telekinetic_generator", () ->
                    BlockEntityType.Builder.of(TelekineticGeneratorBlockEntity::new, (Block) ModBlocks.TELEKINETIC_GENERATOR.get()).build(null));

    public static final Supplier<BlockEntityType<FortuneDiceMachineBlockEntity>> FORTUNE_DICE_MACHINE =
            BLOCK_ENTITY_TYPES.register("fortune_dice_machine", () ->
                    BlockEntityType.Builder.of(FortuneDiceMachineBlockEntity::new, (Block) ModBlocks.FORTUNE_DICE_MACHINE.get()).build(null));

    public static final Supplier<BlockEntityType<LegionWarSimulatorBlockEntity>> LEGION_WAR_SIMULATOR =
            BLOCK_ENTITY_TYPES.register("legion_war_simulator", () ->
                    BlockEntityType.Builder.of(LegionWarSimulatorBlockEntity::new, (Block) ModBlocks.LEGION_WAR_SIMULATOR.get()).build(null));

    /**
     * Last entry. Calling register initializes this class first, so by then every type declared
     * above is already queued in the register.
     */
    public static final Supplier<BlockEntityType<MetaEnergyRepositoryBlockEntity>> META_ENERGY_REPOSITORY =
            BLOCK_ENTITY_TYPES.register("meta_energy_repository", () ->
                    BlockEntityType.Builder.of(MetaEnergyRepositoryBlockEntity::new, (Block) ModBlocks.META_ENERGY_REPOSITORY.get()).build(null));

    /**
     * Call this from the mod's constructor so the listener is on the bus before the registry
     * events fire.
     */
    public static void register(IEventBus modEventBus) {
        // Attaches the register's listener to the mod bus. DeferredRegister refuses a second bus,
        // so a repeated call throws.
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
