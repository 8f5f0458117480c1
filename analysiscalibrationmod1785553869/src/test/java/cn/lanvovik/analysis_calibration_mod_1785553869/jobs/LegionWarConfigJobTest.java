/*
 * Checks that the mod registers a single COMMON config whose spec is LegionWarConfig.SPEC and that
 * its default values are the ones the war reads. It also checks that a new player's legion takes
 * its starting coins from that config. Values set at run time go through the same getters, so the
 * test changes three of them and resets initialCoins in a finally block afterwards.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.AnalysisCalibrationMod;
import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarData;
import java.util.List;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;

/** The Legion War settings are the mod's COMMON config, read by the war through LegionWarConfig. */
class LegionWarConfigJobTest {
    private static final LegionWarConfig CONFIG = LegionWarConfig.CONFIG;

    @Test
    void theCommonConfigHoldsTheWarSettingsAndFeedsANewPlayersLegion() {
        try (Sandbox s = new Sandbox()) {
            List<ModConfig> configs = ModList.get().getModContainerById(AnalysisCalibrationMod.MODID).orElseThrow().getConfigs();
            assertEquals(1, configs.size());
            assertEquals(ModConfig.Type.COMMON, configs.get(0).getType());
            assertSame(LegionWarConfig.SPEC, configs.get(0).getSpec());
            assertTrue(LegionWarConfig.SPEC.isLoaded());
            assertEquals(List.of("general", "initialCoins"), CONFIG.initialCoins.getPath());

            // The defaults in order are 50 coins, 10,000 battle energy, at most 20 enemies and 20
            // players, a failure effect from 1 to 5 and a buff cost of 5, with 12 monsters in the
            // pool.
            assertEquals(List.of(50, 10_000, 20, 20, 1, 5, 5), List.of(CONFIG.initialCoins.get(), CONFIG.battleEnergyCost.get(),
                    CONFIG.enemyMaxCount.get(), CONFIG.playerMaxCount.get(), CONFIG.failureEffectMin.get(),
                    CONFIG.failureEffectMax.get(), CONFIG.buffCost.get()));
            assertEquals(12, CONFIG.monsterPool.get().size());
            LegionWarData legion = s.player.getData(ModAttachments.getLegionWar());
            // A new player's legion starts with the configured 50 coins and only the zombie
            // unlocked.
            assertEquals(50, legion.coins());
            assertEquals(List.of("minecraft:zombie"), legion.unlocked());

            // A value from the file reaches the next new legion; values outside a range fall back to the default.
            CONFIG.initialCoins.set(80);
            CONFIG.enemyMaxCount.set(25);
            CONFIG.failureEffectMax.set(0);
            try {
                // Removing the attachment makes the next getData build a new legion from the
                // current config, which now gives 80 coins.
                s.player.removeData(ModAttachments.getLegionWar()); // a legion made anew
                assertEquals(80, s.player.getData(ModAttachments.getLegionWar()).coins());
                assertEquals(20, CONFIG.enemyMaxCount.get());
                assertEquals(5, CONFIG.failureEffectMax.get());
            } finally {
                // Only initialCoins is reset, back to its default of 50, so code run after this
                // test reads 50 again.
                CONFIG.initialCoins.set(CONFIG.initialCoins.getDefault());
            }
        }
    }
}
