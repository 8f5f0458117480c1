/*
 * Opens the Void Trade Machine's screen and shows its inputs refuse items until a trade is
 * offered. Sixty-four speed upgrades run the 6,000-step timer at 7.4 steps a tick, so the trade
 * appears on tick 811 (6,000 / 7.4 ≈ 810.8). The trade names four input items and an output that
 * all differ; one of each input plus FE completes it within 14 ticks at 1,000 FE a tick, leaving
 * one output item, empty inputs and no trade until the timer runs out again.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidTradeMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidTradeMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidTradeMachineScreen;
import java.util.HashSet;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Void Trade Machine offers timed random 4-for-1 trades. */
class VoidTradeMachineJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void offersATradeOfFiveItemsAndCompletesItWithOneOfEachInput() {
        try (Sandbox s = new Sandbox()) {
            VoidTradeMachineBlockEntity be = (VoidTradeMachineBlockEntity) s.place(ModBlocks.VOID_TRADE_MACHINE.get(), POS);
            s.player.setPos(2, 64, 2);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(VoidTradeMachineScreen.class, s.screen());
            VoidTradeMachineMenu menu = ((VoidTradeMachineScreen) s.screen()).getMenu();
            ItemStack early = new ItemStack(Items.DIAMOND);
            // With no trade active, input slot 0 refuses the diamond.
            s.putIn(early, VoidTradeMachineMenu.INPUT_START);
            assertTrue(be.getInputHandler().getStackInSlot(0).isEmpty(), "no trade yet: inputs take nothing");
            // The refused diamond stays carried; clearing it keeps it out of the later clicks.
            s.player.containerMenu.setCarried(ItemStack.EMPTY);

            // 64 speed upgrades: 7.4 timer steps a tick, so the 6,000-step timer runs out after 811 ticks.
            s.shiftClickIn(new ItemStack(ModItems.SPEED_UPGRADE.get(), 64));
            // 810 × 7.4 = 5,994 steps, still short of 6,000; the next tick passes it.
            s.tick(810);
            assertFalse(be.isTradeActive());
            s.tick(1);
            assertTrue(be.isTradeActive());
            List<String> inputs = menu.getTradeInputs();
            String output = menu.getTradeOutput();
            assertEquals(4, inputs.size());
            HashSet<String> all = new HashSet<>(inputs);
            all.add(output);
            assertEquals(5, all.size(), "five different items");

            for (int i = 0; i < 4; i++) {
                // Each input's registry id is resolved to its item and one is put into the
                // matching input slot.
                s.putIn(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(inputs.get(i)))), i);
            }
            s.energy(POS).receiveEnergy(100_000, false);
            // Fourteen ticks at 1,000 FE each, which the energy check below confirms.
            s.tick(14);

            ItemStack reward = be.getOutputHandler().getStackInSlot(0);
            assertEquals(output, BuiltInRegistries.ITEM.getKey(reward.getItem()).toString());
            assertEquals(1, reward.getCount());
            for (int i = 0; i < 4; i++) assertTrue(be.getInputHandler().getStackInSlot(i).isEmpty());
            assertFalse(be.isTradeActive(), "the next trade waits for the timer");
            assertEquals(100_000 - 14 * 1_000, s.energy(POS).getEnergyStored());
        }
    }
}
