/*
 * Registers a desert pyramid structure start in the level and binds a Structure Binding Card to it
 * by using the card on a block inside its bounds. The card is then loaded into a Structure
 * Analyzer through its screen, and the analyzer is enabled and powered. After 50 ticks the test
 * counts the items in its eight output slots. Every item made must be one that the pyramid's chest
 * loot can give here.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StructureAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StructureAnalyzerScreen;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import org.junit.jupiter.api.Test;

/**
 * The Structure Analyzer makes items from the chest loot of the structures its cards are bound
 * to. The level gets a desert pyramid start (world generation is not stood in), and the stand-in's
 * vanilla data holds a small chests/desert_pyramid table.
 */
class StructureAnalyzerJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos IN_PYRAMID = new BlockPos(40, 64, 40);

    @Test
    void producesOneLootItemPerFivePoweredTicksFromABoundCard() {
        try (Sandbox s = new Sandbox()) {
            ResourceLocation pyramid = ResourceLocation.withDefaultNamespace("desert_pyramid");
            // The start covers chunk (2, 2) with a box from (32, 60, 32) to (52, 80, 52), and
            // IN_PYRAMID at (40, 64, 40) lies inside it.
            s.level.structureManager().addStart(new StructureStart(
                    s.level.registryAccess().registryOrThrow(Registries.STRUCTURE).get(pyramid),
                    new ChunkPos(2, 2), new BoundingBox(32, 60, 32, 52, 80, 52)));
            s.level.setBlockAndUpdate(IN_PYRAMID, Blocks.BEDROCK.defaultBlockState());
            s.player.setPos(2, 64, 2);
            ItemStack unbound = new ItemStack(ModItems.STRUCTURE_BINDING_CARD.get());
            s.hold(unbound);
            // (5, 63, 0) is outside the pyramid box, so this card stays unbound.
            s.use(POS.below(1).east(5));
            assertTrue(last(s).contains("structure_binding_no_structure"));
            ItemStack card = new ItemStack(ModItems.STRUCTURE_BINDING_CARD.get());
            s.hold(card);
            s.use(IN_PYRAMID);
            assertEquals(pyramid, card.get(ModDataComponents.STRUCTURE_BINDING.get()).structureId());

            StructureAnalyzerBlockEntity be = (StructureAnalyzerBlockEntity) s.place(ModBlocks.STRUCTURE_ANALYZER.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(StructureAnalyzerScreen.class, s.screen());
            // The count stays 1, so the analyzer took none of the unbound card.
            s.shiftClickIn(unbound);
            assertEquals(1, unbound.getCount(), "unbound cards are refused");
            s.shiftClickIn(card);
            s.clickScreen(34, 69);
            assertTrue(be.isEnabled());
            s.energy(POS).receiveEnergy(10_000, false);

            // At one item per five powered ticks, 50 ticks make 10 items, and the 10,000 FE is
            // fully spent by the end.
            s.tick(50);

            int made = 0;
            // Sums over all eight output slots, because the loot may be spread among them.
            for (int i = 0; i < 8; i++) {
                ItemStack out = be.getOutputHandler().getStackInSlot(i);
                if (out.isEmpty()) continue;
                made += out.getCount();
                assertTrue(Set.of(Items.DIAMOND, Items.EMERALD, Items.ROTTEN_FLESH).contains(out.getItem()));
            }
            assertEquals(10, made);
            assertEquals(0, s.energy(POS).getEnergyStored());
        }
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
