/*
 * Checks the Accelerator Binder through the sandbox's server player, reading each outcome as the
 * translation key of the newest message shown to that player. Every test sneaks first. The first
 * test links a void energy accelerator, then binds single blocks and a 3×3×3 area. The second
 * covers the refusals, and the third links a time stasis machine instead and exempts or freezes
 * blocks and a mob. The helpers use and last read the message right after each right-click, so
 * each assertion sees only what that click produced.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.TimeStasisBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VoidEnergyAcceleratorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The Accelerator Binder links to an accelerator or a stasis machine and marks blocks and mobs for it. */
class AcceleratorBinderJobTest {
    private static final String MSG = "message.analysis_calibration_mod_1785553869.";
    private static final BlockPos ACCEL = new BlockPos(0, 1, 0);
    private static final BlockPos ORE = new BlockPos(3, 1, 0);

    @Test
    void linksAnAcceleratorAndMarksOneBlockOrTheSameBlocksAround() {
        try (Sandbox s = new Sandbox()) {
            VoidEnergyAcceleratorBlockEntity accel =
                    (VoidEnergyAcceleratorBlockEntity) s.place(ModBlocks.VOID_ENERGY_ACCELERATOR.get(), ACCEL);
            // ORE, its north and its upper neighbour lie inside the 3×3×3 cube around ORE, while
            // ORE.east(2) is two blocks out, so the area bind below expects 3.
            for (BlockPos p : List.of(ORE, ORE.north(), ORE.above(), ORE.east(2))) {
                s.level.setBlockAndUpdate(p, Blocks.REDSTONE_BLOCK.defaultBlockState());
            }
            s.hold(new ItemStack(ModItems.ACCELERATOR_BINDER.get()));
            // Sets the flag on both the server and the client player, because clientUse acts
            // through the client's player.
            sneak(s);
            assertEquals(MSG + "binder_linked", use(s, ACCEL));
            assertEquals(MSG + "binder_bound", use(s, ORE));
            assertEquals(List.of(ORE), accel.getBoundPositions());
            // A second use on a bound block unbinds it, so the area bind below starts from an
            // empty list.
            assertEquals(MSG + "binder_unbound", use(s, ORE));

            // Sneak + Ctrl from the client: the same blocks in the 3×3×3 cube (ORE.east(2) is outside).
            Screen.setModifiersDown(true, true);
            try {
                // Ticks once before the client click because clientUse holds what the client last
                // synced.
                s.tick(1);
                s.clientUse(ORE);
            } finally {
                // Clears the static modifier flags even if the click throws, so they don't leak
                // into later tests.
                Screen.setModifiersDown(false, false);
            }
            assertEquals(MSG + "binder_area_bound(3)", last(s));
            assertEquals(3, accel.getBoundPositions().size());
        }
    }

    @Test
    void refusesWithoutALiveLinkOrOnAVitalityMachine() {
        try (Sandbox s = new Sandbox()) {
            s.level.setBlockAndUpdate(ORE, Blocks.REDSTONE_BLOCK.defaultBlockState());
            s.place(ModBlocks.VOID_VITALITY_MACHINE.get(), new BlockPos(0, 1, 3));
            s.place(ModBlocks.VOID_ENERGY_ACCELERATOR.get(), ACCEL);
            s.hold(new ItemStack(ModItems.ACCELERATOR_BINDER.get()));
            sneak(s);
            assertEquals(MSG + "binder_not_linked", use(s, ORE));
            use(s, ACCEL);
            // Refused while the binder is linked to the accelerator at ACCEL, whose link is made
            // by the use just above.
            assertEquals(MSG + "binder_void_vitality_unsupported", use(s, new BlockPos(0, 1, 3)));
            // Removes the linked accelerator, so the binder's stored link now points at air.
            s.level.removeBlock(ACCEL, false);
            assertEquals(MSG + "binder_machine_missing", use(s, ORE));

            Mob cow = EntityType.COW.spawn(s.level, new BlockPos(5, 1, 5), MobSpawnType.COMMAND);
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            // With no stasis link, using the binder on a mob reports the time binder's own
            // not-linked message.
            assertEquals(MSG + "time_binder_not_linked", last(s));
        }
    }

    @Test
    void stasisLinkExemptsInRangeAndFreezesOutOfRange() {
        try (Sandbox s = new Sandbox()) {
            BlockPos stasisPos = new BlockPos(0, 1, 3);
            TimeStasisBlockEntity stasis = (TimeStasisBlockEntity) s.place(ModBlocks.TIME_STASIS.get(), stasisPos);
            s.level.setBlockAndUpdate(ORE, Blocks.REDSTONE_BLOCK.defaultBlockState());
            BlockPos above = stasisPos.above(2);                                 // range 0: its own column
            s.level.setBlockAndUpdate(above, Blocks.REDSTONE_BLOCK.defaultBlockState());
            s.place(ModBlocks.VOID_ENERGY_ACCELERATOR.get(), ACCEL);
            s.hold(new ItemStack(ModItems.ACCELERATOR_BINDER.get()));
            sneak(s);
            use(s, ACCEL);
            // Linking the stasis machine while an accelerator link exists reports the override.
            assertEquals(MSG + "time_binder_override_accel", use(s, stasisPos));
            assertEquals(MSG + "time_binder_block_exempt", use(s, above));
            assertTrue(stasis.isExemptBlock(above));
            assertEquals(MSG + "time_binder_block_frozen", use(s, ORE));
            // The binder item itself records both block choices made so far, the exempt one and
            // the frozen one.
            assertEquals(2, s.player.getMainHandItem().get(ModDataComponents.TIME_BOUND_BLOCKS.get()).size());
            assertEquals(MSG + "time_binder_block_unfrozen", use(s, ORE));

            Mob cow = EntityType.COW.spawn(s.level, new BlockPos(5, 1, 5), MobSpawnType.COMMAND);
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            assertEquals(MSG + "time_binder_entity_frozen", last(s));
        }
    }

    private static void sneak(Sandbox s) {
        s.player.setShiftKeyDown(true);
        Minecraft.getInstance().player.setShiftKeyDown(true);
    }

    /**
     * Right-clicks with the main hand and returns that click's message, so the caller must set
     * sneaking first.
     */
    private static String use(Sandbox s, BlockPos pos) {
        s.use(pos);
        return last(s);
    }

    private static String last(Sandbox s) {
        var shown = s.player.getShownMessages();
        // Throws IndexOutOfBoundsException if nothing has been shown yet.
        return shown.get(shown.size() - 1).getString();
    }
}
