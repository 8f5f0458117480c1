/*
 * Creates the deferred registry of block entity types for the mod namespace, with one entry per
 * machine. Each entry pairs a block entity constructor with the one block it may sit on. Types are
 * built lazily when the registry runs on the mod event bus, so none of the suppliers can be
 * resolved until register has been called and registration has fired. MirrorProjectorBlockEntity's
 * constructor reads MIRROR_PROJECTOR, so such entities can only be created after that point.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModBlockEntities {
    /**
     * Each name registered below becomes an id in this namespace, such as
     * analysis_calibration_mod_1785553869:analyzer. Names must be unique within the registry.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "analysis_calibration_mod_1785553869");

    public static final Supplier<BlockEntityType<AnalyzerBlockEntity>> ANALYZER =
            BLOCK_ENTITY_TYPES.register("analyzer",
                    () -> BlockEntityType.Builder.of(AnalyzerBlockEntity::new, ModBlocks.ANALYZER.get()).build(null));

    public static final Supplier<BlockEntityType<CalibrationBlockEntity>> CALIBRATION_MACHINE =
            BLOCK_ENTITY_TYPES.register("calibration_machine",
                    () -> BlockEntityType.Builder.of(CalibrationBlockEntity::new, ModBlocks.CALIBRATION_MACHINE.get()).build(null));

    /**
     * Saved chunk data records block entities by this id, so renaming an entry means existing
     * saved machines no longer match it.
     */
    public static final Supplier<BlockEntityType<PhotoReplicatorBlockEntity>> PHOTO_REPLICATOR =
            BLOCK_ENTITY_TYPES.register("photo_replicator",
                    () -> BlockEntityType.Builder.of(PhotoReplicatorBlockEntity::new, ModBlocks.PHOTO_REPLICATOR.get()).build(null));

    public static final Supplier<BlockEntityType<ElementAnalyzerBlockEntity>> ELEMENT_ANALYZER =
            BLOCK_ENTITY_TYPES.register("element_analyzer",
                    () -> BlockEntityType.Builder.of(ElementAnalyzerBlockEntity::new, ModBlocks.ELEMENT_ANALYZER.get()).build(null));

    public static final Supplier<BlockEntityType<ElementAttacherBlockEntity>> ELEMENT_ATTACHER =
            BLOCK_ENTITY_TYPES.register("element_attacher",
                    () -> BlockEntityType.Builder.of(ElementAttacherBlockEntity::new, ModBlocks.ELEMENT_ATTACHER.get()).build(null));

    /**
     * The builder's block list is the only place allowed blocks are set. An entity of this type is
     * valid only on VOID_ENERGY_ACCELERATOR.
     */
    public static final Supplier<BlockEntityType<VoidEnergyAcceleratorBlockEntity>> VOID_ENERGY_ACCELERATOR =
            BLOCK_ENTITY_TYPES.register("void_energy_accelerator",
                    () -> BlockEntityType.Builder.of(VoidEnergyAcceleratorBlockEntity::new, ModBlocks.VOID_ENERGY_ACCELERATOR.get()).build(null));

    public static final Supplier<BlockEntityType<QuantumTerminalBlockEntity>> QUANTUM_TERMINAL =
            BLOCK_ENTITY_TYPES.register("quantum_terminal",
                    () -> BlockEntityType.Builder.of(QuantumTerminalBlockEntity::new, ModBlocks.QUANTUM_TERMINAL.get()).build(null));

    public static final Supplier<BlockEntityType<EnvironmentSimulatorBlockEntity>> ENVIRONMENT_SIMULATOR =
            BLOCK_ENTITY_TYPES.register("environment_simulator",
                    () -> BlockEntityType.Builder.of(EnvironmentSimulatorBlockEntity::new, ModBlocks.ENVIRONMENT_SIMULATOR.get()).build(null));

    public static final Supplier<BlockEntityType<TimeStasisBlockEntity>> TIME_STASIS =
            BLOCK_ENTITY_TYPES.register("time_stasis",
                    () -> BlockEntityType.Builder.of(TimeStasisBlockEntity::new, ModBlocks.TIME_STASIS.get()).build(null));

    public static final Supplier<BlockEntityType<StatusRecorderBlockEntity>> STATUS_RECORDER =
            BLOCK_ENTITY_TYPES.register("status_recorder",
                    () -> BlockEntityType.Builder.of(StatusRecorderBlockEntity::new, ModBlocks.STATUS_RECORDER.get()).build(null));

    /**
     * The constructor reference must take a BlockPos and a BlockState, as Builder.of needs, and is
     * called on every placement and chunk load.
     */
    public static final Supplier<BlockEntityType<VirtualLifeSimulatorBlockEntity>> VIRTUAL_LIFE_SIMULATOR =
            BLOCK_ENTITY_TYPES.register("virtual_life_simulator",
                    () -> BlockEntityType.Builder.of(VirtualLifeSimulatorBlockEntity::new, ModBlocks.VIRTUAL_LIFE_SIMULATOR.get()).build(null));

    public static final Supplier<BlockEntityType<GenesisCarverBlockEntity>> GENESIS_CARVER =
            BLOCK_ENTITY_TYPES.register("genesis_carver",
                    () -> BlockEntityType.Builder.of(GenesisCarverBlockEntity::new, ModBlocks.GENESIS_CARVER.get()).build(null));

    public static final Supplier<BlockEntityType<EnergyDividerBlockEntity>> ENERGY_DIVIDER =
            BLOCK_ENTITY_TYPES.register("energy_divider",
                    () -> BlockEntityType.Builder.of(EnergyDividerBlockEntity::new, ModBlocks.ENERGY_DIVIDER.get()).build(null));

    public static final Supplier<BlockEntityType<CalculationCompositorBlockEntity>> CALCULATION_COMPOSITOR =
            BLOCK_ENTITY_TYPES.register("calculation_compositor",
                    () -> BlockEntityType.Builder.of(CalculationCompositorBlockEntity::new, ModBlocks.CALCULATION_COMPOSITOR.get()).build(null));

    public static final Supplier<BlockEntityType<DataLibraryBlockEntity>> DATA_LIBRARY =
            BLOCK_ENTITY_TYPES.register("data_library",
                    () -> BlockEntityType.Builder.of(DataLibraryBlockEntity::new, ModBlocks.DATA_LIBRARY.get()).build(null));

    public static final Supplier<BlockEntityType<VoidVitalityMachineBlockEntity>> VOID_VITALITY_MACHINE =
            BLOCK_ENTITY_TYPES.register("void_vitality_machine",
                    () -> BlockEntityType.Builder.of(VoidVitalityMachineBlockEntity::new, ModBlocks.VOID_VITALITY_MACHINE.get()).build(null));

    /**
     * As with the other entries, the value stays unusable until the registry event has run on the
     * mod bus.
     */
    public static final Supplier<BlockEntityType<VoidDissolverBlockEntity>> VOID_DISSOLVER =
            BLOCK_ENTITY_TYPES.register("void_dissolver",
                    () -> BlockEntityType.Builder.of(VoidDissolverBlockEntity::new, ModBlocks.VOID_DISSOLVER.get()).build(null));

    public static final Supplier<BlockEntityType<AnnihilationImbuementBlockEntity>> ANNIHILATION_IMBUEMENT =
            BLOCK_ENTITY_TYPES.register("annihilation_imbuement",
                    () -> BlockEntityType.Builder.of(AnnihilationImbuementBlockEntity::new, ModBlocks.ANNIHILATION_IMBUEMENT.get()).build(null));

    public static final Supplier<BlockEntityType<PropertyUsurperBlockEntity>> PROPERTY_USURPER =
            BLOCK_ENTITY_TYPES.register("property_usurper",
                    () -> BlockEntityType.Builder.of(PropertyUsurperBlockEntity::new, ModBlocks.PROPERTY_USURPER.get()).build(null));

    public static final Supplier<BlockEntityType<LogicCalculatorBlockEntity>> LOGIC_CALCULATOR =
    BLOCK_ENTITY_TYPES.register("logic_calculator",
    () -> BlockEntityType.Builder.of(LogicCalculatorBlockEntity::new,
    ModBlocks.LOGIC_CALCULATOR.get()).build(null));

    /**
     * This entry is read directly by MirrorProjectorBlockEntity's constructor, and only the
     * MIRROR_PROJECTOR block may hold that entity.
     */
    public static final Supplier<BlockEntityType<MirrorProjectorBlockEntity>> MIRROR_PROJECTOR =
    BLOCK_ENTITY_TYPES.register("mirror_projector",
    () -> BlockEntityType.Builder.of(MirrorProjectorBlockEntity::new,
    ModBlocks.MIRROR_PROJECTOR.get()).build(null));

    /**
     * Attaches the deferred registry to the mod event bus so every entry above is created during
     * registration. It must be called once, before registration runs.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
