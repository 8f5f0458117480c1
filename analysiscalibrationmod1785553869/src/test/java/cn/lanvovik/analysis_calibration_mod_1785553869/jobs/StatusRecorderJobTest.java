/*
 * Opens a Status Recorder's screen with an empty hand, clicks its buttons to bank the player's
 * health and food, then powers and enables it. Ticking afterwards shows what it pays back. The
 * click helper follows every screen click with one tick, so each click has taken effect before the
 * next assertion. The tests close the screen before expecting a refill, because the recorder pays
 * nothing while its screen is open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.StatusRecorderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StatusRecorderBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderScreen;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** The Status Recorder banks the player's health and food and pays them back when hurt or low. */
class StatusRecorderJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);
    private static final String MSG = "message.analysis_calibration_mod_1785553869.";

    @Test
    void banksFiveHealthAndFoodAndRefillsOnTheNextHurt() {
        try (Sandbox s = new Sandbox()) {
            StatusRecorderBlockEntity be = open(s);
            click(s, 60 + 2, 58 + 2);                         // save 5 HP
            click(s, 128 + 2, 58 + 2);                        // save 5 food
            // From the full 20, banking 5 leaves 15 health and 15 food.
            assertEquals(15f, s.player.getHealth());
            assertEquals(15, s.player.getFoodData().getFoodLevel());
            StatusRecorderMenu menu = ((StatusRecorderScreen) s.screen()).getMenu();
            assertEquals(5, menu.getStoredHp());
            assertEquals(5, menu.getStoredFl());

            s.energy(POS).receiveEnergy(10_000, false);
            click(s, 26 + 2, 18 + 2);                         // enable: 100 FE a tick
            assertTrue(s.level.getBlockState(POS).getValue(StatusRecorderBlock.LIT));
            s.player.closeContainer();                        // no refill while its screen is open
            s.tick(1);

            s.player.hurt(s.player.damageSources().generic(), 3);
            assertEquals(12f, s.player.getHealth());
            s.tick(1);
            assertEquals(17f, s.player.getHealth());          // + min(5 stored, 8 missing)
            // Food refills from the bank too: 15 + 5 = 20.
            assertEquals(20, s.player.getFoodData().getFoodLevel());
            assertEquals(0, be.getStoredHp());
            assertEquals(0, be.getStoredFl());
            // Three ticks ran with the recorder on: the one after the enable click, the one after
            // closing and the one after the hurt. Each cost 100 FE.
            assertEquals(10_000 - 3 * 100, s.energy(POS).getEnergyStored());
        }
    }

    @Test
    void refillsASecondHurtOfTheSameSizeToo() {
        try (Sandbox s = new Sandbox()) {
            StatusRecorderBlockEntity be = open(s);
            click(s, 60 + 2, 58 + 2);
            click(s, 60 + 2, 58 + 2);                         // 10 HP banked
            // Banking 10 health took the player down to 10, so health is set back to full before
            // any refill is tested.
            s.player.setHealth(20);
            s.energy(POS).receiveEnergy(10_000, false);
            click(s, 26 + 2, 18 + 2);
            s.player.closeContainer();
            s.tick(1);

            s.player.hurt(s.player.damageSources().generic(), 3);
            s.tick(1);
            // The 3 lost come back from the bank, which leaves 7 stored.
            assertEquals(20f, s.player.getHealth());
            s.player.hurt(s.player.damageSources().generic(), 3);
            s.tick(1);
            assertEquals(20f, s.player.getHealth());
            // Two refills of 3 take the bank from 10 down to 4.
            assertEquals(4, be.getStoredHp());
        }
    }

    @Test
    void refusesToBankWhatIsMissingAndStopsWhileOpenOrUnpowered() {
        try (Sandbox s = new Sandbox()) {
            StatusRecorderBlockEntity be = open(s);
            s.player.setHealth(5);
            click(s, 60 + 2, 58 + 2);
            // At 5 health, banking 5 is refused.
            assertEquals(MSG + "status_recorder_no_hp", last(s));
            s.player.getFoodData().setFoodLevel(4);
            click(s, 128 + 2, 58 + 2);
            assertEquals(MSG + "status_recorder_no_fl", last(s));
            click(s, 26 + 2, 58 + 2);                         // 1 HP is fine: 5 → 4
            assertEquals(4f, s.player.getHealth());

            // 200 FE pays for exactly two ticks at 100 FE.
            s.energy(POS).receiveEnergy(200, false);
            click(s, 26 + 2, 18 + 2);                         // on; the screen stays open
            // The enable click's tick and this tick each draw 100 FE, which uses up the 200.
            s.tick(1);
            assertEquals(4f, s.player.getHealth());           // low, but its screen is open
            // One is still stored because nothing is paid out while the screen is open.
            assertEquals(1, be.getStoredHp());
            s.tick(1);                                        // out of energy: switches off
            assertFalse(be.isEnabled());
            assertFalse(s.level.getBlockState(POS).getValue(StatusRecorderBlock.LIT));
        }
    }

    private static StatusRecorderBlockEntity open(Sandbox s) {
        // Places the recorder, opens its screen with an empty hand and returns the block entity
        // for direct checks.
        StatusRecorderBlockEntity be = (StatusRecorderBlockEntity) s.place(ModBlocks.STATUS_RECORDER.get(), POS);
        s.hold(net.minecraft.world.item.ItemStack.EMPTY);
        s.use(POS);
        return be;
    }

    private static void click(Sandbox s, int x, int y) {
        s.clickScreen(x, y);
        s.tick(1);
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
