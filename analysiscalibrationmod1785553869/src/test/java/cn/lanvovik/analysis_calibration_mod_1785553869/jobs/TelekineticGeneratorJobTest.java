/*
 * Sets the client's hit result to a block hit on the generator, so that in aimedTicks each client
 * tick reports the aim and the following server tick generates. The first test places a Cosmic
 * Smelter east of the generator and reads its energy as the receiver. The second test runs two
 * Sandboxes one after the other to check that a fresh world, with game time back at 0, keeps
 * generating. Both tests reset the hit result in finally, because the Minecraft instance is shared
 * between tests.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TelekineticGeneratorBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.energy.IEnergyStorage;
import org.junit.jupiter.api.Test;

/**
 * The Telekinetic Generator makes FE while the player's crosshair rests on it, doubling its
 * rate every 1,000 ticks, and pushes the FE into the machine beside it.
 */
class TelekineticGeneratorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos SINK = POS.east();

    @Test
    void generatesWhileAimedAtDoublesAfterAThousandTicksAndResetsWhenNoAimArrives() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.TELEKINETIC_GENERATOR.get(), POS);
            s.place(ModBlocks.COSMIC_SMELTER.get(), SINK);
            IEnergyStorage sink = s.energy(SINK);
            Minecraft mc = Minecraft.getInstance();
            // A hit on the south face at POS's centre, not inside the block, counts as the
            // crosshair resting on the generator.
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(POS), Direction.SOUTH, POS, false);
            try {
                aimedTicks(s, 1_000);
                // 1,000 ticks at 100 FE make 100,000 FE, and all of it was pushed into the
                // smelter.
                assertEquals(100_000, sink.getEnergyStored(), "100 FE a tick for the first 1,000 ticks");
                assertEquals(0, s.energy(POS).getEnergyStored(), "everything made went to the neighbour");
                assertTrue(s.level.getBlockState(POS).getValue(TelekineticGeneratorBlock.LIT));
                aimedTicks(s, 1);
                // The 1,001st tick runs at the doubled rate and adds 200.
                assertEquals(100_200, sink.getEnergyStored(), "then 200 FE a tick");

                s.tick(200); // no client ticks: no aim packet for more than 120 ticks
                assertFalse(s.level.getBlockState(POS).getValue(TelekineticGeneratorBlock.LIT));
                int before = sink.getEnergyStored();
                aimedTicks(s, 1);
                assertEquals(before + 100, sink.getEnergyStored(), "the rate starts again at 100");

                mc.hitResult = null;
                // With no hit result the client tick reports no aim, and the generator goes dark
                // within the same iteration.
                aimedTicks(s, 1);
                assertFalse(s.level.getBlockState(POS).getValue(TelekineticGeneratorBlock.LIT), "looking away stops it at once");
            } finally {
                mc.hitResult = null;
            }
        }
    }

    @Test
    void keepsGeneratingInALaterWorldWhoseClockIsBehind() {
        Minecraft mc = Minecraft.getInstance();
        try {
            try (Sandbox s = new Sandbox()) {
                s.place(ModBlocks.TELEKINETIC_GENERATOR.get(), POS);
                mc.hitResult = new BlockHitResult(Vec3.atCenterOf(POS), Direction.SOUTH, POS, false);
                aimedTicks(s, 300);
            }
            try (Sandbox s = new Sandbox()) {                                // game time starts again at 0
                s.place(ModBlocks.TELEKINETIC_GENERATOR.get(), POS);
                // The hit result set before the first Sandbox is still in place, so only the world
                // differs between the two runs.
                aimedTicks(s, 200);
                assertTrue(s.level.getBlockState(POS).getValue(TelekineticGeneratorBlock.LIT));
            }
        } finally {
            mc.hitResult = null;
        }
    }

    /** Client tick (the aim packet goes out), then server tick. */
    private static void aimedTicks(Sandbox s, int n) {
        // Each iteration runs one client tick and then one server tick, so the server sees the aim
        // within the same iteration.
        for (int i = 0; i < n; i++) {
            Minecraft.getInstance().tick();
            s.tick(1);
        }
    }
}
