/*
 * Checks that the level returned by LegionWarManager.getOrCreateLevel is the LEGION_WAR dimension
 * with fixed time 18000, skylight and a 0..256 build range. It then checks that a player standing
 * there can neither place a DARK_SHELL block on a bedrock floor nor break that floor. The place
 * helper drives the player's game mode with a hit on the top face of FLOOR and reports whether the
 * block stood. The same two steps are repeated in the overworld as a control, so a failure there
 * points at the setup rather than at the dimension's rule.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarManager;
import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The legion_war dimension, made from the mod's data files: fixed night, y 0..255, and no block may change there. */
class LegionWarDimensionJobTest {
    /**
     * Bedrock floor at y 63; the player is put at y 64 beside it, and place targets FLOOR.above().
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);

    @Test
    void theWarLevelIsAFixedNightWhereBlocksCannotBePlacedOrBroken() {
        try (Sandbox s = new Sandbox()) {
            ServerLevel war = LegionWarManager.getOrCreateLevel(s.server);
            assertEquals(ModDimensions.LEGION_WAR, war.dimension());
            DimensionType type = war.dimensionType();
            assertEquals(18_000L, type.fixedTime().getAsLong());
            assertTrue(type.hasSkyLight());
            assertEquals(0, war.getMinBuildHeight());
            // getHeight is the span, not the top, so with a minimum of 0 the highest buildable y
            // is 255.
            assertEquals(256, war.getHeight());

            war.setBlockAndUpdate(FLOOR, Blocks.BEDROCK.defaultBlockState());
            // The player stands two blocks south of the floor, so a block placed at (0, 64, 0)
            // would not collide with the player's box.
            s.player.teleportTo(war, 0.5, 64, 2.5, 0f, 0f);
            assertFalse(place(s, war));
            assertFalse(s.player.gameMode.destroyBlock(FLOOR));
            // The state is read directly because a refused break must also leave the world
            // unchanged, not just return false.
            assertTrue(war.getBlockState(FLOOR).is(Blocks.BEDROCK));

            // The same in the overworld works.
            s.level.setBlockAndUpdate(FLOOR, Blocks.BEDROCK.defaultBlockState());
            s.player.teleportTo(s.level, 0.5, 64, 2.5, 0f, 0f);
            assertTrue(place(s, s.level));
            assertTrue(s.player.gameMode.destroyBlock(FLOOR));
        }
    }

    /** Places a block from the hand on top of FLOOR; whether it stands there. */
    private static boolean place(Sandbox s, ServerLevel level) {
        s.hold(new ItemStack(ModBlocks.DARK_SHELL.get()));
        s.player.gameMode.useItemOn(s.player, level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(FLOOR), Direction.UP, FLOOR, false));
        // Only the resulting block state is checked, not what useItemOn returned, so a placement
        // that is undone afterwards still counts as refused.
        return level.getBlockState(FLOOR.above()).is(ModBlocks.DARK_SHELL.get());
    }
}
