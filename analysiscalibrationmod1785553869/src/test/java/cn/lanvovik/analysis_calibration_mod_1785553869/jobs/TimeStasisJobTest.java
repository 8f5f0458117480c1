/*
 * Drives the Time Stasis block through a Sandbox: place it, use it empty-handed to open its
 * screen, press its buttons, charge it, tick, and read the frozen state of entities and blocks.
 * The first test sets range 3, then checks who is frozen, the energy drain of 20,000 FE a tick,
 * and shutdown once the store runs dry. The second checks that the range is clamped to 0..64 and
 * that a block marked with a binder linked to the machine stays unfrozen. The helper click ticks
 * once after each press so the menu's synced values are current before the next assertion.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisScreen;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Time Stasis Field Generator freezes what stands in its square range while powered. */
class TimeStasisJobTest {
    /**
     * The range is counted from here on x and z; a block at y 90 is frozen at range 3, so the
     * height checked here is not bound by the range.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void freezesEntitiesAndBlocksInRangeUntilTheEnergyRunsOut() throws Exception {
        try (Sandbox s = new Sandbox()) {
            TimeStasisMenu menu = open(s);
            // Each press goes through click, so three presses also mean three ticks, taking the
            // range from 0 to 3.
            for (int i = 0; i < 3; i++) click(s, 26 + 2, 40 + 2);   // range +1, three times
            // 10,000,000 FE pays for exactly 500 ticks at 20,000 FE.
            s.energy(POS).receiveEnergy(10_000_000, false);
            click(s, 26 + 2, 18 + 2);                               // enable: 20,000 FE a tick
            assertEquals(3, menu.getRangeBlocks());
            assertTrue(menu.isEnabled());

            // (3, -3) is within 3 of the machine on both x and z, the corner of the square.
            Mob inside = EntityType.PIG.spawn(s.level, new BlockPos(3, 1, -3), MobSpawnType.COMMAND);
            // x = 4 is one block past range 3, so this pig keeps ticking.
            Mob outside = EntityType.PIG.spawn(s.level, new BlockPos(4, 1, 0), MobSpawnType.COMMAND);
            s.tick(10);
            assertEquals(0, inside.tickCount);
            assertEquals(10, outside.tickCount);
            // Eleven ticks are charged, the one inside the enabling click plus these ten:
            // 10,000,000 − 220,000 = 9,780,000.
            assertEquals(10_000_000 - 11 * 20_000, s.energy(POS).getEnergyStored());
            assertTrue(TimeStasisBlockEntity.isFrozen(s.level, new BlockPos(-3, 90, 3)));
            assertFalse(TimeStasisBlockEntity.isFrozen(s.level, POS));          // never the machine
            assertFalse(TimeStasisBlockEntity.isEntityFrozen(s.player));        // nor players

            // 11 + 489 = 500 paid ticks × 20,000 = 10,000,000, so the store reaches exactly 0
            // while the machine still reads as on.
            s.tick(489);                                            // 500 ticks drain it ...
            assertEquals(0, s.energy(POS).getEnergyStored());
            // Tick 501 cannot be paid, so the machine turns itself off and its freeze lifts.
            s.tick(1);                                              // ... and it switches off
            assertFalse(menu.isEnabled());
            assertFalse(TimeStasisBlockEntity.isFrozen(s.level, new BlockPos(-3, 90, 3)));
            // The first tick after the release lets the pig count its own ticks again.
            s.tick(1);
            assertTrue(inside.tickCount > 0);

            // Block entity tickers are skipped by a mixin that only the real host applies.
            try (InputStream in = TimeStasisJobTest.class.getResourceAsStream(
                    "/analysis_calibration_mod_1785553869.mixins.json")) {
                // Matches the quoted class name in the mixin config, so renaming the mixin without
                // updating the JSON fails here.
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"BlockEntityTickFreezeMixin\""));
            }
        }
    }

    @Test
    void clampsTheRangeAndHonoursExemptBlocks() {
        try (Sandbox s = new Sandbox()) {
            TimeStasisMenu menu = open(s);
            // x 48 is the minus button; at 0 it leaves the range at 0 instead of going negative.
            click(s, 48 + 2, 40 + 2);                               // -1 at 0 stays 0
            assertEquals(0, menu.getRangeBlocks());
            // 66 presses without ticking between them still stop at 64.
            for (int i = 0; i < 66; i++) s.clickScreen(26 + 2, 40 + 2);
            s.energy(POS).receiveEnergy(100_000, false);
            click(s, 26 + 2, 18 + 2);
            assertEquals(64, menu.getRangeBlocks());

            BlockPos exempt = new BlockPos(5, 1, 5);
            s.place(ModBlocks.ELEMENT_ATTACHER.get(), exempt);
            ItemStack binder = new ItemStack(ModItems.ACCELERATOR_BINDER.get());
            s.hold(binder);
            s.player.setShiftKeyDown(true);
            // Shift-use on the machine links the binder to it; the shift-use that follows then
            // marks a block for that machine.
            s.use(POS);                                             // link the binder to the machine
            s.use(exempt);                                          // in range: exempt it
            s.player.setShiftKeyDown(false);

            // The exemption covers only the marked block, so its east neighbour (6, 1, 5) is still
            // frozen.
            assertTrue(TimeStasisBlockEntity.isFrozen(s.level, exempt.east()));
            assertFalse(TimeStasisBlockEntity.isFrozen(s.level, exempt));
            // x = 65 is one past the clamped range of 64.
            assertFalse(TimeStasisBlockEntity.isFrozen(s.level, new BlockPos(65, 1, 0)));
        }
    }

    /**
     * Places the machine at POS and uses it with an empty hand so the use opens its screen, then
     * returns that screen's menu.
     */
    private static TimeStasisMenu open(Sandbox s) {
        s.place(ModBlocks.TIME_STASIS.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        return ((TimeStasisScreen) s.screen()).getMenu();
    }

    /**
     * The tick after the press lets the server apply it and sync the menu's values.
     */
    private static void click(Sandbox s, int x, int y) {
        s.clickScreen(x, y);
        s.tick(1);
    }
}
