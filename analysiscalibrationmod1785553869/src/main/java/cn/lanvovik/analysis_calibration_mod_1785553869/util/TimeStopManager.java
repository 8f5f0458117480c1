/*
 * Freezes every level for four seconds of wall-clock time and unfreezes them from tick once that
 * time has passed. State is static, so one freeze covers the whole server.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class TimeStopManager {
    private static final long DURATION_MILLIS = 4_000L;

    private static boolean active = false;
    private static long untilMillis = 0L;

    public static void start(MinecraftServer server) {
        // Each call pushes the deadline out again, but levels are frozen only on the first call
        // while inactive.
        untilMillis = System.currentTimeMillis() + DURATION_MILLIS;
        if (!active) {
            for (ServerLevel level : server.getAllLevels()) {
                level.tickRateManager().setFrozen(true);
            }
            active = true;
        }
    }

    public static void tick(MinecraftServer server) {
        // Wall-clock time is used because game ticks stop advancing while levels are frozen.
        if (active && System.currentTimeMillis() >= untilMillis) {
            for (ServerLevel level : server.getAllLevels()) {
                level.tickRateManager().setFrozen(false);
            }
            active = false;
        }
    }

    public static boolean isActive() {
        return active;
    }
}
