/*
 * Runs the Element Analyzer. Slot 0 takes any item as input, and each element type has its own
 * output slot at 1 plus its ordinal. The first test feeds five stacks of 64 coal with 40,000,000
 * FE. It checks the exact energy spent, that the input empties, and that each output holds only
 * its own crystal, in a total kept within wide bounds because the rolls are random. The second
 * test inserts through the block's item-handler capability to show that an output slot refuses
 * another element's crystal.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAnalyzerScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** The Element Analyzer uses up any item, sometimes yielding an element crystal. */
class ElementAnalyzerJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void turnsItemsIntoCrystalsSortedByElement() {
        try (Sandbox s = new Sandbox()) {
            ElementAnalyzerBlockEntity be = (ElementAnalyzerBlockEntity) s.place(ModBlocks.ELEMENT_ANALYZER.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(ElementAnalyzerScreen.class, s.screen());
            // Four calls of 10,000,000 give a total of 40,000,000, the figure the energy check
            // below starts from.
            for (int i = 0; i < 4; i++) s.energy(POS).receiveEnergy(10_000_000, false);

            // 320 items, 100 ticks and 1,000 FE each; a 5 % roll each for one crystal.
            for (int round = 0; round < 5; round++) {
                s.shiftClickIn(new ItemStack(Items.COAL, 64));
                // 64 items at 100 ticks each take 6,400 ticks, so each stack is finished before
                // the next is put in.
                s.tick(6_400);
            }

            IItemHandler slots = be.getItemHandler();
            assertTrue(slots.getStackInSlot(0).isEmpty());
            // 320 items at 100 ticks and 1,000 FE each cost 32,000,000 FE, which leaves 8,000,000.
            assertEquals(40_000_000 - 320 * 100 * 1_000, s.energy(POS).getEnergyStored());
            int crystals = 0;
            for (ElementType type : ElementType.values()) {
                ItemStack out = slots.getStackInSlot(1 + type.ordinal());
                assertTrue(out.isEmpty() || out.is(ModItems.crystalFor(type).get()), type.name());
                crystals += out.getCount();
            }
            // 320 rolls at 5 % average 16 crystals. The bounds of more than 0 and fewer than 64
            // allow for randomness while still catching an analyzer that yields nothing.
            assertTrue(crystals > 0 && crystals < 64, "crystals: " + crystals);
        }
    }

    @Test
    void eachOutputSlotTakesOnlyItsOwnElementsCrystal() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.ELEMENT_ANALYZER.get(), POS);
            // A null side asks for the handler without choosing a face.
            IItemHandler items = s.level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null);
            ItemStack fire = new ItemStack(ModItems.crystalFor(ElementType.FIRE).get());
            // insertItem returns the remainder. Getting the one crystal back means the WIND slot
            // refused the fire crystal.
            assertEquals(1, items.insertItem(1 + ElementType.WIND.ordinal(), fire, false).getCount());
            assertTrue(items.insertItem(1 + ElementType.FIRE.ordinal(), fire, false).isEmpty());
            // The input slot takes an ordinary item such as coal.
            assertTrue(items.insertItem(0, new ItemStack(Items.COAL), false).isEmpty());
        }
    }
}
