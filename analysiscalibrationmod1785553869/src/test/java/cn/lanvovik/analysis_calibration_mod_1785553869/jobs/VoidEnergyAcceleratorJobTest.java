/*
 * Binds an Element Attacher to a Void Energy Accelerator with the binder, sets the multiplier and
 * switches the accelerator on via its screen, then lets the accelerator give the attacher extra
 * ticks paid in FE. The cost per tick follows 100,000,000 × multiplier / 1024: ×2 costs 195,312 FE
 * a tick, ×1024 costs 100,000,000, and ×1 gives no extra tick and costs nothing. The second test
 * checks that the binder refuses a Void Vitality Machine, that the multiplier stops at 1,024,000
 * %, and that a tick the store cannot cover spends nothing and leaves the block unlit. The binding
 * helpers use the binder while sneaking: first on the accelerator to link it, then on the target.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidEnergyAcceleratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ElementAttacherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidEnergyAcceleratorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementWeaponHelper;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The Void Energy Accelerator gives bound block entities extra ticks for energy. */
class VoidEnergyAcceleratorJobTest {
    /**
     * The accelerator and its target sit two blocks apart on the same row.
     */
    private static final BlockPos ACC = new BlockPos(0, 1, 0);
    private static final BlockPos TARGET = new BlockPos(2, 1, 0);

    @Test
    void doublesTheTicksOfABoundElementAttacher() {
        try (Sandbox s = new Sandbox()) {
            ElementAttacherBlockEntity attacher =
                    (ElementAttacherBlockEntity) s.place(ModBlocks.ELEMENT_ATTACHER.get(), TARGET);
            VoidEnergyAcceleratorBlockEntity acc = placeAndBind(s, TARGET);
            assertEquals(List.of(TARGET), acc.getBoundPositions());

            VoidEnergyAcceleratorMenu menu = openScreen(s);
            // Each "+10" press adds 1,000 percentage points.
            s.clickScreen(55, 60);                 // "+10": 100 → 1,100
            s.tick(1);
            s.clickScreen(55, 60);                 // → 2,100, rounded to ×2
            s.tick(1);                             // the screen sends absolute values: let it sync
            s.clickScreen(30, 21);                 // switch on
            s.tick(1);
            // The menu reports 2,100 % even though the effective multiplier is ×2.
            assertEquals(2_100, menu.getMultiplierPercent());
            assertTrue(menu.isEnabled());
            // 195,312 × 30 pays for exactly 30 ticks at ×2.
            s.energy(ACC).receiveEnergy(195_312 * 30, false);   // 100,000,000 × 2 / 1024 a tick

            s.hold(ItemStack.EMPTY);
            s.use(TARGET);
            s.shiftClickIn(new ItemStack(Items.DIAMOND_SWORD));
            s.shiftClickIn(new ItemStack(ModItems.crystalFor(ElementType.FIRE).get(), 3));
            // Three crystals at 20 attacher ticks each need 60 ticks; at two a tick that is 30
            // world ticks.
            s.tick(30);                            // 20 ticks a crystal, run twice a tick

            assertEquals(Map.of(ElementType.FIRE, 3),
                    ElementWeaponHelper.getAttachments(attacher.getItemHandler().getStackInSlot(0)));
            // The 30 ticks spent the store exactly, and LIT still shows the last paid tick.
            assertEquals(0, s.energy(ACC).getEnergyStored());
            assertTrue(s.level.getBlockState(ACC).getValue(VoidEnergyAcceleratorBlock.LIT));
            s.tick(1);
            // The next tick cannot be paid, so LIT goes off.
            assertFalse(s.level.getBlockState(ACC).getValue(VoidEnergyAcceleratorBlock.LIT));
        }
    }

    @Test
    void clampsTheMultiplierAndSkipsVitalityMachines() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.ELEMENT_ATTACHER.get(), TARGET);
            VoidEnergyAcceleratorBlockEntity acc = placeAndBind(s, TARGET);

            BlockPos vitality = new BlockPos(-2, 1, 0);
            s.place(ModBlocks.VOID_VITALITY_MACHINE.get(), vitality);
            s.player.setShiftKeyDown(true);
            s.hold(binderLinkedTo(s));
            // Binding the vitality machine is refused, so the bound list keeps only TARGET.
            s.use(vitality);
            s.player.setShiftKeyDown(false);
            assertEquals(List.of(TARGET), acc.getBoundPositions());
            assertTrue(lastMessage(s).endsWith("binder_void_vitality_unsupported"));

            VoidEnergyAcceleratorMenu menu = openScreen(s);
            s.clickScreen(30, 21);                 // on, at ×1: no extra tick, no cost
            s.energy(ACC).receiveEnergy(1_000_000, false);
            s.tick(5);
            assertTrue(menu.isEnabled());
            // At ×1 the store is untouched and the block stays unlit.
            assertEquals(1_000_000, s.energy(ACC).getEnergyStored());
            assertFalse(s.level.getBlockState(ACC).getValue(VoidEnergyAcceleratorBlock.LIT));

            // x 26 + 104 + 1 is past the slider's end, which sets the highest value.
            s.clickScreen(26 + 104 + 1, 33);       // slider's far end
            s.tick(1);
            s.clickScreen(26 + 2 * 24 + 4, 60);    // "+100" stays at the top, 1,024,000 (×1024)
            s.tick(5);                             // 100,000,000 FE a tick: too little stored
            assertEquals(1_024_000, menu.getMultiplierPercent());
            // 100,000,000 FE a tick is more than the 1,000,000 stored, so no part is spent and
            // nothing runs.
            assertEquals(100_000_000, acc.getEnergyPerTick());
            assertEquals(1_000_000, s.energy(ACC).getEnergyStored());
            assertFalse(s.level.getBlockState(ACC).getValue(VoidEnergyAcceleratorBlock.LIT));
        }
    }

    /** Places the accelerator, links a binder to it and marks the target, all by shift-use. */
    private static VoidEnergyAcceleratorBlockEntity placeAndBind(Sandbox s, BlockPos target) {
        // Sneaking is set before the binder is linked, so the linking use on ACC is also a
        // shift-use.
        VoidEnergyAcceleratorBlockEntity acc =
                (VoidEnergyAcceleratorBlockEntity) s.place(ModBlocks.VOID_ENERGY_ACCELERATOR.get(), ACC);
        s.player.setShiftKeyDown(true);
        s.hold(binderLinkedTo(s));
        s.use(target);
        s.player.setShiftKeyDown(false);
        return acc;
    }

    /**
     * Holds a new binder and uses it on ACC to link them; callers set sneaking first and hold the
     * returned stack again.
     */
    private static ItemStack binderLinkedTo(Sandbox s) {
        ItemStack binder = new ItemStack(ModItems.ACCELERATOR_BINDER.get());
        s.hold(binder);
        s.use(ACC);
        return binder;
    }

    /**
     * Using ACC with an empty hand opens its screen; the menu returned is that screen's.
     */
    private static VoidEnergyAcceleratorMenu openScreen(Sandbox s) {
        s.hold(ItemStack.EMPTY);
        s.use(ACC);
        return ((VoidEnergyAcceleratorScreen) s.screen()).getMenu();
    }

    /**
     * Returns the text of the newest shown message.
     */
    private static String lastMessage(Sandbox s) {
        List<?> shown = s.player.getShownMessages();
        return ((net.minecraft.network.chat.Component) shown.get(shown.size() - 1)).getString();
    }
}
