/*
 * Places a Void Dissolver with cows around it and checks its 160-tick cycle: with no block to
 * pick, it kills one non-player entity within its 21×21 chunks that is not exempt. Cow positions
 * set the cases: (20, 20) is the one target, x = −150 lies in chunk −10, inside the area but
 * pardoned with a shift-use of the Pardon Scepter, and x = 180 lies in chunk 11, outside. The
 * machine is on by default; the second test switches it off via its screen and checks that nothing
 * is killed or spent, then moves a bucket's worth of fluid in and out of its tank. The third
 * checks that a held stack of buckets fills one and keeps the rest.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidDissolverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * The Void Dissolver acts every 160 powered ticks. The stand-in level is empty but for the
 * test's blocks, so its random block pick finds nothing and the action falls back to killing a
 * random non-player, non-exempt entity in its 21×21 chunks.
 */
class VoidDissolverJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void killsANonPlayerEntityThatIsNotExemptEvery160PoweredTicks() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.VOID_DISSOLVER.get(), POS);
            // The player stands within reach of the machine yet must survive, being a player.
            s.player.setPos(2, 64, 2);
            Mob prey = cow(s, 20, 20);
            Mob spared = cow(s, -150, 8);
            Mob outside = cow(s, 180, 8);
            s.hold(new ItemStack(ModItems.PARDON_SCEPTER.get()));
            s.player.setShiftKeyDown(true);
            // A shift-use of the scepter on the cow marks that entity as exempt.
            s.player.interactOn(spared, InteractionHand.MAIN_HAND);
            s.player.setShiftKeyDown(false);
            // The confirmation message contains the exemption message key.
            assertTrue(s.player.getShownMessages().get(0).getString().contains("void_dissolver_entity_exempt"));
            // This charge is fully spent over one 160-tick cycle, leaving 0.
            s.energy(POS).receiveEnergy(1_600_000, false);

            // At 159 ticks the cycle has not fired; the 160th tick kills the prey.
            s.tick(159);
            assertTrue(prey.isAlive());
            s.tick(1);

            assertFalse(prey.isAlive());
            assertTrue(spared.isAlive());
            assertTrue(outside.isAlive());
            assertTrue(s.player.isAlive());
            assertEquals(0, s.energy(POS).getEnergyStored());
        }
    }

    @Test
    void switchedOffItDoesNothingAndItsTankTakesAndGivesBuckets() {
        try (Sandbox s = new Sandbox()) {
            VoidDissolverBlockEntity be = (VoidDissolverBlockEntity) s.place(ModBlocks.VOID_DISSOLVER.get(), POS);
            s.player.setPos(2, 64, 2);
            Mob cow = cow(s, 20, 20);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertInstanceOf(VoidDissolverScreen.class, s.screen());
            // Clicking here on the screen switches the machine off; it starts out on.
            s.clickScreen(125, 51);
            assertFalse(be.isEnabled());
            s.energy(POS).receiveEnergy(1_600_000, false);
            // Two hundred ticks is more than a full cycle, yet the energy is untouched while off.
            s.tick(200);
            assertTrue(cow.isAlive());
            assertEquals(1_600_000, s.energy(POS).getEnergyStored());

            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            // With a filled bucket, clicking the tank pours 1,000 mB and hands back an empty
            // bucket; a second click with that bucket fills it back.
            s.clickScreen(30, 22);
            assertEquals(1_000, be.getFluidHandler().getFluidAmount());
            assertTrue(s.player.getMainHandItem().is(Items.BUCKET));
            s.clickScreen(30, 22);
            assertEquals(0, be.getFluidHandler().getFluidAmount());
            assertTrue(s.player.getMainHandItem().is(ModItems.META_ENERGY_BUCKET.get()));
        }
    }

    @Test
    void fillsOneBucketOfAHeldStackAndKeepsTheOthers() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.VOID_DISSOLVER.get(), POS);
            s.player.setPos(2, 64, 2);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            s.hold(new ItemStack(ModItems.META_ENERGY_BUCKET.get()));
            s.clickScreen(30, 22);
            // From three empty buckets only one is filled, two stay in hand, and the filled one
            // goes to the inventory.
            s.hold(new ItemStack(Items.BUCKET, 3));
            s.clickScreen(30, 22);
            assertEquals(2, s.player.getMainHandItem().getCount());
            assertTrue(s.player.getInventory().contains(new ItemStack(ModItems.META_ENERGY_BUCKET.get())));
        }
    }

    /**
     * Makes a cow at y 64 at the given x and z, adds it to the level, and returns it.
     */
    private static Mob cow(Sandbox s, double x, double z) {
        Mob mob = EntityType.COW.create(s.level);
        mob.setPos(x, 64, z);
        s.level.addFreshEntity(mob);
        return mob;
    }
}
