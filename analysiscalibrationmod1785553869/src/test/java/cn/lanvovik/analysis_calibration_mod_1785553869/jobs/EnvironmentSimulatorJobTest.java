/*
 * Drives the Environment Simulator through its screen. open places the block and opens the menu,
 * chooseBiome fills and confirms the biome picker, and click presses a point and then ticks once
 * so the synced menu values can be read. Energy goes in through the capability at POS. Biomes are
 * read at chunk centres with biomeAt, mostly on the server level and once on the client level. The
 * tests cover conversion cost and order, restoring on switch-off, range clamping, the teleport
 * block and rejection of an unknown biome id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.EnvironmentSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnvSimulatorBiomePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Environment Simulator rewrites the biome of nearby chunks and can stop mobs teleporting. */
class EnvironmentSimulatorJobTest {
    /**
     * The block sits at y = 1, and the mobs below are spawned at the same height.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);
    private static final ResourceLocation DESERT = ResourceLocation.parse("minecraft:desert");
    private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");

    @Test
    void convertsThreeByThreeChunksToDesertAndRestoresThem() {
        try (Sandbox s = new Sandbox()) {
            EnvironmentSimulatorMenu menu = open(s);
            chooseBiome(s, "desert");
            click(s, 28 + 2, 112 + 2);                        // range "+1"
            click(s, 263 + 2, 210 + 2);                       // switch on
            assertEquals(1, menu.getRangeRadius());
            // 900,000 FE pays for exactly nine chunks at 100,000 each, the 3×3 area of radius 1.
            s.energy(POS).receiveEnergy(900_000, false);

            s.tick(8);                                        // one chunk a tick, 100,000 FE each
            // After 8 ticks eight chunks are done, so 900,000 − 800,000 = 100,000 FE is left, and
            // the ninth tick spends it.
            assertEquals(100_000, s.energy(POS).getEnergyStored());
            s.tick(1);
            assertEquals(0, s.energy(POS).getEnergyStored());
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // 16 * dx + 8 is the centre column of chunk dx, so this visits each of the
                    // nine chunks once.
                    assertTrue(biomeAt(s.level, 16 * dx + 8, 16 * dz + 8).equals(DESERT), dx + "," + dz);
                }
            }
            // x = 40 lies in chunk 2, outside radius 1, so it keeps its plains biome.
            assertTrue(biomeAt(s.level, 40, 8).equals(PLAINS));
            assertTrue(biomeAt(Minecraft.getInstance().level, 8, 8).equals(DESERT));   // resent to the client

            // The switch-off is followed by a single tick, after which 8 of the 9 chunks are
            // restored and exactly one desert chunk remains.
            s.clickScreen(263 + 2, 210 + 2);                  // switch off: 8 restored a tick
            s.tick(1);
            int desert = 0;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (biomeAt(s.level, 16 * dx + 8, 16 * dz + 8).equals(DESERT)) desert++;
                }
            }
            assertEquals(1, desert);
            s.tick(1);
            // After the second tick the opposite corner chunks (−1,−1) and (1,1) are both plains
            // again.
            assertTrue(biomeAt(s.level, -8, -8).equals(PLAINS) && biomeAt(s.level, 24, 24).equals(PLAINS));
        }
    }

    @Test
    void blocksMobTeleportsOnlyWhileOnAndClampsTheRange() {
        try (Sandbox s = new Sandbox()) {
            EnvironmentSimulatorMenu menu = open(s);
            click(s, 263 + 2, 188 + 2);                       // teleport switch: ignored while off
            // The radius starts at 0, and a −1 press leaves it at 0 rather than going negative.
            click(s, 132 + 2, 112 + 2);                       // "-1" at 0 stays 0
            // 0 + 30 would pass the limit, so the radius clamps to 24.
            for (int i = 0; i < 3; i++) click(s, 80 + 2, 112 + 2);   // "+10" three times: 24
            assertFalse(menu.isTeleportBlockSwitch());
            assertEquals(24, menu.getRangeRadius());

            click(s, 263 + 2, 210 + 2);                       // on
            click(s, 263 + 2, 188 + 2);                       // teleport switch on
            assertTrue(menu.isTeleportBlockSwitch());
            Mob enderman = EntityType.ENDERMAN.spawn(s.level, new BlockPos(100, 1, 100), MobSpawnType.COMMAND);
            // x = 100 and x = 120 are in chunk 6, inside radius 24 of the block, so the teleport
            // is refused.
            assertFalse(enderman.randomTeleport(120, 1, 120, true));
            Mob far = EntityType.ENDERMAN.spawn(s.level, new BlockPos(16 * 25, 1, 0), MobSpawnType.COMMAND);
            // The target x = 384 is in chunk 24, inside the radius, yet the teleport of a mob
            // standing in chunk 25 succeeds.
            assertTrue(far.randomTeleport(16 * 24, 1, 0, true));                  // from outside the range
            Mob nether = EntityType.ENDERMAN.spawn(s.server.getLevel(Level.NETHER), new BlockPos(100, 1, 100), MobSpawnType.COMMAND);
            assertTrue(nether.randomTeleport(120, 1, 120, true));                 // another level is not blocked
            assertFalse(enderman.randomTeleport(120, 1, 120, true));              // and this one still is

            click(s, 263 + 2, 210 + 2);                       // off also clears the teleport switch
            assertFalse(menu.isTeleportBlockSwitch());
            Mob other = EntityType.ENDERMAN.spawn(s.level, new BlockPos(100, 1, 100), MobSpawnType.COMMAND);
            assertTrue(other.randomTeleport(120, 1, 120, true));

            // The unknown id goes straight to the server as a payload, bypassing the screen's
            // list.
            PacketDistributor.sendToServer(new ServerboundEnvSimulatorBiomePayload("minecraft:nowhere"));
            var shown = s.player.getShownMessages();
            assertEquals("message.analysis_calibration_mod_1785553869.env_sim_biome_invalid",
                    shown.get(shown.size() - 1).getString());
            // The refused id leaves the block with no biome selected.
            assertEquals("", ((EnvironmentSimulatorBlockEntity) s.level.getBlockEntity(POS)).getSelectedBiomeId());
        }
    }

    @Test
    void shrinkingAndRegrowingTheRangeLeavesEveryChunkConverted() {
        try (Sandbox s = new Sandbox()) {
            open(s);
            chooseBiome(s, "desert");
            // Three +1 presses give radius 3, a 7×7 area of 49 chunks.
            for (int i = 0; i < 3; i++) click(s, 28 + 2, 112 + 2);   // radius 3: 49 chunks
            click(s, 263 + 2, 210 + 2);
            // 10,000,000 FE covers far more than the 4,900,000 needed for 49 chunks, so energy
            // never limits the rest of the test.
            s.energy(POS).receiveEnergy(10_000_000, false);
            // At one chunk a tick, 49 ticks convert the whole area.
            s.tick(49);
            // These presses skip the tick of click, so the shrink and the regrow both land before
            // the next tick runs.
            for (int i = 0; i < 3; i++) s.clickScreen(132 + 2, 112 + 2);  // radius 0 queues 48 for restore
            for (int i = 0; i < 3; i++) s.clickScreen(28 + 2, 112 + 2);   // radius 3 converts them again

            s.tick(60);
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    assertTrue(biomeAt(s.level, 16 * dx + 8, 16 * dz + 8).equals(DESERT), dx + "," + dz);
                }
            }
        }
    }

    private static EnvironmentSimulatorMenu open(Sandbox s) {
        s.place(ModBlocks.ENVIRONMENT_SIMULATOR.get(), POS);
        s.use(POS);
        return ((EnvironmentSimulatorScreen) s.screen()).getMenu();
    }

    /** Types into the search field, opens the list, picks its first cell and presses OK. */
    private static void chooseBiome(Sandbox s, String query) {
        // Clicks into the search field.
        s.clickScreen(28 + 2, 17 + 2);
        s.screen().render(new GuiGraphics(), 0, 0, 0);       // a frame focuses the field
        for (char c : query.toCharArray()) s.screen().charTyped(c, 0);
        s.clickScreen(28 + 2, 32 + 2);                        // open the list
        s.clickScreen(28 + 2, 32 + 2);                        // its first cell
        click(s, 263 + 2, 48 + 2);                            // OK
    }

    /** Clicks, then lets a tick pass so the menu's values sync back to the screen. */
    private static void click(Sandbox s, int x, int y) {
        s.clickScreen(x, y);
        s.tick(1);
    }

    private static ResourceLocation biomeAt(Level level, int x, int z) {
        // unwrapKey().orElseThrow() makes the test fail if the biome at that column has no
        // registry key; the height is fixed at 64.
        return level.getBiome(new BlockPos(x, 64, z)).unwrapKey().orElseThrow().location();
    }
}
