/*
 * Builds the mod's block table. Each static field hands a named supplier to one block
 * DeferredRegister as the class initialises, and the blocks themselves are only constructed when
 * that register, attached to the bus by register, fires. Most fields go through registerBlock,
 * which also adds a BlockItem of the same name to ModItems.ITEMS. Four fields register on BLOCKS
 * alone. The solid blocks share the settings from machine(), while the crystal cluster, the crop
 * and the fluid block build their own.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.block;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnnihilationImbuementBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CalculationCompositorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CalibrationMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CausalityEtcherBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ColloidBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CombustionGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ConstructionReversalMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CosmicSmelterBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.DataLibraryBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ElementAnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ElementAttacherBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyCrystalClusterBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnvironmentSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.FortuneDiceMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GenesisCarverBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GeologicalSurveyMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GravitySimulatorMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LegionWarSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LivingExtractorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LogicCalculatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LogicConnectorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LoudspeakerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MetaEnergyRepositoryBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MimicBridgeBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MirrorProjectorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MyriadCropBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MyriadSimulatorMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.PhotoReplicatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.PropertyUsurperBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.QuantumTerminalBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.RiftAnchorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.SampleBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.StatusRecorderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.StructureAnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TelekineticGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TimeStasisBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.UniversalBuddingCrystalBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VirtualLifeSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidDissolverBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidEnergyAcceleratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidTradeMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidVitalityMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.WeatherCommanderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Declares every block of the mod as a holder in one DeferredRegister, with a plain BlockItem of
 * the same name in ModItems.ITEMS for each block that ModItems does not give an item of its own.
 * Block ids are the lower-case field names; ModBlockEntities uses the same names.
 */
public class ModBlocks {
    /**
     * Must stay the first static field, like ModItems.ITEMS: the fields below register on it as
     * they are initialised.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("analysis_calibration_mod_1785553869");

    // === 核心制造 ===
    public static final DeferredBlock<AnalyzerBlock> ANALYZER =
            registerBlock("analyzer", () -> new AnalyzerBlock(machine()));
    /**
     * Its block passes a null ticker and writes no open data, so the calibration block entity is
     * never ticked and its menu's client side reads nothing from the open buffer.
     */
    public static final DeferredBlock<CalibrationMachineBlock> CALIBRATION_MACHINE =
            registerBlock("calibration_machine", () -> new CalibrationMachineBlock(machine()));
    /**
     * The id string is the registry name that worlds store for placed blocks, so changing an id
     * here changes what saved blocks resolve to.
     */
    public static final DeferredBlock<PhotoReplicatorBlock> PHOTO_REPLICATOR =
            registerBlock("photo_replicator", () -> new PhotoReplicatorBlock(machine()));
    /**
     * ElementAnalyzerBlock overrides writeOpenData with an empty body, so, unlike most machines
     * here, its menu is not sent the position.
     */
    public static final DeferredBlock<ElementAnalyzerBlock> ELEMENT_ANALYZER =
            registerBlock("element_analyzer", () -> new ElementAnalyzerBlock(machine()));
    /**
     * Like the element analyzer above, it sends no open data and lets its block entity drop its
     * contents when replaced.
     */
    public static final DeferredBlock<ElementAttacherBlock> ELEMENT_ATTACHER =
            registerBlock("element_attacher", () -> new ElementAttacherBlock(machine()));

    // === 虚空加工 ===
    public static final DeferredBlock<VoidEnergyAcceleratorBlock> VOID_ENERGY_ACCELERATOR =
            registerBlock("void_energy_accelerator", () -> new VoidEnergyAcceleratorBlock(machine()));
    public static final DeferredBlock<QuantumTerminalBlock> QUANTUM_TERMINAL =
            registerBlock("quantum_terminal", () -> new QuantumTerminalBlock(machine()));
    public static final DeferredBlock<LoudspeakerBlock> LOUDSPEAKER =
            registerBlock("loudspeaker", () -> new LoudspeakerBlock(machine()));
    /**
     * Its block writes the selected biome id as the menu's open data instead of the position, so
     * the menu's client constructor reads a string.
     */
    public static final DeferredBlock<EnvironmentSimulatorBlock> ENVIRONMENT_SIMULATOR =
            registerBlock("environment_simulator", () -> new EnvironmentSimulatorBlock(machine()));
    public static final DeferredBlock<TimeStasisBlock> TIME_STASIS =
            registerBlock("time_stasis", () -> new TimeStasisBlock(machine()));
    /**
     * Each machine line follows one pattern of id, block class constructor and machine(), and the
     * block class must name a ModBlockEntities type of the matching name.
     */
    public static final DeferredBlock<StatusRecorderBlock> STATUS_RECORDER =
            registerBlock("status_recorder", () -> new StatusRecorderBlock(machine()));

    // === 进化与融合 ===
    public static final DeferredBlock<VirtualLifeSimulatorBlock> VIRTUAL_LIFE_SIMULATOR =
            registerBlock("virtual_life_simulator", () -> new VirtualLifeSimulatorBlock(machine()));
    /**
     * Its block sends three id lists (entities, crops, ores) as open data, so any change on the
     * menu side must keep that order.
     */
    public static final DeferredBlock<GenesisCarverBlock> GENESIS_CARVER =
            registerBlock("genesis_carver", () -> new GenesisCarverBlock(machine()));
    /**
     * EnergyDividerBlock does not override dropContents, so replacing it drops nothing through the
     * block's onRemove path.
     */
    public static final DeferredBlock<EnergyDividerBlock> ENERGY_DIVIDER =
            registerBlock("energy_divider", () -> new EnergyDividerBlock(machine()));
    /**
     * As with the divider, the base empty dropContents applies.
     */
    public static final DeferredBlock<CalculationCompositorBlock> CALCULATION_COMPOSITOR =
            registerBlock("calculation_compositor", () -> new CalculationCompositorBlock(machine()));
    /**
     * Drops its block entity's contents in onRemove, before the parent call clears the block
     * entity.
     */
    public static final DeferredBlock<DataLibraryBlock> DATA_LIBRARY =
            registerBlock("data_library", () -> new DataLibraryBlock(machine()));
    /**
     * Because machine() returns a fresh Properties on each call, one block's settings can be
     * changed by chaining onto its own call here without touching the others, as the colloid block
     * adds noLootTable below.
     */
    public static final DeferredBlock<VoidVitalityMachineBlock> VOID_VITALITY_MACHINE =
            registerBlock("void_vitality_machine", () -> new VoidVitalityMachineBlock(machine()));

    // === 灭与毁 ===
    public static final DeferredBlock<VoidDissolverBlock> VOID_DISSOLVER =
            registerBlock("void_dissolver", () -> new VoidDissolverBlock(machine()));
    /**
     * A plain Block with no block entity, no LIT property and no menu. It still takes the machine
     * settings, so the same tool rule for drops applies, and it gets an item through
     * registerBlock.
     */
    public static final DeferredBlock<Block> DARK_SHELL =
            registerBlock("dark_shell", () -> new Block(machine()));
    /**
     * AnnihilationImbuementBlock hands removal to its block entity's dropContents.
     */
    public static final DeferredBlock<AnnihilationImbuementBlock> ANNIHILATION_IMBUEMENT =
            registerBlock("annihilation_imbuement", () -> new AnnihilationImbuementBlock(machine()));

    // === 窃与折 ===
    public static final DeferredBlock<PropertyUsurperBlock> PROPERTY_USURPER =
            registerBlock("property_usurper", () -> new PropertyUsurperBlock(machine()));
    public static final DeferredBlock<LogicCalculatorBlock> LOGIC_CALCULATOR =
            registerBlock("logic_calculator", () -> new LogicCalculatorBlock(machine()));
    public static final DeferredBlock<MirrorProjectorBlock> MIRROR_PROJECTOR =
            registerBlock("mirror_projector", () -> new MirrorProjectorBlock(machine()));
    public static final DeferredBlock<VoidTradeMachineBlock> VOID_TRADE_MACHINE =
            registerBlock("void_trade_machine", () -> new VoidTradeMachineBlock(machine()));

    // === 法则工艺 ===
    public static final DeferredBlock<StructureAnalyzerBlock> STRUCTURE_ANALYZER =
            registerBlock("structure_analyzer", () -> new StructureAnalyzerBlock(machine()));
    public static final DeferredBlock<MimicBridgeBlock> MIMIC_BRIDGE =
            registerBlock("mimic_bridge", () -> new MimicBridgeBlock(machine()));
    /**
     * Its block also lets the block entity drop its contents when replaced.
     */
    public static final DeferredBlock<ConstructionReversalMachineBlock> CONSTRUCTION_REVERSAL_MACHINE =
            registerBlock("construction_reversal_machine", () -> new ConstructionReversalMachineBlock(machine()));

    // === 万象创造 ===
    public static final DeferredBlock<MyriadSimulatorMachineBlock> MYRIAD_SIMULATOR_MACHINE =
            registerBlock("myriad_simulator_machine", () -> new MyriadSimulatorMachineBlock(machine()));
    public static final DeferredBlock<LogicConnectorBlock> LOGIC_CONNECTOR =
            registerBlock("logic_connector", () -> new LogicConnectorBlock(machine()));
    public static final DeferredBlock<SampleBlock> SAMPLE_BLOCK =
            registerBlock("sample_block", () -> new SampleBlock(machine()));
    public static final DeferredBlock<GravitySimulatorMachineBlock> GRAVITY_SIMULATOR_MACHINE =
            registerBlock("gravity_simulator_machine", () -> new GravitySimulatorMachineBlock(machine()));
    /**
     * Goes through registerBlock like the machines, so it gets its own BlockItem, unlike the crop
     * and fluid blocks below.
     */
    public static final DeferredBlock<UniversalBuddingCrystalBlock> UNIVERSAL_BUDDING_CRYSTAL =
            registerBlock("universal_budding_crystal", () -> new UniversalBuddingCrystalBlock(machine()));
    /**
     * Height 7 and offset 3 give the hitbox of a full-grown amethyst cluster.
     */
    public static final DeferredBlock<EnergyCrystalClusterBlock> ENERGY_CRYSTAL_CLUSTER =
            registerBlock("energy_crystal_cluster", () -> new EnergyCrystalClusterBlock(7, 3, BlockBehaviour.Properties.of()
                    .noOcclusion().sound(SoundType.AMETHYST_CLUSTER).strength(1.5f)));

    // === 神圣领域 ===
    public static final DeferredBlock<RiftAnchorBlock> RIFT_ANCHOR =
            registerBlock("rift_anchor", () -> new RiftAnchorBlock(machine()));
    /**
     * CausalityEtcherBlock has its block entity drop its contents when another block replaces it.
     */
    public static final DeferredBlock<CausalityEtcherBlock> CAUSALITY_ETCHER =
            registerBlock("causality_etcher", () -> new CausalityEtcherBlock(machine()));
    public static final DeferredBlock<LivingExtractorBlock> LIVING_EXTRACTOR =
            registerBlock("living_extractor", () -> new LivingExtractorBlock(machine()));
    /**
     * Drops its block entity's contents through CosmicSmelterBlock.
     */
    public static final DeferredBlock<CosmicSmelterBlock> COSMIC_SMELTER =
            registerBlock("cosmic_smelter", () -> new CosmicSmelterBlock(machine()));
    public static final DeferredBlock<WeatherCommanderBlock> WEATHER_COMMANDER =
            registerBlock("weather_commander", () -> new WeatherCommanderBlock(machine()));
    public static final DeferredBlock<GeologicalSurveyMachineBlock> GEOLOGICAL_SURVEY_MACHINE =
            registerBlock("geological_survey_machine", () -> new GeologicalSurveyMachineBlock(machine()));

    // === 能量机械 ===
    public static final DeferredBlock<CombustionGeneratorBlock> COMBUSTION_GENERATOR =
            registerBlock("combustion_generator", () -> new CombustionGeneratorBlock(machine()));
    public static final DeferredBlock<TelekineticGeneratorBlock> TELEKINETIC_GENERATOR =
            registerBlock("telekinetic_generator", () -> new TelekineticGeneratorBlock(machine()));
    /**
     * Drops its block entity's contents when replaced, through FortuneDiceMachineBlock.
     */
    public static final DeferredBlock<FortuneDiceMachineBlock> FORTUNE_DICE_MACHINE =
            registerBlock("fortune_dice_machine", () -> new FortuneDiceMachineBlock(machine()));
    /**
     * This is the last field that gets an item from registerBlock; the fields after it register on
     * BLOCKS directly.
     */
    public static final DeferredBlock<LegionWarSimulatorBlock> LEGION_WAR_SIMULATOR =
            registerBlock("legion_war_simulator", () -> new LegionWarSimulatorBlock(machine()));
    // === 自带物品或无物品的方块 ===
    // ModItems registers colloid_block, meta_energy_repository and the myriad seed (which plants
    // the crop) itself. These four blocks have no entry in the loot provider: the colloid block,
    // the repository and the crop drop their own items when removed, and a fluid drops nothing.
    public static final DeferredBlock<ColloidBlock> COLLOID_BLOCK =
            BLOCKS.register("colloid_block", () -> new ColloidBlock(machine().noLootTable()));
    /**
     * Like the colloid block, it skips registerBlock so that no second item with this name is
     * registered. ModItems.ITEMS already holds one under the same name, and a duplicate name in
     * one DeferredRegister is rejected.
     */
    public static final DeferredBlock<MetaEnergyRepositoryBlock> META_ENERGY_REPOSITORY =
            BLOCKS.register("meta_energy_repository", () -> new MetaEnergyRepositoryBlock(machine().noLootTable()));
    /**
     * Built from Properties.of() rather than machine(). noCollission lets entities pass through
     * it, instabreak breaks it in one hit, and it uses the crop sound.
     */
    public static final DeferredBlock<MyriadCropBlock> MYRIAD_CROP =
            BLOCKS.register("myriad_crop", () -> new MyriadCropBlock(BlockBehaviour.Properties.of()
                    .noCollission().instabreak().sound(SoundType.CROP).noLootTable()));
    /**
     * ModFluids hands this holder on to the meta energy fluids, so it is typed as a LiquidBlock.
     */
    public static final DeferredBlock<LiquidBlock> META_ENERGY_FLUID_BLOCK =
            BLOCKS.register("meta_energy_fluid_block", () -> new LiquidBlock(ModFluids.META_ENERGY_SOURCE.get(),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.WATER).noLootTable()));

    /**
     * Registers the block and a plain BlockItem under the same name. The item supplier calls get()
     * on the block holder, which works because blocks are registered before items.
     */
    private static <T extends Block> DeferredBlock<T> registerBlock(String name, Supplier<T> blockSupplier) {
        // The supplier is only stored here; the block is constructed when the register fires.
        DeferredBlock<T> block = BLOCKS.register(name, blockSupplier);
        // Registers the item under the same name as the block, with default item properties, using
        // the block holder to reach the block.
        ModItems.ITEMS.registerSimpleBlockItem(name, block);
        return block;
    }

    /**
     * Settings of the machines and other solid blocks. They only drop with a pickaxe of the tier
     * that ModBlockTagProvider sets. Each call makes a new Properties, because a block keeps the
     * one it is given.
     */
    private static BlockBehaviour.Properties machine() {
        // strength(3.5f) sets hardness and blast resistance both to 3.5, the same figures as a
        // vanilla furnace.
        return BlockBehaviour.Properties.of().strength(3.5f).requiresCorrectToolForDrops();
    }

    /**
     * Must be called once with the mod event bus during mod construction, or no block is created.
     */
    public static void register(IEventBus eventBus) {
        // Attaching the register to the bus lets it create every stored block supplier during the
        // registry event; a register cannot be attached to a second bus.
        BLOCKS.register(eventBus);
    }
}
