/*
 * Registers the mod's client-to-server and server-to-client network messages with NeoForge and
 * holds one handler for each. Client-to-server messages carry button presses, configuration
 * changes, item-binding requests and inventory actions. Their handlers first require a
 * ServerPlayer and usually also require that the player's open container menu has the expected
 * type. Only then do they pass the payload's fields to that menu, to the block entity at the
 * menu's stored machine position, to a held item or to the inventory. Server-to-client messages
 * carry machine state for screens, and their handlers only queue a call into a client-side sync
 * helper. The class has no fields, so everything the handlers change lives in menus, block
 * entities, item data components or the player's inventory.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidEnergyAcceleratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CosmicSmelterBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LogicCalculatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MyriadSimulatorMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.QuantumTerminalBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TelekineticGeneratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientCalculationCompositorSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientCausalityEtcherSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientConstructionReversalSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientCosmicSmelterSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientDataLibrarySyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientEnergyDividerSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientFortuneDiceSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientGeologicalSurveySyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientLegionWarSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientMetaEnergyRepositorySyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientMirrorProjectorSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientMyriadSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientTerminalSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientVirtualLifeSimulatorSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientVoidDissolverSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.ClientVoidTradeSyncHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.LogicCalculatorClientHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.client.screen.WirelessLoudspeakerClientHelper;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.AcceleratorBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.InteractionBinderItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.WirelessLoudspeakerItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorComponentsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLastInputPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLockPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCausalityEtcherSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundConstructionReversalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCosmicSmelterSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundFortuneDiceResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundGeologicalSurveyMapPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLegionWarSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLogicCalculatorMazePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLogicCalculatorWalkPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLoudspeakerOpenPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMetaEnergyRepositoryIndexPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMirrorProjectorSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMyriadSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundTerminalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVirtualLifeSimulatorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidDissolverTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidTradeItemsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAcceleratorBinderAreaPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAcceleratorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAnnihilationImbuementConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundBindBlockPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorConfirmPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorFluidClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorLockPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCausalityEtcherActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundConstructionReversalActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCosmicSmelterTransferPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnergyDividerConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnergyDividerTogglePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnvSimulatorBiomePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnvSimulatorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundFortuneDiceRollPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGenesisCarverConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGenesisCarverSelectionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGeologicalSurveyActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGravitySimulatorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLegionWarPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorCancelPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorDragPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorPausePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorResetPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorSolvePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLoudspeakerDeletePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLoudspeakerOpenPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMetaEnergyRepositoryPagePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorBreakPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorHighlightPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorToolSwapPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadCraftPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadSearchPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadSwitchPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundPropertyUsurperConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundPropertyUsurperTwistPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundRiftAnchorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundStatusRecorderConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundStructureAnalyzerConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTelekineticAimPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTerminalDeletePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTimeStasisConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundToggleAePullPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundToggleSlotPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVirtualLifeSimulatorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVirtualLifeSimulatorFluidClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVoidDissolverConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVoidDissolverFluidClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundWeatherCommanderActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnnihilationImbuementMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherInventoryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CosmicSmelterMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GenesisCarverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GeologicalSurveyMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GravitySimulatorMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LegionWarSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MetaEnergyRepositoryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MyriadSimulatorMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RiftAnchorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StructureAnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.WeatherCommanderMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModPayloads {

    /**
     * Called with NeoForge's payload registration event. Each registration ties a payload type to
     * its stream codec and to a handler method in this class. playToServer is used for messages
     * the client sends and playToClient for messages the server sends. A payload type is handled
     * here only if it is registered below.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads below go through this one registrar, so they share the version string "1";
        // NeoForge compares it with the registrar version of the other side of the connection.
        final PayloadRegistrar registrar = event.registrar("1");

        // Slot toggles from the calibration screen take effect only while a CalibrationMenu is the
        // player's open menu.
        registrar.playToServer(
                ServerboundToggleSlotPayload.TYPE,
                ServerboundToggleSlotPayload.STREAM_CODEC,
                ModPayloads::handleToggleSlot
        );

        // Carries the wanted AE pull state rather than a flip request; it is applied through an
        // open AnalyzerMenu.
        registrar.playToServer(
                ServerboundToggleAePullPayload.TYPE,
                ServerboundToggleAePullPayload.STREAM_CODEC,
                ModPayloads::handleToggleAePull
        );

        // Sends the accelerator's enabled flag and its multiplier percentage in one message.
        registrar.playToServer(
                ServerboundAcceleratorConfigPayload.TYPE,
                ServerboundAcceleratorConfigPayload.STREAM_CODEC,
                ModPayloads::handleAcceleratorConfig
        );

        // Adds a named block binding to an interaction binder held in either hand; this handler
        // does not look at the open menu.
        registrar.playToServer(
                ServerboundBindBlockPayload.TYPE,
                ServerboundBindBlockPayload.STREAM_CODEC,
                ModPayloads::handleBindBlock
        );

        // Area binding requests are accepted for an accelerator binder held in either hand, again
        // without a menu check.
        registrar.playToServer(
                ServerboundAcceleratorBinderAreaPayload.TYPE,
                ServerboundAcceleratorBinderAreaPayload.STREAM_CODEC,
                ModPayloads::handleAcceleratorBinderArea
        );

        // Deletes a named binding through an open quantum terminal menu and also clears that name
        // from binder items across the server.
        registrar.playToServer(
                ServerboundTerminalDeletePayload.TYPE,
                ServerboundTerminalDeletePayload.STREAM_CODEC,
                ModPayloads::handleTerminalDelete
        );

        // Opens a terminal binding remotely, allowed only while the player carries a loudspeaker
        // bound to that terminal.
        registrar.playToServer(
                ServerboundLoudspeakerOpenPayload.TYPE,
                ServerboundLoudspeakerOpenPayload.STREAM_CODEC,
                ModPayloads::handleLoudspeakerOpenBlock
        );

        // Remote deletion, gated by the same loudspeaker check as the open request above.
        registrar.playToServer(
                ServerboundLoudspeakerDeletePayload.TYPE,
                ServerboundLoudspeakerDeletePayload.STREAM_CODEC,
                ModPayloads::handleLoudspeakerDelete
        );

        // The biome arrives as a plain string and is validated against the server's biome registry
        // before the menu sees it.
        registrar.playToServer(
                ServerboundEnvSimulatorBiomePayload.TYPE,
                ServerboundEnvSimulatorBiomePayload.STREAM_CODEC,
                ModPayloads::handleEnvSimulatorBiome
        );

        // Range delta plus switch and teleport toggles for the environment simulator menu.
        registrar.playToServer(
                ServerboundEnvSimulatorConfigPayload.TYPE,
                ServerboundEnvSimulatorConfigPayload.STREAM_CODEC,
                ModPayloads::handleEnvSimulatorConfig
        );

        // Range delta plus enabled and show-range toggles for the time stasis menu.
        registrar.playToServer(
                ServerboundTimeStasisConfigPayload.TYPE,
                ServerboundTimeStasisConfigPayload.STREAM_CODEC,
                ModPayloads::handleTimeStasisConfig
        );

        // Health and food values plus an enabled toggle for the status recorder menu.
        registrar.playToServer(
                ServerboundStatusRecorderConfigPayload.TYPE,
                ServerboundStatusRecorderConfigPayload.STREAM_CODEC,
                ModPayloads::handleStatusRecorderConfig
        );

        // Enabled and auto-eject toggles for the virtual life simulator.
        registrar.playToServer(
                ServerboundVirtualLifeSimulatorConfigPayload.TYPE,
                ServerboundVirtualLifeSimulatorConfigPayload.STREAM_CODEC,
                ModPayloads::handleVirtualLifeSimulatorConfig
        );

        // A fluid-slot click for the virtual life simulator, carried out with the sending player.
        registrar.playToServer(
                ServerboundVirtualLifeSimulatorFluidClickPayload.TYPE,
                ServerboundVirtualLifeSimulatorFluidClickPayload.STREAM_CODEC,
                ModPayloads::handleVirtualLifeSimulatorFluidClick
        );

        // Enabled toggle for the genesis carver.
        registrar.playToServer(
                ServerboundGenesisCarverConfigPayload.TYPE,
                ServerboundGenesisCarverConfigPayload.STREAM_CODEC,
                ModPayloads::handleGenesisCarverConfig
        );

        // Category, id and select flag for one genesis carver selection change.
        registrar.playToServer(
                ServerboundGenesisCarverSelectionPayload.TYPE,
                ServerboundGenesisCarverSelectionPayload.STREAM_CODEC,
                ModPayloads::handleGenesisCarverSelection
        );

        // Range delta and two toggles for the energy divider.
        registrar.playToServer(
                ServerboundEnergyDividerConfigPayload.TYPE,
                ServerboundEnergyDividerConfigPayload.STREAM_CODEC,
                ModPayloads::handleEnergyDividerConfig
        );

        // Adds or removes one target position in the energy divider, as decided by toggleTarget in
        // the menu.
        registrar.playToServer(
                ServerboundEnergyDividerTogglePayload.TYPE,
                ServerboundEnergyDividerTogglePayload.STREAM_CODEC,
                ModPayloads::handleEnergyDividerToggle
        );

        // Composition text confirmed on the calculation compositor screen.
        registrar.playToServer(
                ServerboundCalculationCompositorConfirmPayload.TYPE,
                ServerboundCalculationCompositorConfirmPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorConfirm
        );

        // Fluid-slot click on the calculation compositor.
        registrar.playToServer(
                ServerboundCalculationCompositorFluidClickPayload.TYPE,
                ServerboundCalculationCompositorFluidClickPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorFluidClick
        );

        // Lock toggle for the calculation compositor, sent with the current text.
        registrar.playToServer(
                ServerboundCalculationCompositorLockPayload.TYPE,
                ServerboundCalculationCompositorLockPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorLock
        );

        // Show-range and enabled toggles for the void dissolver.
        registrar.playToServer(
                ServerboundVoidDissolverConfigPayload.TYPE,
                ServerboundVoidDissolverConfigPayload.STREAM_CODEC,
                ModPayloads::handleVoidDissolverConfig
        );

        // Fluid-slot click on the void dissolver.
        registrar.playToServer(
                ServerboundVoidDissolverFluidClickPayload.TYPE,
                ServerboundVoidDissolverFluidClickPayload.STREAM_CODEC,
                ModPayloads::handleVoidDissolverFluidClick
        );

        // Six values: a range delta and two toggles for the upper area, then the same three for
        // the lower area.
        registrar.playToServer(
                ServerboundAnnihilationImbuementConfigPayload.TYPE,
                ServerboundAnnihilationImbuementConfigPayload.STREAM_CODEC,
                ModPayloads::handleAnnihilationImbuementConfig
        );

        // Mode selection for the property usurper.
        registrar.playToServer(
                ServerboundPropertyUsurperConfigPayload.TYPE,
                ServerboundPropertyUsurperConfigPayload.STREAM_CODEC,
                ModPayloads::handlePropertyUsurperConfig
        );

        // Either a reset or a numeric twist for the property usurper, chosen by the payload's
        // reset flag.
        registrar.playToServer(
                ServerboundPropertyUsurperTwistPayload.TYPE,
                ServerboundPropertyUsurperTwistPayload.STREAM_CODEC,
                ModPayloads::handlePropertyUsurperTwist
        );

        // First of six logic calculator messages (click, drag, reset, pause, cancel, solve). Each
        // handler finds the machine from the open menu's stored position, not from a position in
        // the payload.
        registrar.playToServer(
                ServerboundLogicCalculatorClickPayload.TYPE,
                ServerboundLogicCalculatorClickPayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorClick
        );

        // Drag updates set one wall value on one cell.
        registrar.playToServer(
                ServerboundLogicCalculatorDragPayload.TYPE,
                ServerboundLogicCalculatorDragPayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorDrag
        );

        // Reset request with no data used by the handler.
        registrar.playToServer(
                ServerboundLogicCalculatorResetPayload.TYPE,
                ServerboundLogicCalculatorResetPayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorReset
        );

        // Pause toggle for the running solve.
        registrar.playToServer(
                ServerboundLogicCalculatorPausePayload.TYPE,
                ServerboundLogicCalculatorPausePayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorPause
        );

        // Cancels a running solve.
        registrar.playToServer(
                ServerboundLogicCalculatorCancelPayload.TYPE,
                ServerboundLogicCalculatorCancelPayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorCancel
        );

        // Starts a solve on behalf of the sending player.
        registrar.playToServer(
                ServerboundLogicCalculatorSolvePayload.TYPE,
                ServerboundLogicCalculatorSolvePayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorSolve
        );

        // Show-range and enabled toggles for the mirror projector.
        registrar.playToServer(
                ServerboundMirrorProjectorConfigPayload.TYPE,
                ServerboundMirrorProjectorConfigPayload.STREAM_CODEC,
                ModPayloads::handleMirrorProjectorConfig
        );

        // Highlight toggle for one target inside the mirror projector menu.
        registrar.playToServer(
                ServerboundMirrorProjectorHighlightPayload.TYPE,
                ServerboundMirrorProjectorHighlightPayload.STREAM_CODEC,
                ModPayloads::handleMirrorProjectorHighlight
        );

        // Break request for one mirror block, routed through the open mirror projector menu.
        registrar.playToServer(
                ServerboundMirrorProjectorBreakPayload.TYPE,
                ServerboundMirrorProjectorBreakPayload.STREAM_CODEC,
                ModPayloads::handleMirrorProjectorBreak
        );

        // Enabled and auto-eject toggles for the structure analyzer.
        registrar.playToServer(
                ServerboundStructureAnalyzerConfigPayload.TYPE,
                ServerboundStructureAnalyzerConfigPayload.STREAM_CODEC,
                ModPayloads::handleStructureAnalyzerConfig
        );

        // Hotbar tool swap near a mirror block; it is checked against a projector found near the
        // target, not against an open menu.
        registrar.playToServer(
                ServerboundMirrorToolSwapPayload.TYPE,
                ServerboundMirrorToolSwapPayload.STREAM_CODEC,
                ModPayloads::handleMirrorToolSwap
        );

        // Relative selection step in the myriad simulator.
        registrar.playToServer(
                ServerboundMyriadSwitchPayload.TYPE,
                ServerboundMyriadSwitchPayload.STREAM_CODEC,
                ModPayloads::handleMyriadSwitch
        );

        // Absolute selection index chosen from the myriad search view.
        registrar.playToServer(
                ServerboundMyriadSearchPayload.TYPE,
                ServerboundMyriadSearchPayload.STREAM_CODEC,
                ModPayloads::handleMyriadSearch
        );

        // Crafts the selected myriad entry, with a shift flag.
        registrar.playToServer(
                ServerboundMyriadCraftPayload.TYPE,
                ServerboundMyriadCraftPayload.STREAM_CODEC,
                ModPayloads::handleMyriadCraft
        );

        // Range and acceleration deltas plus three toggles for the gravity simulator.
        registrar.playToServer(
                ServerboundGravitySimulatorConfigPayload.TYPE,
                ServerboundGravitySimulatorConfigPayload.STREAM_CODEC,
                ModPayloads::handleGravitySimulatorConfig
        );

        // Numeric action codes shared by the causality etcher's game menu and its inventory menu.
        registrar.playToServer(
                ServerboundCausalityEtcherActionPayload.TYPE,
                ServerboundCausalityEtcherActionPayload.STREAM_CODEC,
                ModPayloads::handleCausalityEtcherAction
        );

        // Enabled toggle for the rift anchor; the payload's contents are not read by the handler.
        registrar.playToServer(
                ServerboundRiftAnchorConfigPayload.TYPE,
                ServerboundRiftAnchorConfigPayload.STREAM_CODEC,
                ModPayloads::handleRiftAnchorConfig
        );

        // Server-to-client messages start here. Their handlers do no checks and only queue a call
        // into the matching client helper.
        registrar.playToClient(
                ClientboundTerminalSyncPayload.TYPE,
                ClientboundTerminalSyncPayload.STREAM_CODEC,
                ModPayloads::handleTerminalSync
        );

        // Energy divider state for its screen.
        registrar.playToClient(
                ClientboundEnergyDividerSyncPayload.TYPE,
                ClientboundEnergyDividerSyncPayload.STREAM_CODEC,
                ModPayloads::handleEnergyDividerSync
        );

        // Mirror projector state for its screen.
        registrar.playToClient(
                ClientboundMirrorProjectorSyncPayload.TYPE,
                ClientboundMirrorProjectorSyncPayload.STREAM_CODEC,
                ModPayloads::handleMirrorProjectorSync
        );

        // First of five calculation compositor updates (components, last input, result, tank,
        // lock), each sent as its own message type.
        registrar.playToClient(
                ClientboundCalculationCompositorComponentsPayload.TYPE,
                ClientboundCalculationCompositorComponentsPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorComponentsSync
        );

        registrar.playToClient(
                ClientboundCalculationCompositorLastInputPayload.TYPE,
                ClientboundCalculationCompositorLastInputPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorLastInputSync
        );

        registrar.playToClient(
                ClientboundCalculationCompositorResultPayload.TYPE,
                ClientboundCalculationCompositorResultPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorResultSync
        );

        registrar.playToClient(
                ClientboundCalculationCompositorTankPayload.TYPE,
                ClientboundCalculationCompositorTankPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorTankSync
        );

        registrar.playToClient(
                ClientboundCalculationCompositorLockPayload.TYPE,
                ClientboundCalculationCompositorLockPayload.STREAM_CODEC,
                ModPayloads::handleCalculationCompositorLockSync
        );

        // Data library record update.
        registrar.playToClient(
                ClientboundDataLibraryRecordPayload.TYPE,
                ClientboundDataLibraryRecordPayload.STREAM_CODEC,
                ModPayloads::handleDataLibraryRecordSync
        );

        // Void dissolver tank contents.
        registrar.playToClient(
                ClientboundVoidDissolverTankPayload.TYPE,
                ClientboundVoidDissolverTankPayload.STREAM_CODEC,
                ModPayloads::handleVoidDissolverTankSync
        );

        // Virtual life simulator tank contents.
        registrar.playToClient(
                ClientboundVirtualLifeSimulatorTankPayload.TYPE,
                ClientboundVirtualLifeSimulatorTankPayload.STREAM_CODEC,
                ModPayloads::handleVirtualLifeSimulatorTankSync
        );

        // The server's answer that opens the loudspeaker view on the client.
        registrar.playToClient(
                ClientboundLoudspeakerOpenPayload.TYPE,
                ClientboundLoudspeakerOpenPayload.STREAM_CODEC,
                ModPayloads::handleLoudspeakerOpen
        );

        // Small per-step update with the walking cell and solving flag only.
        registrar.playToClient(
                ClientboundLogicCalculatorWalkPayload.TYPE,
                ClientboundLogicCalculatorWalkPayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorWalkSync
        );

        // Full maze state: walls, entrance, exit, solving flag and walking cell.
        registrar.playToClient(
                ClientboundLogicCalculatorMazePayload.TYPE,
                ClientboundLogicCalculatorMazePayload.STREAM_CODEC,
                ModPayloads::handleLogicCalculatorMazeSync
        );

        // Item list for the void trade view.
        registrar.playToClient(
                ClientboundVoidTradeItemsPayload.TYPE,
                ClientboundVoidTradeItemsPayload.STREAM_CODEC,
                ModPayloads::handleVoidTradeItemsSync
        );

        // Myriad simulator state.
        registrar.playToClient(
                ClientboundMyriadSyncPayload.TYPE,
                ClientboundMyriadSyncPayload.STREAM_CODEC,
                ModPayloads::handleMyriadSync
        );

        // Causality etcher state.
        registrar.playToClient(
                ClientboundCausalityEtcherSyncPayload.TYPE,
                ClientboundCausalityEtcherSyncPayload.STREAM_CODEC,
                ModPayloads::handleCausalityEtcherSync
        );

        // From here on, client-to-server and server-to-client registrations are interleaved per
        // machine instead of grouped by direction.
        registrar.playToServer(
                ServerboundCosmicSmelterTransferPayload.TYPE,
                ServerboundCosmicSmelterTransferPayload.STREAM_CODEC,
                ModPayloads::handleCosmicSmelterTransfer
        );

        registrar.playToClient(
                ClientboundCosmicSmelterSyncPayload.TYPE,
                ClientboundCosmicSmelterSyncPayload.STREAM_CODEC,
                ModPayloads::handleCosmicSmelterSync
        );

        // Weather commander action, forwarded as the payload's action value.
        registrar.playToServer(
                ServerboundWeatherCommanderActionPayload.TYPE,
                ServerboundWeatherCommanderActionPayload.STREAM_CODEC,
                ModPayloads::handleWeatherCommanderAction
        );

        // Geological survey action; the whole payload is given to the menu.
        registrar.playToServer(
                ServerboundGeologicalSurveyActionPayload.TYPE,
                ServerboundGeologicalSurveyActionPayload.STREAM_CODEC,
                ModPayloads::handleGeologicalSurveyAction
        );

        // Aim state for a telekinetic generator at a position; no menu is involved.
        registrar.playToServer(
                ServerboundTelekineticAimPayload.TYPE,
                ServerboundTelekineticAimPayload.STREAM_CODEC,
                ModPayloads::handleTelekineticAim
        );

        // Survey map data for the client.
        registrar.playToClient(
                ClientboundGeologicalSurveyMapPayload.TYPE,
                ClientboundGeologicalSurveyMapPayload.STREAM_CODEC,
                ModPayloads::handleGeologicalSurveyMap
        );

        // Construction reversal action; the whole payload is given to the menu.
        registrar.playToServer(
                ServerboundConstructionReversalActionPayload.TYPE,
                ServerboundConstructionReversalActionPayload.STREAM_CODEC,
                ModPayloads::handleConstructionReversalAction
        );

        registrar.playToClient(
                ClientboundConstructionReversalSyncPayload.TYPE,
                ClientboundConstructionReversalSyncPayload.STREAM_CODEC,
                ModPayloads::handleConstructionReversalSync
        );

        // Dice roll request; only one action code is acted on.
        registrar.playToServer(
                ServerboundFortuneDiceRollPayload.TYPE,
                ServerboundFortuneDiceRollPayload.STREAM_CODEC,
                ModPayloads::handleFortuneDiceRoll
        );

        registrar.playToClient(
                ClientboundFortuneDiceResultPayload.TYPE,
                ClientboundFortuneDiceResultPayload.STREAM_CODEC,
                ModPayloads::handleFortuneDiceResult
        );

        // Legion war action with a mob id and count.
        registrar.playToServer(
                ServerboundLegionWarPayload.TYPE,
                ServerboundLegionWarPayload.STREAM_CODEC,
                ModPayloads::handleLegionWar
        );

        registrar.playToClient(
                ClientboundLegionWarSyncPayload.TYPE,
                ClientboundLegionWarSyncPayload.STREAM_CODEC,
                ModPayloads::handleLegionWarSync
        );

        // Page request for the meta energy repository.
        registrar.playToServer(
                ServerboundMetaEnergyRepositoryPagePayload.TYPE,
                ServerboundMetaEnergyRepositoryPagePayload.STREAM_CODEC,
                ModPayloads::handleMetaEnergyRepoPage
        );

        // Index data for the meta energy repository screen.
        registrar.playToClient(
                ClientboundMetaEnergyRepositoryIndexPayload.TYPE,
                ClientboundMetaEnergyRepositoryIndexPayload.STREAM_CODEC,
                ModPayloads::handleMetaEnergyRepoIndex
        );
    }

    /**
     * Flips one calibration slot by index; the handler passes the index on with no range check of
     * its own.
     */
    private static void handleToggleSlot(ServerboundToggleSlotPayload payload, IPayloadContext context) {
        // Anything other than a ServerPlayer ends the handler with no effect, and every
        // client-to-server handler in this class opens with this same guard.
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The payload is applied only to the menu open right now, so a toggle that arrives after
        // the screen was closed or replaced is dropped.
        if (player.containerMenu instanceof CalibrationMenu menu) {
            menu.toggleSlot(payload.slot());
        }
    }

    /**
     * Sets, rather than flips, the AE pull flag to the value the client sent in enabled().
     */
    private static void handleToggleAePull(ServerboundToggleAePullPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof AnalyzerMenu menu) {
            menu.toggleAePull(payload.enabled());
        }
    }

    /**
     * Applies the enabled flag and multiplierPercent in one menu call; the percentage reaches the
     * menu as sent.
     */
    private static void handleAcceleratorConfig(ServerboundAcceleratorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof VoidEnergyAcceleratorMenu menu) {
            menu.updateConfig(payload.enabled(), payload.multiplierPercent());
        }
    }

    /**
     * Appends a named binding for the block at the payload's dimension and position to the
     * interaction binder the player holds. Each outcome (missing block, name in use, bound) is
     * reported with its own action-bar message.
     */
    private static void handleBindBlock(ServerboundBindBlockPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The main hand is checked first, so with binders in both hands the main-hand one gets the
        // binding; with none in either hand the request is dropped silently.
        ItemStack held = player.getMainHandItem();
        if (held.getItem() != ModItems.INTERACTION_BINDER.get()) {
            held = player.getOffhandItem();
            if (held.getItem() != ModItems.INTERACTION_BINDER.get()) return;
        }
        MinecraftServer server = player.server;
        // The dimension arrives as a ResourceLocation and is turned into a level key; getLevel
        // yields null when this server has no such level.
        ServerLevel dim = server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, payload.dimension()));
        // isLoaded protects the block lookup below, so a position in an unloaded chunk is reported
        // as missing rather than read.
        if (dim == null || !dim.isLoaded(payload.pos())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.interaction_binder_block_missing"), true);
            return;
        }
        // Names must be unique within one binder. With bindings named A and B, a request named A
        // is refused, and a request named C leaves the list as A, B, C.
        java.util.List<ModDataComponents.BoundBlockData> current = InteractionBinderItem.getBindings(held);
        if (current.stream().anyMatch(b -> b.name().equals(payload.name()))) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.interaction_binder_name_used"), true);
            return;
        }
        // The icon is the item form of whatever block currently stands at the position, read at
        // bind time.
        BlockState state = dim.getBlockState(payload.pos());
        ItemStack icon = new ItemStack(state.getBlock().asItem());
        // The stored list is copied before the new entry is added, and the result is frozen with
        // List.copyOf before being written back, so this handler never changes the existing
        // component value in place.
        java.util.List<ModDataComponents.BoundBlockData> next = new java.util.ArrayList<>(current);
        // immutable() stores a fixed copy of the position, so a mutable BlockPos from the payload
        // cannot alter the saved binding later.
        next.add(new ModDataComponents.BoundBlockData(payload.name(), payload.dimension(), payload.pos().immutable(), payload.face(), icon));
        held.set(ModDataComponents.INTERACTION_BINDINGS.get(), java.util.List.copyOf(next));
        // The bound name is passed as the message's argument.
        player.displayClientMessage(Component.translatable(
                "message.analysis_calibration_mod_1785553869.interaction_binder_bound", payload.name()), true);
    }

    /**
     * Toggles an area binding at a clicked position for an accelerator binder held in either hand.
     * Unlike the interaction binder check, this one uses instanceof, so any AcceleratorBinderItem
     * subclass qualifies.
     */
    private static void handleAcceleratorBinderArea(ServerboundAcceleratorBinderAreaPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof AcceleratorBinderItem)) {
            held = player.getOffhandItem();
            if (!(held.getItem() instanceof AcceleratorBinderItem)) return;
        }
        // The loaded and block checks use the player's current level, while toggleAreaBinding
        // below receives the dimension named in the payload.
        if (!player.level().isLoaded(payload.pos())) return;
        // An accelerator block itself is not accepted as an area target, and the request ends
        // without feedback.
        if (player.level().getBlockState(payload.pos()).getBlock() instanceof VoidEnergyAcceleratorBlock) return;
        // markAreaBind records the player's UUID with the position first; toggleAreaBinding then
        // acts on that same position.
        AcceleratorBinderItem.markAreaBind(player.getUUID(), payload.pos());
        AcceleratorBinderItem.toggleAreaBinding(player, payload.dimension(), payload.pos());
    }

    /**
     * Deletes a named binding from the terminal whose menu the player has open. The payload
     * carries only the name, and the terminal position comes from the menu.
     */
    private static void handleTerminalDelete(ServerboundTerminalDeletePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // A menu with no stored terminal position is skipped before any block lookup.
        if (player.containerMenu instanceof QuantumTerminalMenu menu && menu.getTerminalPos() != null) {
            // The block entity is looked up in the player's own level, and if it is no longer a
            // quantum terminal nothing changes.
            if (player.level().getBlockEntity(menu.getTerminalPos()) instanceof QuantumTerminalBlockEntity terminal) {
                terminal.removeBinding(payload.name());
                // The same name is then removed from interaction binder items across the server,
                // so the terminal and the binders drop it together.
                InteractionBinderItem.unbindByName(player.server, payload.name());
            }
        }
    }

    /**
     * enqueueWork moves the call to ClientTerminalSyncHelper onto the client's main thread, where
     * screen state can be changed; the other client-bound handlers follow the same pattern.
     */
    private static void handleTerminalSync(ClientboundTerminalSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientTerminalSyncHelper.handleSync(payload));
    }

    /**
     * Opens a terminal binding remotely through a wireless loudspeaker. Three checks run in order:
     * a matching bound loudspeaker in the inventory, a level for the payload's dimension, and a
     * quantum terminal at the payload's position. Each failure sends its own action-bar message.
     */
    private static void handleLoudspeakerOpenBlock(ServerboundLoudspeakerOpenPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The loudspeaker check runs first, so a player without a matching loudspeaker gets the
        // unbound message whether or not the terminal exists.
        if (!holdsBoundLoudspeaker(player, payload.dimension(), payload.terminalPos())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.loudspeaker_terminal_unbound"), true);
            return;
        }
        ServerLevel dim = player.server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, payload.dimension()));
        // A missing level and a missing or replaced terminal produce the same terminal_missing
        // message.
        if (dim == null || !(dim.getBlockEntity(payload.terminalPos()) instanceof QuantumTerminalBlockEntity terminal)) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.terminal_missing"), true);
            return;
        }
        // The binding name is handed to ModGameEvents.openBindingRemote together with the resolved
        // terminal, and that call does the opening.
        cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents.openBindingRemote(player, terminal, payload.name());
    }

    /**
     * Returns true as soon as one WirelessLoudspeakerItem in the inventory stores a terminal
     * target whose dimension and position both equal the given ones; otherwise it returns false.
     */
    private static boolean holdsBoundLoudspeaker(ServerPlayer player, net.minecraft.resources.ResourceLocation dimension, BlockPos terminalPos) {
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // The loop runs up to getContainerSize, so every slot the inventory exposes is searched,
        // not only the hotbar.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (!(slot.getItem() instanceof WirelessLoudspeakerItem)) continue;
            // A loudspeaker without the LOUDSPEAKER_TERMINAL component reads as null and fails the
            // null test on the next line.
            ModDataComponents.BinderTarget target = slot.getOrDefault(ModDataComponents.LOUDSPEAKER_TERMINAL.get(), null);
            // Both parts must match: the same position in another dimension does not count.
            if (target != null && target.dimension().equals(dimension) && target.pos().equals(terminalPos)) return true;
        }
        return false;
    }

    /**
     * Deletes a named terminal binding remotely, gated by the same loudspeaker check as opening.
     */
    private static void handleLoudspeakerDelete(ServerboundLoudspeakerDeletePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!holdsBoundLoudspeaker(player, payload.dimension(), payload.terminalPos())) {
            player.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.loudspeaker_terminal_unbound"), true);
            return;
        }
        ServerLevel dim = player.server.getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION, payload.dimension()));
        // Unlike the open request, a missing level here ends the handler without any message.
        if (dim == null) return;
        // The terminal is cleared first and then the binder items, as in handleTerminalDelete. If
        // no terminal stands at the position, neither is touched.
        if (dim.getBlockEntity(payload.terminalPos()) instanceof QuantumTerminalBlockEntity terminal) {
            terminal.removeBinding(payload.name());
            InteractionBinderItem.unbindByName(player.server, payload.name());
        }
    }

    /**
     * Validates a biome id from the client before handing it to the environment simulator menu;
     * nothing happens if that menu is not open.
     */
    private static void handleEnvSimulatorBiome(ServerboundEnvSimulatorBiomePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof EnvironmentSimulatorMenu menu) {
            // tryParse returns null for a string that is not a valid resource location, and that
            // case gets the same message as an unknown biome.
            net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(payload.biomeId());
            // An id that parses but names no entry in the server's biome registry is rejected with
            // env_sim_biome_invalid.
            if (id == null || !player.server.registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.BIOME).containsKey(id)) {
                player.displayClientMessage(Component.translatable(
                        "message.analysis_calibration_mod_1785553869.env_sim_biome_invalid"), true);
                return;
            }
            // The menu receives the original string, not the parsed id. A short form such as
            // plains passes the registry check as minecraft:plains but reaches confirmBiome as
            // plains.
            menu.confirmBiome(payload.biomeId());
        }
    }

    /**
     * Forwards the range delta and the switch and teleport toggles in one call, unchanged.
     */
    private static void handleEnvSimulatorConfig(ServerboundEnvSimulatorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof EnvironmentSimulatorMenu menu) {
            menu.updateConfig(payload.rangeDelta(), payload.toggleSwitch(), payload.toggleTeleport());
        }
    }

    /**
     * Forwards range delta, enabled toggle and show-range toggle to the time stasis menu,
     * unchanged.
     */
    private static void handleTimeStasisConfig(ServerboundTimeStasisConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof TimeStasisMenu menu) {
            menu.updateConfig(payload.rangeDelta(), payload.toggleEnabled(), payload.toggleShowRange());
        }
    }

    /**
     * The health and food values reach updateConfig exactly as the client sent them.
     */
    private static void handleStatusRecorderConfig(ServerboundStatusRecorderConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof StatusRecorderMenu menu) {
            menu.updateConfig(payload.hpToSave(), payload.flToSave(), payload.toggleEnabled());
        }
    }

    /**
     * Forwards the enabled and auto-eject toggles in one call.
     */
    private static void handleVirtualLifeSimulatorConfig(ServerboundVirtualLifeSimulatorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof VirtualLifeSimulatorMenu menu) {
            menu.updateConfig(payload.toggleEnabled(), payload.toggleAutoEject());
        }
    }

    /**
     * No payload field is read here; the menu gets the player to carry out the fluid click.
     */
    private static void handleVirtualLifeSimulatorFluidClick(ServerboundVirtualLifeSimulatorFluidClickPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof VirtualLifeSimulatorMenu menu) {
            menu.handleFluidClick(player);
        }
    }

    /**
     * Only the enabled toggle is forwarded.
     */
    private static void handleGenesisCarverConfig(ServerboundGenesisCarverConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof GenesisCarverMenu menu) {
            menu.updateConfig(payload.toggleEnabled());
        }
    }

    /**
     * Category, id and the select flag go together to updateSelection, so each message changes one
     * entry.
     */
    private static void handleGenesisCarverSelection(ServerboundGenesisCarverSelectionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof GenesisCarverMenu menu) {
            menu.updateSelection(payload.category(), payload.id(), payload.select());
        }
    }

    /**
     * Forwards range delta, show-range toggle and enabled toggle; note that the argument order
     * differs from the time stasis handler.
     */
    private static void handleEnergyDividerConfig(ServerboundEnergyDividerConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof EnergyDividerMenu menu) {
            menu.updateConfig(payload.rangeDelta(), payload.toggleShowRange(), payload.toggleEnabled());
        }
    }

    /**
     * The target position comes straight from the payload; this handler does not check it against
     * the divider's range.
     */
    private static void handleEnergyDividerToggle(ServerboundEnergyDividerTogglePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof EnergyDividerMenu menu) {
            menu.toggleTarget(payload.targetPos());
        }
    }

    /**
     * Passes the player along with the text, so the menu knows who confirmed the composition.
     */
    private static void handleCalculationCompositorConfirm(ServerboundCalculationCompositorConfirmPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof CalculationCompositorMenu menu) {
            menu.confirmComposition(player, payload.text());
        }
    }

    /**
     * The fluid click is carried out by the menu with the sending player.
     */
    private static void handleCalculationCompositorFluidClick(ServerboundCalculationCompositorFluidClickPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof CalculationCompositorMenu menu) {
            menu.handleFluidClick(player);
        }
    }

    /**
     * The lock toggle also carries the current text and the player.
     */
    private static void handleCalculationCompositorLock(ServerboundCalculationCompositorLockPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof CalculationCompositorMenu menu) {
            menu.toggleLock(player, payload.text());
        }
    }

    /**
     * Forwards show-range and enabled toggles, in that order.
     */
    private static void handleVoidDissolverConfig(ServerboundVoidDissolverConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof VoidDissolverMenu menu) {
            menu.updateConfig(payload.toggleShowRange(), payload.toggleEnabled());
        }
    }

    /**
     * Fluid-slot click for the void dissolver, carried out by the menu with the sending player.
     */
    private static void handleVoidDissolverFluidClick(ServerboundVoidDissolverFluidClickPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof VoidDissolverMenu menu) {
            menu.handleFluidClick(player);
        }
    }

    /**
     * The upper and lower areas are configured in one call, upper values first.
     */
    private static void handleAnnihilationImbuementConfig(ServerboundAnnihilationImbuementConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof AnnihilationImbuementMenu menu) {
            menu.updateConfig(
                    payload.upperRangeDelta(), payload.toggleUpperEnabled(), payload.toggleUpperShowRange(),
                    payload.lowerRangeDelta(), payload.toggleLowerEnabled(), payload.toggleLowerShowRange());
        }
    }

    /**
     * Passes the mode value as sent to setMode.
     */
    private static void handlePropertyUsurperConfig(ServerboundPropertyUsurperConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof PropertyUsurperMenu menu) {
            menu.setMode(payload.mode());
        }
    }

    /**
     * Applies or resets a numeric twist on the property usurper through its open menu.
     */
    private static void handlePropertyUsurperTwist(ServerboundPropertyUsurperTwistPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof PropertyUsurperMenu menu) {
            // reset() takes priority: when it is true the number field is ignored and resetTwist
            // runs, and only otherwise is the number applied.
            if (payload.reset()) {
                menu.resetTwist(player);
            } else {
                menu.applyTwist(player, payload.number());
            }
        }
    }

    /**
     * Queues the energy divider update for ClientEnergyDividerSyncHelper on the client thread.
     */
    private static void handleEnergyDividerSync(ClientboundEnergyDividerSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientEnergyDividerSyncHelper.handleSync(payload));
    }

    /**
     * Components update for the compositor screen; each of the five compositor messages has its
     * own helper method.
     */
    private static void handleCalculationCompositorComponentsSync(ClientboundCalculationCompositorComponentsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCalculationCompositorSyncHelper.handleComponentsSync(payload));
    }

    /**
     * Result update for the compositor screen.
     */
    private static void handleCalculationCompositorResultSync(ClientboundCalculationCompositorResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCalculationCompositorSyncHelper.handleResultSync(payload));
    }

    /**
     * Last-input update for the compositor screen.
     */
    private static void handleCalculationCompositorLastInputSync(ClientboundCalculationCompositorLastInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCalculationCompositorSyncHelper.handleLastInputSync(payload));
    }

    /**
     * Tank update for the compositor screen.
     */
    private static void handleCalculationCompositorTankSync(ClientboundCalculationCompositorTankPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCalculationCompositorSyncHelper.handleTankSync(payload));
    }

    /**
     * Lock state update for the compositor screen.
     */
    private static void handleCalculationCompositorLockSync(ClientboundCalculationCompositorLockPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCalculationCompositorSyncHelper.handleLockSync(payload));
    }

    /**
     * Passes the record update to ClientDataLibrarySyncHelper.
     */
    private static void handleDataLibraryRecordSync(ClientboundDataLibraryRecordPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientDataLibrarySyncHelper.handleRecordSync(payload));
    }

    /**
     * Tank contents for the void dissolver screen.
     */
    private static void handleVoidDissolverTankSync(ClientboundVoidDissolverTankPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientVoidDissolverSyncHelper.handleTankSync(payload));
    }

    /**
     * Tank contents for the virtual life simulator screen.
     */
    private static void handleVirtualLifeSimulatorTankSync(ClientboundVirtualLifeSimulatorTankPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientVirtualLifeSimulatorSyncHelper.handleTankSync(payload));
    }

    /**
     * Hands the server's open response to WirelessLoudspeakerClientHelper on the client thread.
     */
    private static void handleLoudspeakerOpen(ClientboundLoudspeakerOpenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> WirelessLoudspeakerClientHelper.handleOpen(payload));
    }

    /**
     * Forwards a cell index and a mouse button to the logic calculator machine.
     */
    private static void handleLogicCalculatorClick(ServerboundLogicCalculatorClickPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The negated pattern with an early return keeps menu in scope afterwards, and
        // getMachinePos is evaluated only after the match has succeeded. The same guard opens the
        // other logic calculator handlers and the myriad handlers.
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        // The machine is found at the menu's stored position in the player's level, so the payload
        // cannot name a different machine; if the block was broken in the meantime, nothing
        // happens.
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.clickCell(payload.cell(), payload.button());
        }
    }

    /**
     * Sets one wall value on one cell while the player drags.
     */
    private static void handleLogicCalculatorDrag(ServerboundLogicCalculatorDragPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.setDragWall(payload.cell(), payload.wall());
        }
    }

    /**
     * Resets the maze of the machine behind the open menu.
     */
    private static void handleLogicCalculatorReset(ServerboundLogicCalculatorResetPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.resetMaze();
        }
    }

    /**
     * Toggles the pause state of the solve.
     */
    private static void handleLogicCalculatorPause(ServerboundLogicCalculatorPausePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.togglePause();
        }
    }

    /**
     * Cancels the solve on the resolved machine.
     */
    private static void handleLogicCalculatorCancel(ServerboundLogicCalculatorCancelPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.cancelSolve();
        }
    }

    /**
     * Starts a solve and passes the player to the machine.
     */
    private static void handleLogicCalculatorSolve(ServerboundLogicCalculatorSolvePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof LogicCalculatorMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof LogicCalculatorBlockEntity machine) {
            machine.startSolve(player);
        }
    }

    /**
     * Forwards the enabled and auto-eject toggles to the structure analyzer menu.
     */
    private static void handleStructureAnalyzerConfig(ServerboundStructureAnalyzerConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof StructureAnalyzerMenu menu) {
            menu.updateConfig(payload.toggleEnabled(), payload.toggleAutoEject());
        }
    }

    /**
     * Passes the trade item list to ClientVoidTradeSyncHelper.
     */
    private static void handleVoidTradeItemsSync(ClientboundVoidTradeItemsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientVoidTradeSyncHelper.handleTradeSync(payload));
    }

    /**
     * Forwards the show-range and enabled toggles to the open mirror projector menu.
     */
    private static void handleMirrorProjectorConfig(ServerboundMirrorProjectorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof MirrorProjectorMenu menu) {
            menu.updateConfig(payload.toggleShowRange(), payload.toggleEnabled());
        }
    }

    /**
     * The highlight target comes from the payload, and the open menu decides how to toggle it.
     */
    private static void handleMirrorProjectorHighlight(ServerboundMirrorProjectorHighlightPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof MirrorProjectorMenu menu) {
            menu.toggleHighlight(payload.target());
        }
    }

    /**
     * The break target comes from the payload and is passed to breakMirrorBlock on the open menu.
     */
    private static void handleMirrorProjectorBreak(ServerboundMirrorProjectorBreakPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof MirrorProjectorMenu menu) {
            menu.breakMirrorBlock(payload.target());
        }
    }

    /**
     * Passes mirror projector state to its client helper on the client thread.
     */
    private static void handleMirrorProjectorSync(ClientboundMirrorProjectorSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientMirrorProjectorSyncHelper.handleSync(payload));
    }

    /**
     * Swaps the tool or wrench in the selected hotbar slot for another inventory item when the
     * target is a block that a nearby mirror projector counts as a mirror block. A random non-tool
     * stack is preferred. Failing that, the tool moves to the first empty slot, and otherwise
     * nothing changes.
     */
    private static void handleMirrorToolSwap(ServerboundMirrorToolSwapPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // A client-side level ends the handler, so the inventory is only changed on the server.
        if (player.level().isClientSide) return;

        // findMachineInRange looks for a projector from the target position. A null result, or a
        // target that projector does not count as a mirror block, ends the request.
        MirrorProjectorBlockEntity projector = MirrorProjectorBlockEntity.findMachineInRange(player.level(), payload.target());
        if (projector == null || !projector.isMirrorBlock(payload.target())) return;

        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // inv.selected is the hotbar index in use, so held is the stack in the player's hand slot;
        // an empty or non-tool stack ends the handler.
        ItemStack held = inv.getItem(inv.selected);
        if (!isToolOrWrench(held)) return;

        java.util.List<Integer> candidates = new java.util.ArrayList<>();
        int emptySlot = -1;
        // Slots 0 to 35 are the hotbar and main storage. Armor and offhand slots lie outside this
        // range and are not part of the swap.
        for (int i = 0; i < 36; i++) {
            if (i == inv.selected) continue;
            ItemStack s = inv.getItem(i);
            // Every non-empty non-tool stack becomes a candidate. Only the lowest empty slot is
            // remembered, because emptySlot is set only while it is still -1.
            if (!s.isEmpty() && !isToolOrWrench(s)) {
                candidates.add(i);
            } else if (s.isEmpty() && emptySlot == -1) {
                emptySlot = i;
            }
        }

        if (!candidates.isEmpty()) {
            // Example: a pickaxe is selected in slot 0, dirt is in slot 3, cobblestone in slot 5
            // and slot 7 is empty, so candidates is [3, 5]. If index 1 is drawn, the cobblestone
            // goes to slot 0 and the pickaxe to slot 5.
            int pickedSlot = candidates.get(player.level().random.nextInt(candidates.size()));
            ItemStack other = inv.getItem(pickedSlot);
            // Both slots are written, so the two stacks trade places rather than one overwriting
            // the other.
            inv.setItem(inv.selected, other);
            inv.setItem(pickedSlot, held);
        } else if (emptySlot != -1) {
            inv.setItem(emptySlot, held);
            inv.setItem(inv.selected, ItemStack.EMPTY);
        } else {
            return; // 无空槽且无可交换材料，放弃
        }
        // setChanged marks the inventory as modified, and broadcastChanges then sends the changed
        // slots of the player's inventory menu to the client.
        inv.setChanged();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * True for a non-empty stack that carries either the common tools tag or the wrench tag. Empty
     * stacks are never tools here, which lets the scan above count them as empty slots instead.
     */
    private static boolean isToolOrWrench(ItemStack stack) {
        return !stack.isEmpty() && (stack.is(net.neoforged.neoforge.common.Tags.Items.TOOLS)
                || stack.is(net.neoforged.neoforge.common.Tags.Items.TOOLS_WRENCH));
    }

    /**
     * Unpacks only the walking cell and the solving flag, a smaller update than the full maze sync
     * below.
     */
    private static void handleLogicCalculatorWalkSync(ClientboundLogicCalculatorWalkPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> LogicCalculatorClientHelper.handleWalk(payload.walkCell(), payload.solving()));
    }

    /**
     * Passes walls, entrance, exit, solving flag and walking cell as separate arguments to
     * handleMaze on the client thread.
     */
    private static void handleLogicCalculatorMazeSync(ClientboundLogicCalculatorMazePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> LogicCalculatorClientHelper.handleMaze(
                payload.walls(), payload.entrance(), payload.exit(), payload.solving(), payload.walkCell()));
    }

    /**
     * cycleSelection receives the payload's delta, whereas the search handler below passes an
     * absolute index to setSelectedIndex.
     */
    private static void handleMyriadSwitch(ServerboundMyriadSwitchPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof MyriadSimulatorMachineMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof MyriadSimulatorMachineBlockEntity machine) {
            machine.cycleSelection(payload.delta());
        }
    }

    /**
     * The index from the search view goes to setSelectedIndex as sent.
     */
    private static void handleMyriadSearch(ServerboundMyriadSearchPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof MyriadSimulatorMachineMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof MyriadSimulatorMachineBlockEntity machine) {
            machine.setSelectedIndex(payload.index());
        }
    }

    /**
     * Passes the shift flag along with the player to craftSelected.
     */
    private static void handleMyriadCraft(ServerboundMyriadCraftPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (!(player.containerMenu instanceof MyriadSimulatorMachineMenu menu) || menu.getMachinePos() == null) return;
        if (player.level().getBlockEntity(menu.getMachinePos()) instanceof MyriadSimulatorMachineBlockEntity machine) {
            machine.craftSelected(player, payload.shift());
        }
    }

    /**
     * Passes myriad simulator state to ClientMyriadSyncHelper.
     */
    private static void handleMyriadSync(ClientboundMyriadSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientMyriadSyncHelper.handleSync(payload));
    }

    /**
     * Forwards two deltas and three toggles in one call, in the order range, acceleration, reverse
     * gravity, show range, enabled.
     */
    private static void handleGravitySimulatorConfig(ServerboundGravitySimulatorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof GravitySimulatorMachineMenu menu) {
            menu.updateConfig(payload.rangeDelta(), payload.accelDelta(), payload.toggleReverseGravity(),
                    payload.toggleShowRange(), payload.toggleEnabled());
        }
    }

    /**
     * No payload field is read, so every message of this type results in one toggleEnabled call on
     * the open menu.
     */
    private static void handleRiftAnchorConfig(ServerboundRiftAnchorConfigPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof RiftAnchorMenu menu) {
            menu.toggleEnabled();
        }
    }

    /**
     * Routes one numeric action code to whichever causality etcher menu is open: codes 0 to 8 and
     * 11 go to the game menu, and codes 8 to 10 go to the inventory menu. Code 8 works from both
     * menus. Any other code, or a code sent to the wrong menu, does nothing, because neither
     * switch has a default branch.
     */
    private static void handleCausalityEtcherAction(ServerboundCausalityEtcherActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof CausalityEtcherMenu menu) {
            switch (payload.action()) {
                case 0 -> menu.startGame();
                case 1 -> menu.togglePause();
                case 2 -> menu.moveLeft();
                case 3 -> menu.moveRight();
                case 4 -> menu.rotate();
                case 5 -> menu.setAccelerate(true);
                case 6 -> menu.setAccelerate(false);
                // Action 7 reads data1 as a flag, where any nonzero value means true, and passes
                // data2 and data3 unchanged.
                case 7 -> menu.setTarget(payload.data1() != 0, payload.data2(), payload.data3());
                case 8 -> menu.openInventory(player);
                case 11 -> menu.resetGame();
            }
        } else if (player.containerMenu instanceof CausalityEtcherInventoryMenu invMenu) {
            switch (payload.action()) {
                case 8 -> invMenu.openInventory(player);
                // data1 selects the recipe here.
                case 9 -> invMenu.switchRecipe(payload.data1());
                case 10 -> invMenu.craft();
            }
        }
    }

    /**
     * Passes causality etcher state to its client helper.
     */
    private static void handleCausalityEtcherSync(ClientboundCausalityEtcherSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCausalityEtcherSyncHelper.handleSync(payload));
    }

    /**
     * Rolls the dice for the sending player through the open FortuneDiceMenu.
     */
    private static void handleFortuneDiceRoll(ServerboundFortuneDiceRollPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // Only action code 0 leads to a roll; any other value is ignored.
        if (player.containerMenu instanceof FortuneDiceMenu menu && payload.action() == 0) {
            menu.roll(player);
        }
    }

    /**
     * Passes the roll result to ClientFortuneDiceSyncHelper on the client thread.
     */
    private static void handleFortuneDiceResult(ClientboundFortuneDiceResultPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientFortuneDiceSyncHelper.handleResult(payload));
    }

    /**
     * Action, mob id and count are forwarded together with the player; this handler checks none of
     * them.
     */
    private static void handleLegionWar(ServerboundLegionWarPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof LegionWarSimulatorMenu menu) {
            menu.perform(player, payload.action(), payload.mobId(), payload.count());
        }
    }

    /**
     * Passes legion war state to its client helper.
     */
    private static void handleLegionWarSync(ClientboundLegionWarSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientLegionWarSyncHelper.handleSync(payload));
    }

    /**
     * The requested page number reaches setPage as sent.
     */
    private static void handleMetaEnergyRepoPage(ServerboundMetaEnergyRepositoryPagePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof MetaEnergyRepositoryMenu menu) {
            menu.setPage(payload.page());
        }
    }

    /**
     * Passes the repository index to ClientMetaEnergyRepositorySyncHelper.
     */
    private static void handleMetaEnergyRepoIndex(ClientboundMetaEnergyRepositoryIndexPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientMetaEnergyRepositorySyncHelper.handleIndex(payload));
    }

    /**
     * Transfers selected entries in the cosmic smelter. Unlike most handlers, the payload names
     * the machine position, so it is accepted only when that position equals the one held by the
     * open CosmicSmelterMenu.
     */
    private static void handleCosmicSmelterTransfer(ServerboundCosmicSmelterTransferPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The loaded check comes before the block-entity lookup, so a position in an unloaded
        // chunk ends the handler first.
        if (!player.level().isLoaded(payload.pos())) return;
        // Example: with a menu open for a smelter at 10,64,10, a payload naming 11,64,10 fails the
        // equality test and is dropped, even if another smelter stands there.
        if (player.containerMenu instanceof CosmicSmelterMenu menu && payload.pos().equals(menu.getMachinePos())
                && player.level().getBlockEntity(payload.pos()) instanceof CosmicSmelterBlockEntity machine) {
            // selectedIndices and the durabilitySwap flag go to the machine unchanged.
            machine.transfer(payload.selectedIndices(), payload.durabilitySwap());
        }
    }

    /**
     * Passes cosmic smelter state to its client helper.
     */
    private static void handleCosmicSmelterSync(ClientboundCosmicSmelterSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCosmicSmelterSyncHelper.handleSync(payload));
    }

    /**
     * Passes the single action value to applyAction on the open weather commander menu.
     */
    private static void handleWeatherCommanderAction(ServerboundWeatherCommanderActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof WeatherCommanderMenu menu) {
            menu.applyAction(payload.action());
        }
    }

    /**
     * The whole payload goes to the menu together with the player, so the menu reads whichever
     * fields it needs.
     */
    private static void handleGeologicalSurveyAction(ServerboundGeologicalSurveyActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof GeologicalSurveyMachineMenu menu) {
            menu.applyAction(player, payload);
        }
    }

    /**
     * Passes the survey map to ClientGeologicalSurveySyncHelper on the client thread.
     */
    private static void handleGeologicalSurveyMap(ClientboundGeologicalSurveyMapPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientGeologicalSurveySyncHelper.handleMapSync(payload));
    }

    /**
     * The whole payload goes to the construction reversal menu together with the player.
     */
    private static void handleConstructionReversalAction(ServerboundConstructionReversalActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.containerMenu instanceof ConstructionReversalMachineMenu menu) {
            menu.applyAction(player, payload);
        }
    }

    /**
     * Passes construction reversal state to its client helper.
     */
    private static void handleConstructionReversalSync(ClientboundConstructionReversalSyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientConstructionReversalSyncHelper.handleSync(payload));
    }

    /**
     * Records whether the player is aiming at a telekinetic generator. No menu is needed, only a
     * loaded position in the player's own level that holds that block entity.
     */
    private static void handleTelekineticAim(ServerboundTelekineticAimPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // The level is taken as a ServerLevel so that getGameTime below is read from the same
        // level that holds the machine.
        if (!(player.level() instanceof ServerLevel dim)) return;
        if (!dim.isLoaded(payload.pos())) return;
        if (dim.getBlockEntity(payload.pos()) instanceof TelekineticGeneratorBlockEntity machine) {
            // The generator receives the player's UUID, the payload's aiming flag and the game
            // tick on which this message was handled.
            machine.setAiming(player.getUUID(), payload.aiming(), dim.getGameTime());
        }
    }
}
