/*
 * Runs the Virtual Life Simulator with a spawner above it that holds a chosen mob. A sword goes
 * into the weapon slot by shift-click, a Meta Energy bucket is poured into the tank by clicking
 * the tank, FE is added, and the screen's power button turns it on. Each powered tick then makes
 * one try costing 10,000 FE, 5 mB and one point of sword wear, putting that mob's loot into the
 * output slots. The second test checks that the weapon slot refuses a non-sword, that the output
 * slots take no outside insertion, that nothing is made without fluid, and that switching the
 * spawner's mob clears the old loot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VirtualLifeSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** The Virtual Life Simulator farms mob loot from a spawner above it, without spawning. */
class VirtualLifeSimulatorJobTest {
    /**
     * The spawner helper places its spawner directly above this position.
     */
    static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void farmsZombieLootForFluidAndSwordWear() {
        try (Sandbox s = new Sandbox()) {
            VirtualLifeSimulatorBlockEntity be = place(s);
            spawner(s, EntityType.ZOMBIE);
            open(s);
            s.shiftClickIn(new ItemStack(Items.DIAMOND_SWORD));
            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            // With the filled bucket held, clicking the tank pours 1,000 mB and hands back an
            // empty bucket.
            s.clickScreen(64 + 2, 28 + 2);                    // pour 1,000 mB into the tank
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));
            // 200,000 FE covers exactly 20 tries at 10,000 FE.
            s.energy(POS).receiveEnergy(200_000, false);

            s.clickScreen(26 + 2, 18 + 2);                    // on
            // Twenty tries: energy 200,000 → 0, fluid 1,000 − 100 = 900 mB, sword damage 20.
            s.tick(20);                                       // 10,000 FE, 5 mB, 1 durability a try
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertEquals(1_000 - 20 * 5, be.getFluidHandler().getFluidAmount());
            assertEquals(20, be.getWeaponHandler().getStackInSlot(0).getDamageValue());
            int flesh = 0;
            IItemHandler out = be.getOutputHandler();
            for (int i = 0; i < out.getSlots(); i++) {
                assertTrue(out.getStackInSlot(i).isEmpty() || out.getStackInSlot(i).is(Items.ROTTEN_FLESH));
                flesh += out.getStackInSlot(i).getCount();
            }
            // Twenty tries yielding 20 to 40 flesh means one or two pieces a try.
            assertTrue(flesh >= 20 && flesh <= 40, "flesh " + flesh);
            // The LIT state is still on after the last paid try.
            assertTrue(s.level.getBlockState(POS).getValue(VirtualLifeSimulatorBlock.LIT));
        }
    }

    @Test
    void takesOnlySwordsKeepsOutputsAndClearsThemForANewMob() {
        try (Sandbox s = new Sandbox()) {
            VirtualLifeSimulatorBlockEntity be = place(s);
            SpawnerBlockEntity spawner = spawner(s, EntityType.ZOMBIE);
            open(s);
            s.shiftClickIn(new ItemStack(Items.COAL));
            // Coal is not a sword, so the weapon slot stays empty and the coal stays with the
            // player.
            assertTrue(be.getWeaponHandler().getStackInSlot(0).isEmpty());   // no sword: not taken
            // The quick move from menu slot 27 returns the coal, and the count confirms exactly
            // one piece is still held.
            s.player.containerMenu.clicked(27, 0, ClickType.QUICK_MOVE, s.player);   // the coal, back out of the main inventory
            assertEquals(1, s.player.getInventory().clearOrCountMatchingItems(st -> st.is(Items.COAL), 0, null));
            s.shiftClickIn(new ItemStack(Items.DIAMOND_SWORD));
            // A remainder of 1 means output slot 0 accepted nothing from outside.
            assertTrue(be.getOutputHandler().insertItem(0, new ItemStack(Items.COAL), false).getCount() == 1);

            s.energy(POS).receiveEnergy(1_000_000, false);
            s.clickScreen(26 + 2, 18 + 2);
            // The machine is on and charged, but with an empty tank neither loot nor sword wear
            // appears.
            s.tick(3);                                        // no meta energy fluid: nothing made
            assertTrue(be.getOutputHandler().getStackInSlot(0).isEmpty());
            assertEquals(0, be.getWeaponHandler().getStackInSlot(0).getDamageValue());

            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            s.clickScreen(64 + 2, 28 + 2);
            s.tick(3);
            assertFalse(be.getOutputHandler().getStackInSlot(0).isEmpty());
            // Changing the spawner's mob makes the next tick throw out loot from the old mob.
            spawner.setEntityId(EntityType.ENDERMAN, s.level.getRandom());
            s.tick(1);                                        // a new mob clears the old loot
            assertTrue(be.getOutputHandler().getStackInSlot(0).is(Items.ENDER_PEARL));
            // Slot 1 being empty shows the old flesh was cleared, not pushed to a later slot.
            assertTrue(be.getOutputHandler().getStackInSlot(1).isEmpty());
        }
    }

    /**
     * Places the machine at POS and returns its block entity.
     */
    static VirtualLifeSimulatorBlockEntity place(Sandbox s) {
        return (VirtualLifeSimulatorBlockEntity) s.place(ModBlocks.VIRTUAL_LIFE_SIMULATOR.get(), POS);
    }

    /**
     * Using POS with an empty hand opens the machine's screen.
     */
    static void open(Sandbox s) {
        s.hold(ItemStack.EMPTY);
        s.use(POS);
    }

    /**
     * Sets a spawner directly above POS with the given mob and returns it so a test can change
     * that mob later.
     */
    private static SpawnerBlockEntity spawner(Sandbox s, EntityType<?> mob) {
        s.level.setBlockAndUpdate(POS.above(), Blocks.SPAWNER.defaultBlockState());
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) s.level.getBlockEntity(POS.above());
        spawner.setEntityId(mob, s.level.getRandom());
        return spawner;
    }
}
