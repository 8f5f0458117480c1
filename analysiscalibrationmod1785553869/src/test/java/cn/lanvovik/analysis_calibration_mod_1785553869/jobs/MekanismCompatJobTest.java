package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.mekanism.MekanismCompat;
import java.util.List;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.common.capabilities.Capabilities;
import mekanism.standin.ChemicalTanks;
import mekanism.standin.EnergyContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import org.junit.jupiter.api.Test;

/**
 * With Mekanism present, the Energy Divider feeds a Mekanism machine (joules, 2.5 J per FE),
 * and the gas helpers the Myriad Simulator uses read, drain and fill a machine's chemical tanks.
 * The "machine" is a block with a block entity to which the test lends Mekanism's capability, as
 * Mekanism itself would register it for its own blocks.
 */
class MekanismCompatJobTest {
    private static final BlockPos DIVIDER = new BlockPos(0, 64, 0);
    private static final BlockPos MACHINE = new BlockPos(3, 64, 3);
    static final Chemical HYDROGEN = new Chemical(ResourceLocation.fromNamespaceAndPath("mekanism", "hydrogen"), 0xFFFFFF);

    /** A Mekanism machine at {@code at}, in this sandbox's level only. */
    static <T> void machine(Sandbox s, BlockPos at, BlockCapability<T, Direction> capability, T handler) {
        s.level.setBlockAndUpdate(at, Blocks.SPAWNER.defaultBlockState());
        new RegisterCapabilitiesEvent().registerBlock(capability,
                (level, pos, state, be, side) -> level == s.level && pos.equals(at) ? handler : null, Blocks.SPAWNER);
    }

    @Test
    void energyDividerChargesAMekanismMachineInJoules() {
        ModList.get().setLoaded("mekanism", true);
        try (Sandbox s = new Sandbox()) {
            EnergyContainer machine = new EnergyContainer(1_000, 0);
            machine(s, MACHINE, Capabilities.STRICT_ENERGY.block(), machine);
            s.place(ModBlocks.ENERGY_DIVIDER.get(), DIVIDER);
            s.energy(DIVIDER).receiveEnergy(1_000, false);

            s.tick(1);

            assertEquals(1_000, machine.getEnergy(0)); // full: 400 FE as 1000 J
            assertEquals(600, s.energy(DIVIDER).getEnergyStored());
        } finally {
            ModList.get().setLoaded("mekanism", false);
        }
    }

    @Test
    void feGoesInAsNoMoreJoulesThanItIsWorth() {
        ModList.get().setLoaded("mekanism", true);
        try (Sandbox s = new Sandbox()) {
            EnergyContainer machine = new EnergyContainer(1_000, 0);
            machine(s, MACHINE, Capabilities.STRICT_ENERGY.block(), machine);
            assertEquals(3, MekanismCompat.findStrictEnergy(s.level, MACHINE).receiveEnergy(3, false));
            assertTrue(machine.getEnergy(0) <= 7.5, "3 FE is 7.5 J: " + machine.getEnergy(0));
        } finally {
            ModList.get().setLoaded("mekanism", false);
        }
    }

    @Test
    void gasHelpersReadDrainAndFillTheMachinesTanks() {
        try (Sandbox s = new Sandbox()) {
            ChemicalTanks tanks = new ChemicalTanks(2, 1_000);
            tanks.setChemicalInTank(0, new ChemicalStack(Holder.direct(HYDROGEN), 600));
            machine(s, MACHINE, Capabilities.CHEMICAL.block(), tanks);
            List<BlockPos> sources = List.of(MACHINE);
            List<Direction> sides = List.of(Direction.UP);
            String key = HYDROGEN.getTranslationKey();

            // Without Mekanism every helper answers neutrally.
            assertTrue(MekanismCompat.readGases(s.level, MACHINE, Direction.UP).isEmpty());
            assertEquals(500, MekanismCompat.insertGas(s.level, MACHINE, Direction.UP, key, 500, 0));

            ModList.get().setLoaded("mekanism", true);
            assertEquals(600, MekanismCompat.readGases(s.level, MACHINE, Direction.UP).get(0).amount());
            assertEquals(100, MekanismCompat.canInsertGasAcrossSources(s.level, sources, sides, key, 1_500)); // 400 + 1000 free
            assertEquals(600, MekanismCompat.drainGas(s.level, MACHINE, Direction.UP, key, 1_000, true));
            // Offered to a tank holding hydrogen, the machine's handler puts what that tank cannot take into the empty one.
            assertEquals(0, MekanismCompat.insertGas(s.level, MACHINE, Direction.UP, key, 1_000, 0));
            assertEquals(200, MekanismCompat.insertGasAcrossSources(s.level, sources, sides, key, 600, 0));
            assertEquals(2_000, MekanismCompat.drainGas(s.level, MACHINE, Direction.UP, key, 5_000, false));
            // With no tank holding the gas any more, nothing tells which chemical the key names: nothing goes in.
            assertEquals(1_000, MekanismCompat.insertGas(s.level, MACHINE, Direction.UP, key, 1_000, 0));
            assertEquals(1_000, MekanismCompat.canInsertGasAcrossSources(s.level, sources, sides, key, 1_000));
        } finally {
            ModList.get().setLoaded("mekanism", false);
        }
    }
}
