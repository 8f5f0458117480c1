/*
 * Tests the Element Attacher. Slot 0 holds the weapon and slot 1 holds element crystals. Every 20
 * ticks one crystal is spent to add one unit of its element, which is read back through
 * ElementWeaponHelper.getAttachments. The block's LIT state stays on while crystals remain and
 * turns off on the tick after the last one. A weapon is refused a third element kind and a unit
 * beyond 64 of one element. A refused crystal stays in slot 1 until a quick-move click takes it
 * back.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ElementAttacherBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAttacherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAttacherScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementWeaponHelper;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Element Attacher spends element crystals to attach elements to a weapon. */
class ElementAttacherJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void attachesOneUnitPerCrystalEveryTwentyTicks() {
        try (Sandbox s = new Sandbox()) {
            ElementAttacherBlockEntity be = open(s);
            assertInstanceOf(ElementAttacherScreen.class, s.screen());
            s.shiftClickIn(new ItemStack(Items.DIAMOND_SWORD));
            s.shiftClickIn(crystals(ElementType.FIRE, 3));

            // After 59 ticks two units are attached. The third lands on tick 60, so units land
            // every 20 ticks.
            s.tick(59);
            assertEquals(Map.of(ElementType.FIRE, 2), ElementWeaponHelper.getAttachments(weapon(be)));
            // LIT is still on while the third crystal waits.
            assertTrue(s.level.getBlockState(POS).getValue(ElementAttacherBlock.LIT));
            s.tick(1);
            assertEquals(Map.of(ElementType.FIRE, 3), ElementWeaponHelper.getAttachments(weapon(be)));
            // All three crystals are spent, leaving the crystal slot empty.
            assertTrue(be.getItemHandler().getStackInSlot(1).isEmpty());
            s.tick(1);
            // One tick after the last crystal, with nothing left to attach, LIT turns off.
            assertFalse(s.level.getBlockState(POS).getValue(ElementAttacherBlock.LIT));
        }
    }

    @Test
    void refusesAThirdElementAndASixtyFifthUnit() {
        try (Sandbox s = new Sandbox()) {
            ElementAttacherBlockEntity be = open(s);
            ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
            // The sword starts with 64 fire and 1 water. It already has two kinds, and fire is at
            // its limit.
            sword.set(ModDataComponents.ELEMENT_ATTACHMENTS.get(), new ModDataComponents.ElementAttachment(
                    Map.of(ElementType.FIRE, 64, ElementType.WATER, 1)));
            s.shiftClickIn(sword);

            for (ElementType refused : new ElementType[] {ElementType.ICE, ElementType.FIRE}) {
                s.shiftClickIn(crystals(refused, 1));              // a third kind; fire is full at 64
                // 40 ticks is two attach periods, so an accepted crystal would have been spent by
                // now.
                s.tick(40);
                assertEquals(1, be.getItemHandler().getStackInSlot(1).getCount(), refused.name());
                // Quick-moving slot 1 returns the refused crystal to the player, which empties the
                // slot for the next kind.
                s.player.containerMenu.clicked(1, 0, ClickType.QUICK_MOVE, s.player);
            }
            // Water is one of the two kinds and under the cap, so one crystal over 20 ticks raises
            // it from 1 to 2.
            s.shiftClickIn(crystals(ElementType.WATER, 1));
            s.tick(20);
            assertEquals(Map.of(ElementType.FIRE, 64, ElementType.WATER, 2),
                    ElementWeaponHelper.getAttachments(weapon(be)));
        }
    }

    /**
     * Places the attacher and uses it with an empty hand so its menu is open for shiftClickIn.
     */
    private static ElementAttacherBlockEntity open(Sandbox s) {
        ElementAttacherBlockEntity be = (ElementAttacherBlockEntity) s.place(ModBlocks.ELEMENT_ATTACHER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        return be;
    }

    /**
     * A stack of the given element's crystal.
     */
    private static ItemStack crystals(ElementType type, int count) {
        return new ItemStack(ModItems.crystalFor(type).get(), count);
    }

    /**
     * Reads slot 0 on each call, so it sees the weapon as it stands after any attachment.
     */
    private static ItemStack weapon(ElementAttacherBlockEntity be) {
        return be.getItemHandler().getStackInSlot(0);
    }
}
