/*
 * The test opens the machine, inserts two raw iron and charges it, then reads the list of
 * craftable products the block entity offers. Clicking the confirm point at (95, 75) starts one
 * conversion. Ticks then carry it to the output, where one press gives one item. The input is then
 * swapped for an iron ingot, which offers no product, so confirm starts nothing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Construction Reversal Machine turns a raw material into the product of its one-ingredient recipe. */
class ConstructionReversalMachineJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void eachConfirmConvertsOneRawIronIntoAnIronIngot() {
        try (Sandbox s = new Sandbox()) {
            ConstructionReversalMachineBlockEntity be =
                    (ConstructionReversalMachineBlockEntity) s.place(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get(), POS);
            s.player.setPos(2, 64, 2);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(ConstructionReversalMachineScreen.class, s.screen());
            s.shiftClickIn(new ItemStack(Items.RAW_IRON, 2));
            s.energy(POS).receiveEnergy(1_000_000, false);
            s.tick(1);
            assertEquals(1, be.getCraftableProducts().size(), "the furnace recipe, not a crafting one");
            assertTrue(be.getCraftableProducts().get(0).is(Items.IRON_INGOT));

            // The click at (95, 75) is the confirm button; crafting begins at once, before any
            // tick.
            s.clickScreen(95, 75);
            assertTrue(be.isCrafting());
            s.tick(100);
            assertTrue(be.getOutputHandler().getStackInSlot(0).is(Items.IRON_INGOT));
            assertEquals(1, be.getInputHandler().getStackInSlot(0).getCount());
            // The 100 ticks cost 1,000 FE each, so 100,000 FE is taken from the starting
            // 1,000,000.
            assertEquals(1_000_000 - 100 * 1_000, s.energy(POS).getEnergyStored());
            assertFalse(be.isCrafting(), "one item per confirm");
            s.tick(100);
            // Another 100 ticks without a new press leave the output at one ingot.
            assertEquals(1, be.getOutputHandler().getStackInSlot(0).getCount());

            // Iron ingots have only a crafting-table recipe: no product, confirm starts nothing.
            s.player.containerMenu.clicked(ConstructionReversalMachineMenu.INPUT_SLOT_INDEX, 0, ClickType.QUICK_MOVE, s.player);
            s.shiftClickIn(new ItemStack(Items.IRON_INGOT));
            // A tick passes before the product list is read again, after the input changed.
            s.tick(1);
            assertTrue(be.getCraftableProducts().isEmpty());
            s.clickScreen(95, 75);
            assertFalse(be.isCrafting());
        }
    }
}
