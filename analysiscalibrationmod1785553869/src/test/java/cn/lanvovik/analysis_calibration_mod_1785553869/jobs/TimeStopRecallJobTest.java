package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.RecallData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.TimeStopManager;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

/**
 * The server tick drives the time stop (a wall-clock freeze of every level) and the recall
 * (80 ticks after a snapshot, the player is put back as the snapshot was). Nothing in the mod starts
 * a time stop or takes a snapshot, so the tests do both as that caller would.
 */
class TimeStopRecallJobTest {

    /** A snapshot of the player now: where they stand, health 20, food 18, Speed for 300 ticks. */
    private static RecallData snapshot(Sandbox s) {
        return new RecallData(s.level.getGameTime(), s.level.dimension().location().toString(),
                s.player.getX(), s.player.getY(), s.player.getZ(), 0f, 0f, 20f, 18, 5f,
                List.of(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 300)));
    }

    @Test
    void recallPutsThePlayerBackEightyTicksAfterTheSnapshot() {
        try (Sandbox s = new Sandbox()) {
            double x = s.player.getX();
            s.player.setData(ModAttachments.getRecallData().get(), snapshot(s));
            s.player.teleportTo(x + 50, 80, 50);
            s.player.setHealth(6);
            s.player.getFoodData().setFoodLevel(3);
            s.player.addEffect(new MobEffectInstance(MobEffects.POISON, 1000));

            s.tick(79);
            assertEquals(x + 50, s.player.getX(), 1e-9);
            s.tick(1);

            assertEquals(x, s.player.getX(), 1e-9);
            assertEquals(20, s.player.getHealth(), 1e-4);
            assertEquals(18, s.player.getFoodData().getFoodLevel());
            assertFalse(s.player.hasEffect(MobEffects.POISON));
            assertEquals(300 - 80, s.player.getEffect(MobEffects.MOVEMENT_SPEED).getDuration());
            assertTrue(s.player.getData(ModAttachments.getRecallData().get()).isEmpty());
        }
    }

    @Test
    void deathClearsThePendingRecall() {
        try (Sandbox s = new Sandbox()) {
            s.player.setData(ModAttachments.getRecallData().get(), snapshot(s));
            s.player.hurt(s.level.damageSources().generic(), 100);
            assertTrue(s.player.getData(ModAttachments.getRecallData().get()).isEmpty());
        }
    }

    @Test
    void timeStopFreezesEveryLevelForFourSeconds() throws InterruptedException {
        try (Sandbox s = new Sandbox()) {
            TimeStopManager.start(s.server);
            long frozenAt = s.level.getGameTime();
            s.tick(20);
            assertEquals(frozenAt, s.level.getGameTime());
            for (ServerLevel level : s.server.getAllLevels()) {
                assertTrue(level.tickRateManager().isFrozen());
            }

            Thread.sleep(4_100);
            s.tick(2);
            assertFalse(TimeStopManager.isActive());
            assertEquals(frozenAt + 1, s.level.getGameTime()); // the thawing tick runs after the levels ticked
        }
    }
}
