/*
 * Walks the syringe chain in a Sandbox. Using empty syringes draws blood from the player, and the
 * server's potion brewing turns blood plus a nether star into a full syringe. Using a full syringe
 * on a mob binds it, so the player's next hits land on that mob. The first test counts ten
 * transferred hits and checks that the eleventh hurts the player. The second shows that the
 * binding ends when the mob dies and that a player cannot be the target.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.BindHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Blood drawn, brewed with a nether star, injected into a mob that then takes the player's hits. */
class InjectionSyringeJobTest {

    @Test
    void injectedCowTakesTheNextTenHits() {
        try (Sandbox s = new Sandbox()) {
            s.hold(new ItemStack(ModItems.INJECTION_EMPTY.get(), 2));
            // One use of a stack of two costs the player 2 health (20 to 18) and yields exactly
            // one blood syringe. clearOrCountMatchingItems with a limit of 0 only counts, without
            // removing anything.
            s.player.gameMode.useItem(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND);
            assertEquals(18f, s.player.getHealth());
            assertEquals(1, s.player.getInventory().clearOrCountMatchingItems(st -> st.is(ModItems.INJECTION_BLOOD.get()), 0, null));

            ItemStack brewed = s.server.potionBrewing().getOutput(
                    new ItemStack(ModItems.INJECTION_BLOOD.get()), new ItemStack(Items.NETHER_STAR));
            assertTrue(brewed.is(ModItems.INJECTION_FULL.get()));

            Mob cow = EntityType.COW.spawn(s.level, new BlockPos(2, 1, 0), MobSpawnType.COMMAND);
            s.hold(new ItemStack(ModItems.INJECTION_FULL.get(), 2));
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            // Binding consumes one full syringe from the stack of two.
            assertEquals(1, s.player.getMainHandItem().getCount());
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);                 // already bound: kept
            assertEquals(1, s.player.getMainHandItem().getCount());
            assertTrue(last(s).startsWith("message.analysis_calibration_mod_1785553869.injection_already_bound"));

            // All ten hits of 0.5 go to the cow: the player stays at 18, the cow falls from 10 to
            // 5, and after that the binding has run out.
            for (int i = 0; i < 10; i++) s.player.hurt(s.player.damageSources().generic(), 0.5f);
            assertEquals(18f, s.player.getHealth());
            assertEquals(5f, cow.getHealth());
            assertFalse(BindHelper.isBound(s.player));
            s.player.hurt(s.player.damageSources().generic(), 0.5f);            // the eleventh lands
            assertEquals(17.5f, s.player.getHealth());
        }
    }

    @Test
    void bindingEndsWithTheMobAndNeverTakesPlayers() {
        try (Sandbox s = new Sandbox()) {
            Mob cow = EntityType.COW.spawn(s.level, new BlockPos(2, 1, 0), MobSpawnType.COMMAND);
            s.hold(new ItemStack(ModItems.INJECTION_FULL.get()));
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            // A fresh binding starts with 10 transfers. Killing the cow ends it, so the next
            // 1-point hit takes the player from 20 to 19.
            assertEquals(10, BindHelper.getRemainingTransfers(s.player));
            cow.hurt(s.player.damageSources().generic(), 100f);
            assertFalse(BindHelper.isBound(s.player));
            s.player.hurt(s.player.damageSources().generic(), 1f);
            assertEquals(19f, s.player.getHealth());

            s.hold(new ItemStack(ModItems.INJECTION_FULL.get()));
            s.player.interactOn(s.player, InteractionHand.MAIN_HAND);           // players are never bound
            assertEquals(1, s.player.getMainHandItem().getCount());
            assertFalse(BindHelper.isBound(s.player));
        }
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
