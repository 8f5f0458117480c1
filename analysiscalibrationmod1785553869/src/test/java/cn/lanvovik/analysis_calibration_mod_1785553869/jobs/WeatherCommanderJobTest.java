/*
 * Checks the Weather Commander by clicking its screen at fixed points after the open helper places
 * the block, uses it with an empty hand and asserts that the screen opened. The first test steps
 * the day time with the accelerate button. With master and time lock on and energy stored, it then
 * freezes the clock until the energy is spent. The second test forces thunder, locks the weather,
 * turns on the thunder boost and waits for a lightning bolt, then switches the locked weather to
 * sunny.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.WeatherCommanderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.WeatherCommanderScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Weather Commander moves and locks the clock, forces and locks the weather, boosts thunder. */
class WeatherCommanderJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    // The screen's buttons: left column x 30 (master, time lock, accelerate, weather lock),
    // right column x 100 (sunny, rain, thunder, thunder boost), rows y 18, 32, 46, 60.
    private static final int LEFT = 31, RIGHT = 101, ROW1 = 19, ROW2 = 33, ROW3 = 47, ROW4 = 61;

    private static Sandbox open() {
        Sandbox s = new Sandbox();
        s.place(ModBlocks.WEATHER_COMMANDER.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(WeatherCommanderScreen.class, s.screen());
        return s;
    }

    @Test
    void acceleratesToNoonAndNightThenLocksTheClockWhilePowered() {
        try (Sandbox s = open()) {
            s.level.setDayTime(1_000);
            s.clickScreen(LEFT, ROW3);
            // Accelerating jumps from 1,000 to 6,000 (noon), then to 13,000 (night), then to
            // 24,000 rather than 0, so the day time keeps counting past one day.
            assertEquals(6_000, s.level.getDayTime());
            s.clickScreen(LEFT, ROW3);
            assertEquals(13_000, s.level.getDayTime());
            s.clickScreen(LEFT, ROW3);
            assertEquals(24_000, s.level.getDayTime(), "from night on to the next morning");

            s.clickScreen(LEFT, ROW1);
            s.clickScreen(LEFT, ROW2);
            s.energy(POS).receiveEnergy(5_000, false);
            s.tick(5);
            assertEquals(24_000, s.level.getDayTime());
            // After five ticks the 5,000 FE is gone while the clock has not moved.
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertTrue(s.level.getBlockState(POS).getValue(WeatherCommanderBlock.LIT));
            s.clickScreen(LEFT, ROW3);
            assertEquals(24_000, s.level.getDayTime(), "accelerating is ignored while the time is locked");

            s.tick(3);
            // Three unpowered ticks give 24,000 + 3 = 24,003, one per tick, so the clock runs
            // freely again.
            assertEquals(24_003, s.level.getDayTime(), "without power the lock stops");
            assertFalse(s.level.getBlockState(POS).getValue(WeatherCommanderBlock.LIT));
        }
    }

    @Test
    void forcesAndLocksWeatherAndStrikesLightningWhileThundering() {
        try (Sandbox s = open()) {
            s.clickScreen(RIGHT, ROW3);
            assertTrue(s.level.isThundering());
            s.clickScreen(LEFT, ROW1);
            s.clickScreen(LEFT, ROW4);
            s.clickScreen(RIGHT, ROW4);
            s.energy(POS).receiveEnergy(1_000_000, false);
            boolean struck = false;
            for (int i = 0; i < 400 && !struck; i++) {
                s.tick(1);
                // The search box spans 120 blocks across around the origin and the full height.
                // The loop stops at the first bolt or after 400 ticks.
                struck = !s.level.getEntitiesOfClass(LightningBolt.class, new AABB(-60, -100, -60, 60, 320, 60)).isEmpty();
            }
            assertTrue(struck, "thunder boost strikes about once in 20 ticks");
            assertTrue(s.level.isThundering(), "the weather lock keeps the thunder");

            s.clickScreen(RIGHT, ROW1);
            s.tick(20);
            assertFalse(s.level.isRaining(), "sunny updates the running lock");
        }
    }
}
