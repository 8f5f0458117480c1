/*
 * Each test places a calculation compositor at POS and opens its screen through open, then feeds
 * it through the Sandbox by shift-clicking items in, charging energy and advancing ticks.
 * Decomposition results are read back as a per-character count map from the block entity and its
 * menu. The confirm helper types an id into the screen, presses OK and returns the strings drawn
 * on the next render, and the tests match these against keys built from MSG. Fluid is poured in or
 * drawn out by clicking one fixed screen point while holding a bucket.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CalculationCompositorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorScreen;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Calculation Compositor decomposes items into id characters and composes unlocked items. */
class CalculationCompositorJobTest {
    /**
     * Every compositor test places its machine here, and s.energy(POS) reads that machine's energy
     * storage.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The data library sits three blocks east of the compositor, so both blocks fit in one sandbox
     * with the player at (2, 64, 2).
     */
    private static final BlockPos LIBRARY = new BlockPos(3, 64, 0);
    /**
     * Translation key prefix; the assertions look for the raw key, such as MSG + "empty", among
     * the strings the screen draws.
     */
    private static final String MSG = "gui.analysis_calibration_mod_1785553869.calculation_compositor_";

    @Test
    void decomposesAnItemIntoTheCharactersOfItsId() {
        try (Sandbox s = new Sandbox()) {
            CalculationCompositorBlockEntity be = open(s);
            s.shiftClickIn(new ItemStack(Items.COAL));
            // Energy is given after the coal is in the slot; the assertions below show the whole
            // 1,000,000 FE is spent on this one coal.
            s.energy(POS).receiveEnergy(1_000_000, false);

            s.tick(100);

            // "minecraft:coal": c, a twice; m, i, n, e, r, f, t, :, o, l once.
            assertEquals("{m=1, i=1, n=1, e=1, c=2, r=1, a=2, f=1, t=1, :=1, o=1, l=1}", be.getComponents().toString());
            assertTrue(be.getInputHandler().getStackInSlot(0).isEmpty());
            assertEquals(0, s.energy(POS).getEnergyStored());
            // The menu reports the same count as the block entity, and 'c' appears twice in
            // "minecraft:coal".
            assertEquals(2, menu(s).componentCount('c'));
        }
    }

    @Test
    void refusesEmptyUnknownBlacklistedAndLockedIds() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            // The four refusals are checked in turn in one open screen, and each one starts with a
            // new click on the id box.
            assertTrue(confirm(s, "").contains(MSG + "empty"));
            assertTrue(confirm(s, "no_such_item").contains(MSG + "invalid"));
            assertTrue(confirm(s, "analysis_calibration_mod_1785553869:creative_data_card").contains(MSG + "blacklisted"));
            assertTrue(confirm(s, "coal").contains(MSG + "locked_required"));
        }
    }

    @Test
    void composesAnUnlockedItemFromItsCharactersAndMetaEnergy() {
        try (Sandbox s = new Sandbox()) {
            // Unlock coal in a data library: 8 records.
            s.place(ModBlocks.DATA_LIBRARY.get(), LIBRARY);
            s.player.setPos(2, 64, 2);
            s.hold(ItemStack.EMPTY);
            s.use(LIBRARY);
            s.shiftClickIn(new ItemStack(ModItems.OPERATION_PRIME.get(), 40));
            s.shiftClickIn(new ItemStack(Items.COAL, 8));
            s.energy(LIBRARY).receiveEnergy(800_000, false);
            s.tick(800);

            CalculationCompositorBlockEntity be = open(s);
            // Coal is unlocked now, but no characters have been collected yet, so composing is
            // refused for lack of components.
            assertTrue(confirm(s, "coal").contains(MSG + "no_components"));
            // The upgrades go in before any coal, so the decomposition runs within the 14 ticks
            // per coal that the tick counts below allow.
            s.shiftClickIn(new ItemStack(ModItems.SPEED_UPGRADE.get(), 64));
            s.shiftClickIn(new ItemStack(ModItems.ENERGY_UPGRADE.get(), 9));
            s.energy(POS).receiveEnergy(2_000_000, false);
            // 100 coal are fed as 64 and 36, because one stack holds at most 64.
            s.shiftClickIn(new ItemStack(Items.COAL, 64));
            s.tick(64 * 14);
            s.shiftClickIn(new ItemStack(Items.COAL, 36));
            s.tick(36 * 14);
            // 'l' occurs once in "minecraft:coal", so 100 coal give 100 of it.
            assertEquals(100, be.getComponentCount('l'));
            assertTrue(confirm(s, "coal").contains(MSG + "no_fluid"));

            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            // The point (27, 37) is the tank's spot on the screen: clicking it with a filled
            // bucket empties 1,000 into the tank and leaves an empty bucket in hand.
            s.clickScreen(27, 37);
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));
            assertEquals(1_000, be.getFluidHandler().getFluidAmount());

            assertTrue(confirm(s, "coal").contains(MSG + "output"));
            assertTrue(be.getOutputHandler().getStackInSlot(0).is(Items.COAL));
            assertEquals(0, be.getFluidHandler().getFluidAmount());
            // The counts fix the cost of one coal. 'c' falls from 200 to 100, and 'o' and 'l' fall
            // from 100 to 0. 'm', which appears only in the "minecraft" namespace, stays at 100,
            // and all 1,000 units of fluid are drained.
            assertEquals(100, be.getComponentCount('c'));
            assertEquals(0, be.getComponentCount('o'));
            assertEquals(0, be.getComponentCount('l'));
            assertEquals(100, be.getComponentCount('m'));
        }
    }

    @Test
    void fillsOneBucketOfAHeldStackAndKeepsTheRest() {
        try (Sandbox s = new Sandbox()) {
            CalculationCompositorBlockEntity be = open(s);
            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            s.clickScreen(27, 37);
            // The tank is empty now, so a click with three empty buckets draws one bucketful out.
            // The stack in hand drops to 2 and the filled bucket goes into the inventory.
            s.hold(new ItemStack(Items.BUCKET, 3));
            s.clickScreen(27, 37);
            assertEquals(0, be.getFluidHandler().getFluidAmount());
            assertEquals(2, s.player.getMainHandItem().getCount());
            assertTrue(s.player.getInventory().contains(new ItemStack(ModItems.META_ENERGY_BUCKET.get())));
        }
    }

    /**
     * Places the compositor, stands the player at (2, 64, 2) and uses the block with an empty
     * hand, so nothing is held when the block is used. It asserts that the compositor screen
     * opened.
     */
    private static CalculationCompositorBlockEntity open(Sandbox s) {
        CalculationCompositorBlockEntity be =
                (CalculationCompositorBlockEntity) s.place(ModBlocks.CALCULATION_COMPOSITOR.get(), POS);
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(CalculationCompositorScreen.class, s.screen());
        return be;
    }

    /**
     * Valid only while the compositor screen is the open screen, since the cast fails for any
     * other screen.
     */
    private static CalculationCompositorMenu menu(Sandbox s) {
        return ((CalculationCompositorScreen) s.screen()).getMenu();
    }

    /** Types the id into the box, presses OK and returns the text the screen then shows. */
    private static String confirm(Sandbox s, String id) {
        // The click at (20, 125) focuses the id box before the characters are typed one at a time.
        s.clickScreen(20, 125);
        for (char c : id.toCharArray()) s.screen().charTyped(c, 0);
        // The click at (135, 125) presses OK.
        s.clickScreen(135, 125);
        // A new GuiGraphics holds only the strings drawn in this one render, and they are returned
        // joined by newlines.
        GuiGraphics g = new GuiGraphics();
        s.screen().render(g, 0, 0, 0);
        return String.join("\n", g.strings());
    }
}
