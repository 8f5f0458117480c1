/*
 * Checks the Void Vitality Machine in a sandbox world. Each test places it at one position with
 * the open helper, then fills slots by shift-clicking or through the block's item capability. The
 * first test powers and ticks the machine to check growth and energy use, and that the machine's
 * own growth does not destroy it. The second inserts from outside the menu and expects the block
 * to break into drops with a message. The third saves and reloads a slot holding 500 items.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidVitalityMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidVitalityMachineScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.Test;

/** The Void Vitality Machine slowly multiplies stored stacks and self-destructs on duping. */
class VoidVitalityMachineJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void growsEachActiveSlotByATwentiethEveryThousandPoweredTicks() {
        try (Sandbox s = new Sandbox()) {
            VoidVitalityMachineBlockEntity be = open(s);
            // Shift-clicks fill slots in order. The full 64-diamond stack takes slot 0, so the 36
            // diamonds land in slot 1 and the coal in slot 2.
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 64));
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 36));
            s.shiftClickIn(new ItemStack(Items.COAL, 19));
            assertEquals(64, be.getSlots().getStackInSlot(0).getCount());
            assertEquals(36, be.getSlots().getStackInSlot(1).getCount());
            assertFalse(be.isSlotActive(2), "fewer than 20 items never activate");
            s.energy(POS).receiveEnergy(1_000_000, false);

            s.tick(1_000);

            // Growth uses integer division: 64 / 20 = 3 gives 67, and 36 / 20 = 1 gives 37, while
            // the 19 coal stay as they are.
            assertEquals(64 + 64 / 20, be.getSlots().getStackInSlot(0).getCount());
            assertEquals(36 + 36 / 20, be.getSlots().getStackInSlot(1).getCount());
            assertEquals(19, be.getSlots().getStackInSlot(2).getCount());
            assertEquals(0, s.energy(POS).getEnergyStored());
            // The extra tick runs unpowered and checks that the machine's own growth is not taken
            // for a rise from outside, which would destroy it as the next test shows.
            s.tick(1);
            assertEquals(ModBlocks.VOID_VITALITY_MACHINE.get(), s.level.getBlockState(POS).getBlock());
        }
    }

    @Test
    void aCountRiseFromOutsideTheMenuDestroysTheMachine() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 20));
            // Twenty diamonds put in through the menu leave the machine standing for ten ticks.
            s.tick(10);
            assertEquals(ModBlocks.VOID_VITALITY_MACHINE.get(), s.level.getBlockState(POS).getBlock());

            // Inserting through the item capability with no side bypasses the menu, so the next
            // tick sees a count that the menu did not cause.
            s.level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null).insertItem(0, new ItemStack(Items.DIAMOND, 5), false);
            s.tick(1);

            assertTrue(s.level.getBlockState(POS).isAir());
            var drops = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2));
            // The drops hold 20 + 5 = 25 diamonds, so nothing is lost or duplicated when the
            // machine breaks.
            assertEquals(25, drops.stream().filter(e -> e.getItem().is(Items.DIAMOND)).mapToInt(e -> e.getItem().getCount()).sum());
            assertTrue(drops.stream().anyMatch(e -> e.getItem().is(ModBlocks.VOID_VITALITY_MACHINE.get().asItem())));
            assertTrue(s.player.getShownMessages().stream().anyMatch(m -> m.getString().contains("void_vitality_anomaly")));
        }
    }

    @Test
    void aSlotAboveNinetyNineIsSavedWhole() {
        try (Sandbox s = new Sandbox()) {
            VoidVitalityMachineBlockEntity be = open(s);
            // No tick follows this outside insert, so the machine is not destroyed before it is
            // saved.
            s.level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null).insertItem(0, new ItemStack(Items.DIAMOND, 500), false);
            var registries = s.level.registryAccess();
            var loaded = (VoidVitalityMachineBlockEntity) BlockEntity.loadStatic(POS, be.getBlockState(), be.saveWithId(registries), registries);
            assertEquals(500, loaded.getSlots().getStackInSlot(0).getCount());
        }
    }

    private static VoidVitalityMachineBlockEntity open(Sandbox s) {
        VoidVitalityMachineBlockEntity be = (VoidVitalityMachineBlockEntity) s.place(ModBlocks.VOID_VITALITY_MACHINE.get(), POS);
        s.player.setPos(2, 64, 2);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(VoidVitalityMachineScreen.class, s.screen());
        return be;
    }
}
