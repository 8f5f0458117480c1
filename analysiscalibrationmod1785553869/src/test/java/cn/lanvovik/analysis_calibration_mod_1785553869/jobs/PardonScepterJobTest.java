/*
 * Checks the Pardon Scepter on mobs and around a Void Dissolver. The first test angers a zombified
 * piglin at the player, then uses the scepter while sneaking to end the anger for good; it also
 * checks the message when the target is not a mob. The second uses it near a dissolver to toggle a
 * block's exemption, exempt a cow, and confirm the dissolver itself passes without a message.
 * `last` reads the newest chat message as a string.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The Pardon Scepter calms a mob for good and exempts things from a Void Dissolver. */
class PardonScepterJobTest {
    private static final String MSG = "message.analysis_calibration_mod_1785553869.";

    @Test
    void forgivenPiglinNeverTargetsThePlayerAgain() {
        try (Sandbox s = new Sandbox()) {
            // The piglin spawns at (3, 1, 0), within reach of the player.
            Mob piglin = EntityType.ZOMBIFIED_PIGLIN.spawn(s.level, new BlockPos(3, 1, 0), MobSpawnType.COMMAND);
            ((NeutralMob) piglin).setPersistentAngerTarget(s.player.getUUID());
            ((NeutralMob) piglin).startPersistentAngerTimer();
            piglin.setTarget(s.player);
            s.hold(new ItemStack(ModItems.PARDON_SCEPTER.get()));

            s.player.interactOn(piglin, InteractionHand.MAIN_HAND);             // not sneaking: nothing
            // Without sneaking, using the scepter leaves the target unchanged.
            assertSame(s.player, piglin.getTarget());
            s.player.setShiftKeyDown(true);
            s.player.interactOn(piglin, InteractionHand.MAIN_HAND);
            assertEquals(MSG + "pardon_forgiven", last(s));
            assertFalse(((NeutralMob) piglin).isAngry());
            piglin.setTarget(s.player);
            // After the pardon, setting the player as target again has no effect, so the target
            // stays null.
            assertNull(piglin.getTarget());

            s.player.interactOn(s.player, InteractionHand.MAIN_HAND);           // not a mob
            assertEquals(MSG + "pardon_not_angry", last(s));
        }
    }

    @Test
    void inADissolversRangeItTogglesExemptions() {
        try (Sandbox s = new Sandbox()) {
            // The dissolver is placed at (0, 1, 3); the block at (0, 0, 0) and the cow at (3, 1,
            // 0) must lie in its range for the toggles to apply.
            BlockPos dissolver = new BlockPos(0, 1, 3);
            s.place(ModBlocks.VOID_DISSOLVER.get(), dissolver);
            Mob cow = EntityType.COW.spawn(s.level, new BlockPos(3, 1, 0), MobSpawnType.COMMAND);
            s.hold(new ItemStack(ModItems.PARDON_SCEPTER.get()));
            s.player.setShiftKeyDown(true);

            s.use(new BlockPos(0, 0, 0));
            assertEquals(MSG + "void_dissolver_block_exempt", last(s));
            // A second use on the same block reverses the first, so exemption works as a toggle.
            s.use(new BlockPos(0, 0, 0));
            assertEquals(MSG + "void_dissolver_block_unexempt", last(s));
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            assertEquals(MSG + "void_dissolver_entity_exempt", last(s));

            // The message count is kept so the next step can show the dissolver use added none.
            int shown = s.player.getShownMessages().size();
            assertEquals(InteractionResult.PASS, s.use(dissolver));             // the machine itself passes
            assertEquals(shown, s.player.getShownMessages().size());
        }
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        // Compares the rendered text of the newest message; the tests expect it to equal the
        // message key.
        return shown.get(shown.size() - 1).getString();
    }
}
