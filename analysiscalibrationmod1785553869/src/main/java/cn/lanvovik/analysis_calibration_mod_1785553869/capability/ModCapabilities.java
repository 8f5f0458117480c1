/*
 * Registers, in one pass over a RegisterCapabilitiesEvent, a provider lambda for each block entity
 * type and capability. Each lambda calls that block entity's getter on every query, so callers get
 * the handler the block entity holds at that moment. register uses small generic helpers for
 * energy, items and fluids. They bind BlockEntityType<T> to a Function<T, ...>, so passing a
 * getter from the wrong class does not compile. Every provider except the two-handler item form
 * ignores the side. The ae2 and Curios registrations come last, each behind its own load check.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.capability;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnnihilationImbuementBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalibrationBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CombustionGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CosmicSmelterBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.DataLibraryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAttacherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnergyDividerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnvironmentSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.FortuneDiceMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GenesisCarverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GravitySimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LegionWarSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LivingExtractorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LogicCalculatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MyriadSimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PhotoReplicatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.RiftAnchorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.SampleBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StatusRecorderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StructureAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TelekineticGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidTradeMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.WeatherCommanderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.ae2.Ae2Integration;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.curios.CuriosIntegration;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Hands NeoForge the energy, item and fluid handlers that each block entity's getters offer, so
 * that cables, pipes and other mods reach them. Listens on the mod bus through
 * AnalysisCalibrationMod; the event type comes from the parameter.
 */
public class ModCapabilities {

    /**
     * Each type and capability pair is registered once here. A type left out of a section gets no
     * such capability from this method; for example, SAMPLE_BLOCK gets only items and RIFT_ANCHOR
     * only energy.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        // 能量
        energy(event, ModBlockEntities.ANALYZER.get(), AnalyzerBlockEntity::getEnergyStorage);
        // The photo replicator gets both energy and items; its isItemValid still filters what
        // arrives through any face.
        energy(event, ModBlockEntities.PHOTO_REPLICATOR.get(), PhotoReplicatorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.ELEMENT_ANALYZER.get(), ElementAnalyzerBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.VOID_ENERGY_ACCELERATOR.get(), VoidEnergyAcceleratorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.QUANTUM_TERMINAL.get(), QuantumTerminalBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.ENVIRONMENT_SIMULATOR.get(), EnvironmentSimulatorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.TIME_STASIS.get(), TimeStasisBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.STATUS_RECORDER.get(), StatusRecorderBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.VIRTUAL_LIFE_SIMULATOR.get(), VirtualLifeSimulatorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.GENESIS_CARVER.get(), GenesisCarverBlockEntity::getEnergyStorage);
        // The getter only has to return some IEnergyStorage subtype, as the helper's bound allows.
        energy(event, ModBlockEntities.ENERGY_DIVIDER.get(), EnergyDividerBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.CALCULATION_COMPOSITOR.get(), CalculationCompositorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.DATA_LIBRARY.get(), DataLibraryBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.VOID_VITALITY_MACHINE.get(), VoidVitalityMachineBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.VOID_DISSOLVER.get(), VoidDissolverBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.ANNIHILATION_IMBUEMENT.get(), AnnihilationImbuementBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.PROPERTY_USURPER.get(), PropertyUsurperBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.LOGIC_CALCULATOR.get(), LogicCalculatorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.MIRROR_PROJECTOR.get(), MirrorProjectorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.VOID_TRADE_MACHINE.get(), VoidTradeMachineBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.STRUCTURE_ANALYZER.get(), StructureAnalyzerBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.CONSTRUCTION_REVERSAL_MACHINE.get(), ConstructionReversalMachineBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.MYRIAD_SIMULATOR_MACHINE.get(), MyriadSimulatorMachineBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.GRAVITY_SIMULATOR_MACHINE.get(), GravitySimulatorMachineBlockEntity::getEnergyStorage);
        // RIFT_ANCHOR appears only in the energy section of this method, so neither items nor
        // fluids can be moved through it by capability.
        energy(event, ModBlockEntities.RIFT_ANCHOR.get(), RiftAnchorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.CAUSALITY_ETCHER.get(), CausalityEtcherBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.LIVING_EXTRACTOR.get(), LivingExtractorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.COSMIC_SMELTER.get(), CosmicSmelterBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.WEATHER_COMMANDER.get(), WeatherCommanderBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.GEOLOGICAL_SURVEY_MACHINE.get(), GeologicalSurveyMachineBlockEntity::getEnergyStorage);
        // Generators register the same way as machines: one store on every side, whether it takes
        // in energy or hands it out.
        energy(event, ModBlockEntities.COMBUSTION_GENERATOR.get(), CombustionGeneratorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.TELEKINETIC_GENERATOR.get(), TelekineticGeneratorBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.FORTUNE_DICE_MACHINE.get(), FortuneDiceMachineBlockEntity::getEnergyStorage);
        energy(event, ModBlockEntities.LEGION_WAR_SIMULATOR.get(), LegionWarSimulatorBlockEntity::getEnergyStorage);

        // 物品
        items(event, ModBlockEntities.ANALYZER.get(), AnalyzerBlockEntity::getItemHandler);
        // CALIBRATION_MACHINE appears only in the item section.
        items(event, ModBlockEntities.CALIBRATION_MACHINE.get(), CalibrationBlockEntity::getItemHandler);
        items(event, ModBlockEntities.PHOTO_REPLICATOR.get(), PhotoReplicatorBlockEntity::getItemHandler);
        items(event, ModBlockEntities.ELEMENT_ANALYZER.get(), ElementAnalyzerBlockEntity::getItemHandler);
        // Through this handler a crystal enters only slot 1, and any other item enters only slot
        // 0, one at a time, because of the attacher's isItemValid and slot limit.
        items(event, ModBlockEntities.ELEMENT_ATTACHER.get(), ElementAttacherBlockEntity::getItemHandler);
        // Two-handler form: a hopper under the simulator, which asks with side DOWN, pulls from
        // the output handler, while the top and sides reach the weapon handler.
        items(event, ModBlockEntities.VIRTUAL_LIFE_SIMULATOR.get(),
                VirtualLifeSimulatorBlockEntity::getWeaponHandler, VirtualLifeSimulatorBlockEntity::getOutputHandler);
        items(event, ModBlockEntities.CALCULATION_COMPOSITOR.get(),
                CalculationCompositorBlockEntity::getInputHandler, CalculationCompositorBlockEntity::getOutputHandler);
        // Here the bottom face gives the prime handler rather than an output.
        items(event, ModBlockEntities.DATA_LIBRARY.get(),
                DataLibraryBlockEntity::getInputHandler, DataLibraryBlockEntity::getPrimeHandler);
        // One handler from getSlots, on every face.
        items(event, ModBlockEntities.VOID_VITALITY_MACHINE.get(), VoidVitalityMachineBlockEntity::getSlots);
        items(event, ModBlockEntities.ANNIHILATION_IMBUEMENT.get(),
                AnnihilationImbuementBlockEntity::getUpperHandler, AnnihilationImbuementBlockEntity::getLowerHandler);
        items(event, ModBlockEntities.PROPERTY_USURPER.get(),
                PropertyUsurperBlockEntity::getInputHandler, PropertyUsurperBlockEntity::getOutputHandler);
        // LOGIC_CALCULATOR exposes only its output handler, on every face.
        items(event, ModBlockEntities.LOGIC_CALCULATOR.get(), LogicCalculatorBlockEntity::getOutputHandler);
        items(event, ModBlockEntities.VOID_TRADE_MACHINE.get(),
                VoidTradeMachineBlockEntity::getInputHandler, VoidTradeMachineBlockEntity::getOutputHandler);
        // The card handler sits on the top and sides, and the output handler on the bottom.
        items(event, ModBlockEntities.STRUCTURE_ANALYZER.get(),
                StructureAnalyzerBlockEntity::getCardHandler, StructureAnalyzerBlockEntity::getOutputHandler);
        items(event, ModBlockEntities.CONSTRUCTION_REVERSAL_MACHINE.get(),
                ConstructionReversalMachineBlockEntity::getInputHandler, ConstructionReversalMachineBlockEntity::getOutputHandler);
        // Every face reaches all 72 sample slots.
        items(event, ModBlockEntities.SAMPLE_BLOCK.get(), SampleBlockEntity::getHandler);
        items(event, ModBlockEntities.LIVING_EXTRACTOR.get(),
                LivingExtractorBlockEntity::getInputHandler, LivingExtractorBlockEntity::getOutputHandler);
        items(event, ModBlockEntities.COSMIC_SMELTER.get(),
                CosmicSmelterBlockEntity::getSourceHandler, CosmicSmelterBlockEntity::getTargetHandler);
        items(event, ModBlockEntities.COMBUSTION_GENERATOR.get(), CombustionGeneratorBlockEntity::getItemHandler);
        items(event, ModBlockEntities.FORTUNE_DICE_MACHINE.get(), FortuneDiceMachineBlockEntity::getCrystalHandler);
        items(event, ModBlockEntities.LEGION_WAR_SIMULATOR.get(),
                LegionWarSimulatorBlockEntity::getCrystalHandler, LegionWarSimulatorBlockEntity::getTokenHandler);
        // META_ENERGY_REPOSITORY appears only in the item section.
        items(event, ModBlockEntities.META_ENERGY_REPOSITORY.get(), MetaEnergyRepositoryBlockEntity::getSlots);

        // 流体
        fluids(event, ModBlockEntities.VIRTUAL_LIFE_SIMULATOR.get(), VirtualLifeSimulatorBlockEntity::getFluidHandler);
        // Fluid handlers are registered for three types, each with one handler on every face.
        fluids(event, ModBlockEntities.CALCULATION_COMPOSITOR.get(), CalculationCompositorBlockEntity::getFluidHandler);
        fluids(event, ModBlockEntities.VOID_DISSOLVER.get(), VoidDissolverBlockEntity::getFluidHandler);

        // 其他模组：各自只在其模组加载时注册
        if (ModList.get().isLoaded("ae2")) {
            Ae2Integration.registerCapabilities(event);
        }
        // Curios is checked through its own isLoaded helper, while ae2 is checked directly through
        // ModList by mod id.
        if (CuriosIntegration.isLoaded()) {
            CuriosIntegration.registerItemCapability(event);
        }
    }

    /** The same store on every face and for no face. */
    private static <T extends BlockEntity> void energy(RegisterCapabilitiesEvent event, BlockEntityType<T> type,
                                                       Function<T, ? extends IEnergyStorage> storage) {
        // The lambda runs for each capability query and discards the side.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (be, side) -> storage.apply(be));
    }

    private static <T extends BlockEntity> void items(RegisterCapabilitiesEvent event, BlockEntityType<T> type,
                                                      Function<T, ? extends IItemHandler> handler) {
        // As with energy, one handler serves every face and the no-face query.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (be, side) -> handler.apply(be));
    }

    /**
     * For a block entity with two item handlers: the bottom face gives the second (the output
     * where there is one), every other face and no face the first.
     */
    private static <T extends BlockEntity> void items(RegisterCapabilitiesEvent event, BlockEntityType<T> type,
                                                      Function<T, ? extends IItemHandler> first,
                                                      Function<T, ? extends IItemHandler> bottom) {
        // A null side, meaning the caller named no face, is not DOWN, so it gets the first
        // handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                (be, side) -> side == Direction.DOWN ? bottom.apply(be) : first.apply(be));
    }

    private static <T extends BlockEntity> void fluids(RegisterCapabilitiesEvent event, BlockEntityType<T> type,
                                                       Function<T, ? extends IFluidHandler> handler) {
        // The side is ignored here as well.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type, (be, side) -> handler.apply(be));
    }
}
