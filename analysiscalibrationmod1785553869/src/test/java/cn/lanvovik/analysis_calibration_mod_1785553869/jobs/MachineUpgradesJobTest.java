/*
 * Places an Analyzer at y 1, opens its menu and shift-clicks in upgrades, a data card and
 * diamonds, then ticks it on stored energy. The first test uses 10 speed upgrades (double speed)
 * and 5 energy upgrades (half cost). After 80 ticks it checks the card's analysis value, the one
 * diamond left and the 8,000 FE spent. The second test checks that each upgrade slot refuses the
 * other upgrade and other items, holds at most 64, and that 12 energy upgrades still cost a tenth
 * of the base 200 FE a tick.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Speed upgrades add 10 % speed each, energy upgrades take 10 % energy each (down to 10 %), 64 per slot. */
class MachineUpgradesJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void tenSpeedAndFiveEnergyUpgradesHalveTimeAndEnergy() {
        try (Sandbox s = new Sandbox()) {
            AnalyzerBlockEntity analyzer = open(s);
            s.shiftClickIn(new ItemStack(ModItems.SPEED_UPGRADE.get(), 10));
            s.shiftClickIn(new ItemStack(ModItems.ENERGY_UPGRADE.get(), 5));
            s.shiftClickIn(new ItemStack(ModItems.DATA_CARD.get()));
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 2));
            s.energy(POS).receiveEnergy(32_000, false);

            s.tick(80);                                                          // ×2.0 speed: 160 progress
            ItemStack card = analyzer.getItemHandler().getStackInSlot(0);
            assertEquals(0.0001, card.get(ModDataComponents.CARD_DATA.get()).analysisValue(), 1e-9);
            // After the 160 progress one of the two diamonds is gone, along with the card value of
            // 0.0001 checked above.
            assertEquals(1, analyzer.getItemHandler().getStackInSlot(1).getCount());
            // 5 energy upgrades take 50 %, so 200 FE a tick becomes 100: 80 × 100 = 8,000 FE
            // spent, leaving 24,000.
            assertEquals(32_000 - 80 * 100, s.energy(POS).getEnergyStored());   // ×0.5 of 200 FE a tick
        }
    }

    @Test
    void slotsTakeOnlyTheirOwnUpgradeUpToSixtyFourAndEnergyStopsAtATenth() {
        try (Sandbox s = new Sandbox()) {
            AnalyzerBlockEntity analyzer = open(s);
            AnalyzerMenu menu = (AnalyzerMenu) s.player.containerMenu;
            // mayPlace is asked directly on the menu slots, so each refusal is the slot's own rule
            // and not a result of shift-click routing.
            assertFalse(menu.slots.get(AnalyzerMenu.ENERGY_UPGRADE_SLOT).mayPlace(new ItemStack(ModItems.SPEED_UPGRADE.get())));
            assertFalse(menu.slots.get(AnalyzerMenu.SPEED_UPGRADE_SLOT).mayPlace(new ItemStack(Items.DIAMOND)));

            s.shiftClickIn(new ItemStack(ModItems.SPEED_UPGRADE.get(), 64));
            s.shiftClickIn(new ItemStack(ModItems.SPEED_UPGRADE.get(), 6));     // the slot is full: stays
            assertEquals(64, analyzer.upgrades.getSpeedCount());
            // A maxCount of 0 makes clearOrCountMatchingItems only count, so the 6 leftover
            // upgrades stay in the inventory.
            assertEquals(6, s.player.getInventory().clearOrCountMatchingItems(
                    st -> st.is(ModItems.SPEED_UPGRADE.get()), 0, null));
            s.shiftClickIn(new ItemStack(ModItems.ENERGY_UPGRADE.get(), 12));
            // The 12 energy upgrades must not spill into the speed slot: slot 0 still holds speed
            // upgrades.
            assertTrue(analyzer.upgrades.getHandler().getStackInSlot(0).is(ModItems.SPEED_UPGRADE.get()));

            s.shiftClickIn(new ItemStack(ModItems.DATA_CARD.get()));
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 2));
            s.energy(POS).receiveEnergy(1_000, false);
            s.tick(1);
            // 12 energy upgrades would take 120 %, but the cost stops at a tenth: 200 × 0.1 = 20
            // FE for this tick.
            assertEquals(1_000 - 20, s.energy(POS).getEnergyStored());          // floor: a tenth of 200
        }
    }

    private static AnalyzerBlockEntity open(Sandbox s) {
        AnalyzerBlockEntity be = (AnalyzerBlockEntity) s.place(ModBlocks.ANALYZER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        return be;
    }
}
