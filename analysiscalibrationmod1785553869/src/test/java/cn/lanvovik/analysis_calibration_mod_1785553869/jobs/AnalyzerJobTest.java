/*
 * Checks one Analyzer run end to end, on the sandbox's server and its client screen. The test
 * opens the screen by right-clicking with an empty hand, shift-clicks a blank data card and two
 * diamonds in, and charges the block. It then ticks through one analysis and breaks the block,
 * checking the drops.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.AnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerScreen;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Analyzer feeds material into a data card, raising its analysis value; broken, it drops itself and its contents. */
class AnalyzerJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void analysesDiamondsIntoABlankCard() {
        try (Sandbox s = new Sandbox()) {
            AnalyzerBlockEntity analyzer = (AnalyzerBlockEntity) s.place(ModBlocks.ANALYZER.get(), POS);
            // An empty hand makes the right-click open the machine's screen instead of using an
            // item on it.
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(AnalyzerScreen.class, s.screen());
            // The card goes in first and lands in slot 0, and the diamonds land in slot 1, as the
            // reads below show.
            s.shiftClickIn(new ItemStack(ModItems.DATA_CARD.get()));
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 2));
            assertEquals(32_000, s.energy(POS).receiveEnergy(32_000, false));

            // The energy and the time fit 200 energy a tick: 32,000 over 160 ticks, used up as the
            // first diamond finishes.
            s.tick(160);

            ItemStack card = analyzer.getItemHandler().getStackInSlot(0);
            ModDataComponents.CardData data = card.get(ModDataComponents.CARD_DATA.get());
            assertTrue(ItemStack.isSameItem(new ItemStack(Items.DIAMOND), data.storedItem()));
            assertEquals(0.0001, data.analysisValue(), 1e-9);
            assertEquals(1, analyzer.getItemHandler().getStackInSlot(1).getCount());
            assertEquals(0, s.energy(POS).getEnergyStored());
            // The LIT property reads false once the run has stopped.
            assertFalse(s.level.getBlockState(POS).getValue(AnalyzerBlock.LIT));

            s.player.gameMode.destroyBlock(POS);
            List<String> drops = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).stream()
                    .map(e -> e.getItem().getCount() + " " + BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getPath())
                    .sorted().toList();
            // Sorting makes the check independent of the order the drops spawn in; the block, the
            // card and the one unanalysed diamond each drop once.
            assertEquals(List.of("1 analyzer", "1 data_card", "1 diamond"), drops);
        }
    }
}
