/*
 * Drives the Genesis Carver through its screen. open places and opens it, and choose picks a
 * category tab, searches, takes the first row, confirms and ticks once so the server applies the
 * choice. With a mob chosen and energy stored, the carver spawns on a 100-tick cycle close to
 * itself; pigs lists the pigs within four blocks of POS. The last test stacks a carver on a
 * Virtual Life Simulator, reusing the helpers of VirtualLifeSimulatorJobTest, and reads the
 * simulator's output instead of looking for spawned mobs.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GenesisCarverBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.VirtualLifeSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGenesisCarverSelectionPayload;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Genesis Carver spawns the mobs chosen on its screen, or feeds a simulator below it. */
class GenesisCarverJobTest {
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void spawnsTwoPigsEveryHundredTicks() {
        try (Sandbox s = new Sandbox()) {
            GenesisCarverBlockEntity carver = open(s, POS);
            choose(s, 0, "pig");
            assertEquals(List.of("minecraft:pig"), carver.getEntityIds());
            // 10,000 FE pays for one cycle only: two pigs later, the store is empty.
            s.energy(POS).receiveEnergy(10_000, false);
            s.clickScreen(263 + 2, 210 + 2);                  // on

            // Nothing spawns through tick 99; the 100th tick makes the two pigs.
            s.tick(99);
            assertEquals(0, pigs(s).size());
            s.tick(1);
            List<Mob> pigs = pigs(s);
            assertEquals(2, pigs.size());
            for (Mob pig : pigs) {
                // y = 2.0 is the top face of the block at y = 1.
                assertEquals(2.0, pig.getY());
                // Each pig stands within 2 blocks of the block centre, x = z = 0.5.
                assertTrue(Math.abs(pig.getX() - 0.5) <= 2 && Math.abs(pig.getZ() - 0.5) <= 2);
            }
            assertEquals(0, s.energy(POS).getEnergyStored());
            s.tick(100);                                      // no energy left: no more
            assertEquals(2, pigs(s).size());
        }
    }

    @Test
    void keepsFourValidEntriesAndSpawnsNothingWithACropChosen() {
        try (Sandbox s = new Sandbox()) {
            GenesisCarverBlockEntity carver = open(s, POS);
            // Six choices including a repeated pig and a fifth mob; the assertion below shows the
            // repeat dropped and the list stopping at four.
            for (String mob : new String[] {"pig", "pig", "cow", "sheep", "chicken", "zombie"}) choose(s, 0, mob);
            // An unknown id sent directly is not added to the list.
            PacketDistributor.sendToServer(new ServerboundGenesisCarverSelectionPayload(0, "minecraft:nothing", true));
            assertEquals(List.of("minecraft:pig", "minecraft:cow", "minecraft:sheep", "minecraft:chicken"),
                    carver.getEntityIds());

            // Category 1 is the tab holding wheat; with it chosen, the carver spawns nothing and
            // keeps all 10,000 FE.
            choose(s, 1, "wheat");
            s.energy(POS).receiveEnergy(10_000, false);
            s.clickScreen(263 + 2, 210 + 2);
            s.tick(100);
            assertEquals(0, s.level.getEntitiesOfClass(Mob.class, new AABB(POS).inflate(4)).size());
            assertEquals(10_000, s.energy(POS).getEnergyStored());
        }
    }

    /** The Virtual Life Simulator's second mode: a carver on top of the simulator chooses what it makes, with no spawning. */
    @Test
    void aCarverOnASimulatorMakesOneWheatATickWithoutWeaponOrFluid() {
        try (Sandbox s = new Sandbox()) {
            VirtualLifeSimulatorBlockEntity simulator = VirtualLifeSimulatorJobTest.place(s);
            open(s, POS.above());
            choose(s, 1, "wheat");
            VirtualLifeSimulatorJobTest.open(s);
            // 100,000 FE over 10 ticks yields 10 wheat and leaves nothing, which is 10,000 FE per
            // wheat.
            s.energy(POS).receiveEnergy(100_000, false);
            s.clickScreen(26 + 2, 18 + 2);                    // simulator on
            s.tick(10);
            ItemStack out = simulator.getOutputHandler().getStackInSlot(0);
            assertTrue(out.is(Items.WHEAT));
            assertEquals(10, out.getCount());
            assertEquals(0, s.energy(POS).getEnergyStored());
        }
    }

    private static GenesisCarverBlockEntity open(Sandbox s, BlockPos pos) {
        s.player.setShiftKeyDown(true);                       // places it even on top of a machine
        GenesisCarverBlockEntity carver = (GenesisCarverBlockEntity) s.place(ModBlocks.GENESIS_CARVER.get(), pos);
        s.player.setShiftKeyDown(false);
        s.hold(ItemStack.EMPTY);
        s.use(pos);
        return carver;
    }

    /** On the carver's screen: picks the category tab, searches, takes the first row and presses OK. */
    private static void choose(Sandbox s, int category, String query) {
        // Tab x positions by index: 0 → 30, 1 → 76, 2 → 122.
        s.clickScreen(new int[] {28, 74, 120}[category] + 2, 10 + 2);
        s.clickScreen(28 + 2, 26 + 2);
        s.screen().render(new GuiGraphics(), 0, 0, 0);       // a frame focuses the search field
        // Twenty presses clear an earlier query from the field before the new one is typed.
        for (int i = 0; i < 20; i++) s.screen().keyPressed(259, 0, 0);   // clear it
        for (char c : query.toCharArray()) s.screen().charTyped(c, 0);
        s.clickScreen(28 + 2, 42 + 2);
        s.clickScreen(198 + 2, 56 + 2);
        // The tick lets the choice reach the carver before getEntityIds is read.
        s.tick(1);
    }

    private static List<Mob> pigs(Sandbox s) {
        return s.level.getEntitiesOfClass(Mob.class, new AABB(POS).inflate(4), m -> m.getType() == EntityType.PIG);
    }
}
