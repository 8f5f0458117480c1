/*
 * Tests the data card through the Analyzer. open() places and opens the machine, shiftClickIn puts
 * a card into slot 0 and a creative data card into slot 1, and ticks let the machine act. A card
 * that already records an item and a value is raised to 7.0 and the creative card is used up. A
 * blank card, or one already at 7.0, leaves the creative card in place and draws no energy. The
 * tooltip and decoration checks read the card's CARD_DATA: a filled card shows its value and a
 * half-size icon of the stored item, and a blank one shows the empty-card key and no icon.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.CardData;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** The data card carries an item and its analysis value; the creative card fills it to 7. */
class DataCardJobTest {
    /**
     * Shared by open() and the energy lookups, so the energy handler read is the Analyzer's own.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void creativeCardFillsAnAnalysedCardToTheCap() {
        try (Sandbox s = new Sandbox()) {
            AnalyzerBlockEntity analyzer = open(s);
            // Even a tiny nonzero value counts as analysed, and the creative card lifts it to the
            // 7.0 cap within one tick.
            s.shiftClickIn(card(0.0001));
            s.shiftClickIn(new ItemStack(ModItems.CREATIVE_DATA_CARD.get()));
            s.tick(1);

            ItemStack card = analyzer.getItemHandler().getStackInSlot(0);
            assertEquals(7.0, card.get(ModDataComponents.CARD_DATA.get()).analysisValue());
            assertTrue(analyzer.getItemHandler().getStackInSlot(1).isEmpty());      // the creative card is spent
            // The value is shown with four decimals. The joined tooltip string is passed as the
            // failure message so a mismatch shows every line.
            assertTrue(tooltip(s, card).contains("7.0000"), tooltip(s, card));

            // The decorator draws the stored item at half size in the slot's lower right quarter.
            GuiGraphics g = new GuiGraphics();
            g.renderItemDecorations(Minecraft.getInstance().font, card, 0, 0);
            assertEquals(1, g.items().size());
            assertTrue(g.items().get(0).stack().is(Items.DIAMOND));
            // The slot is drawn at 0,0, so an offset of 8,8 is exactly half of a 16 pixel slot.
            assertEquals(List.of(8, 8), List.of(g.items().get(0).x(), g.items().get(0).y()));
        }
    }

    @Test
    void creativeCardWaitsOnBlankOrFullCards() {
        // Both targets are refused. The blank card has no CARD_DATA, and the other already holds
        // the 7.0 cap.
        for (ItemStack target : List.of(new ItemStack(ModItems.DATA_CARD.get()), card(7.0))) {
            try (Sandbox s = new Sandbox()) {
                AnalyzerBlockEntity analyzer = open(s);
                s.shiftClickIn(target);
                s.shiftClickIn(new ItemStack(ModItems.CREATIVE_DATA_CARD.get()));
                // Power is supplied so a stall cannot come from missing energy. The 10,000 FE
                // staying untouched shows no analysis step ran either.
                s.energy(POS).receiveEnergy(10_000, false);
                s.tick(5);
                assertEquals(1, analyzer.getItemHandler().getStackInSlot(1).getCount());   // never spent nor analysed
                assertEquals(10_000, s.energy(POS).getEnergyStored());
            }
        }
        try (Sandbox s = new Sandbox()) {
            ItemStack blank = new ItemStack(ModItems.DATA_CARD.get());
            // The tooltip shows translation keys, so the blank card's line is found by its key
            // fragment.
            assertTrue(tooltip(s, blank).contains("data_card_empty"));
            GuiGraphics g = new GuiGraphics();
            g.renderItemDecorations(Minecraft.getInstance().font, blank, 0, 0);
            // With no stored item, the decorator draws nothing.
            assertTrue(g.items().isEmpty());
        }
    }

    /**
     * Places the Analyzer, empties the hand and uses the block so its menu is open for later
     * shiftClickIn calls. Returns the block entity for slot checks.
     */
    private static AnalyzerBlockEntity open(Sandbox s) {
        AnalyzerBlockEntity be = (AnalyzerBlockEntity) s.place(ModBlocks.ANALYZER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        return be;
    }

    /**
     * A data card storing a diamond with the given analysis value.
     */
    private static ItemStack card(double value) {
        ItemStack card = new ItemStack(ModItems.DATA_CARD.get());
        card.set(ModDataComponents.CARD_DATA.get(), new CardData(new ItemStack(Items.DIAMOND), value));
        return card;
    }

    /**
     * Joins the plain strings of all tooltip lines into one list string, so a contains check can
     * find a fragment of any line.
     */
    private static String tooltip(Sandbox s, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(s.level), s.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList().toString();
    }
}
