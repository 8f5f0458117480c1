package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import org.junit.jupiter.api.Test;

/** With AE2 present, the Analyzer pulls its card's item from the ME network, one at a time, until switched off. */
class Ae2PullJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final AEItemKey DIAMOND = AEItemKey.of(new ItemStack(Items.DIAMOND));

    @Test
    void analyzerPullsItsCardsItemFromTheNetworkUntilSwitchedOff() {
        ModList.get().setLoaded("ae2", true);
        // The mod's capability listener, as a start with AE2 installed runs it (the loader ran it once, maybe without AE2).
        StandInLoader.load();
        StandInLoader.getModBus().post(new RegisterCapabilitiesEvent());
        try (Sandbox s = new Sandbox()) {
            s.player.teleportTo(0.5, 64, 2.5); // within reach, so the screen stays open while the server ticks
            AnalyzerBlockEntity analyzer = (AnalyzerBlockEntity) s.place(ModBlocks.ANALYZER.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            ItemStack card = new ItemStack(ModItems.DATA_CARD.get());
            card.set(ModDataComponents.CARD_DATA.get(), new ModDataComponents.CardData(new ItemStack(Items.DIAMOND), 0.5));
            s.shiftClickIn(card);
            s.energy(POS).receiveEnergy(1_000_000, false);
            s.tick(1); // the analyzer's grid node comes up on its first tick

            IInWorldGridNodeHost host = s.level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, POS, null);
            assertNotNull(host.getGridNode(null));
            MEStorage network = host.getGridNode(null).getGrid().getService(IStorageService.class).getInventory();
            network.insert(DIAMOND, 3, Actionable.MODULATE, IActionSource.empty());

            s.tick(1);
            assertTrue(analyzer.getItemHandler().getStackInSlot(1).is(Items.DIAMOND));
            assertEquals(2, network.extract(DIAMOND, 64, Actionable.SIMULATE, IActionSource.empty()));
            s.tick(160); // one diamond analysed, the next one pulled in
            assertEquals(0.5001, card(analyzer).analysisValue(), 1e-9);
            assertEquals(1, network.extract(DIAMOND, 64, Actionable.SIMULATE, IActionSource.empty()));

            s.clickScreen(101, 57); // the screen's AE pull switch
            s.tick(200);
            assertEquals(0.5002, card(analyzer).analysisValue(), 1e-9);
            assertTrue(analyzer.getItemHandler().getStackInSlot(1).isEmpty());
            assertEquals(1, network.extract(DIAMOND, 64, Actionable.SIMULATE, IActionSource.empty()));
        } finally {
            ModList.get().setLoaded("ae2", false);
        }
    }

    private static ModDataComponents.CardData card(AnalyzerBlockEntity analyzer) {
        return analyzer.getItemHandler().getStackInSlot(0).get(ModDataComponents.CARD_DATA.get());
    }
}
