/*
 * Exercises the survey machine end to end inside a Sandbox. open places the machine and opens its
 * screen, and fillChunk builds a debris slab in chunk (0, 0). selectChunkThicknessFourAndPress
 * drags over that chunk's map cell, enters thickness 4 and presses a mode button. Tests then tick
 * the sandbox and check the world's blocks, the repositories above and below, stored energy, the
 * LIT property and the block entity's status. open has to run first, because every click goes to
 * the screen it opens and the map only arrives after its tick; send skips the screen and posts the
 * action payload directly, and count totals an item over a handler's slots.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GeologicalSurveyMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGeologicalSurveyActionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GeologicalSurveyMachineScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/**
 * The Geological Survey Machine clears (or replaces) a layer of the chunks chosen on its map,
 * putting the blocks into the container above and taking replacements from the one below.
 */
class GeologicalSurveyJobTest {
    /** In chunk (-1, -1); its map runs from x, z = -64, so map cell (4, 4) is chunk (0, 0). */
    private static final BlockPos MACHINE = new BlockPos(-8, 64, -8);
    /**
     * Screen-relative pixel inside map cell (4, 4), built as an offset plus four steps of 16 plus
     * 2: 8 + 64 + 2 = 74 across and 18 + 64 + 2 = 84 down.
     */
    private static final int CELL_4 = 8 + 4 * 16 + 2, CELL_4_Y = 18 + 4 * 16 + 2;

    /**
     * Empties the hand first so the use opens the machine's screen. The player is then moved to
     * (-8.5, 64, -6), which is still in chunk (-1, -1) and clear of chunk (0, 0), where the jobs
     * work. Tests read status and the drop flag from the returned block entity.
     */
    private static GeologicalSurveyMachineBlockEntity open(Sandbox s) {
        GeologicalSurveyMachineBlockEntity be = (GeologicalSurveyMachineBlockEntity) s.place(ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get(), MACHINE);
        s.hold(ItemStack.EMPTY);
        s.use(MACHINE);
        s.player.setPos(-8.5, 64, -6);
        assertInstanceOf(GeologicalSurveyMachineScreen.class, s.screen());
        s.tick(1); // the map (and with it the map's origin) reaches the screen
        return be;
    }

    /** Chunk (0, 0), y 61..67, filled with ancient debris, bedrock at (5, 64, 5). */
    private static void fillChunk(Sandbox s) {
        // Fills 16 x 16 x 7 = 1792 blocks with only the client-update flag, so no neighbour
        // updates run during the fill. Layers 61 and 67 bracket the five layers the job is
        // expected to clear, and the single bedrock block goes in afterwards with a full update.
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                for (int y = 61; y <= 67; y++)
                    s.level.setBlock(new BlockPos(x, y, z), Blocks.ANCIENT_DEBRIS.defaultBlockState(), Block.UPDATE_CLIENTS);
        s.level.setBlockAndUpdate(new BlockPos(5, 64, 5), Blocks.BEDROCK.defaultBlockState());
    }

    /** On the map: drags over cell (4, 4), types thickness 4 into its field, then presses the button at (x, y). */
    private static void selectChunkThicknessFourAndPress(Sandbox s, int x, int y) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) s.screen();
        // The press on the cell and the release at the same pixel make a one-cell drag.
        // clickScreen takes coordinates relative to the GUI, so the release adds getGuiLeft and
        // getGuiTop to hit the same spot.
        s.clickScreen(CELL_4, CELL_4_Y);
        screen.mouseReleased(screen.getGuiLeft() + CELL_4, screen.getGuiTop() + CELL_4_Y, 0);
        // The thickness field is clicked before typing so the '4' goes into it, and the mode
        // button is clicked last so the job starts with that thickness.
        s.clickScreen(163, 57);
        screen.charTyped('4', 0);
        screen.keyPressed(257, 0, 0);
        s.clickScreen(x, y);
    }

    /** Fills the chunk, puts a repository above the machine, and starts a break job with drops on. */
    private static GeologicalSurveyMachineBlockEntity startBreakingWithDropsIntoARepository(Sandbox s) {
        // Order matters: the chunk, the repository and the stored energy must all be in place
        // before the break button is pressed, and drops are switched on before it so the job
        // starts with them.
        GeologicalSurveyMachineBlockEntity be = open(s);
        fillChunk(s);
        s.level.setBlockAndUpdate(MACHINE.above(), ModBlocks.META_ENERGY_REPOSITORY.get().defaultBlockState());
        s.energy(MACHINE).receiveEnergy(100_000, false);
        s.clickScreen(143, 95);                         // drops on
        selectChunkThicknessFourAndPress(s, 143, 73);   // break
        return be;
    }

    @Test
    void clearsTheLayerOfTheSelectedChunkIntoTheContainerAbove() {
        try (Sandbox s = new Sandbox()) {
            GeologicalSurveyMachineBlockEntity be = startBreakingWithDropsIntoARepository(s);

            // The status is already WORKING on the press, before any tick, while LIT only shows
            // after the first tick.
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_WORKING, be.getStatus());
            s.tick(1);
            assertTrue(s.level.getBlockState(MACHINE).getValue(GeologicalSurveyMachineBlock.LIT));
            // Forty more ticks are expected to finish the whole layer of 1279 blocks.
            s.tick(40);

            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) {
                    // With thickness 4 and the machine at y 64, the cleared band is y 62 to 66,
                    // five layers. Every block there must be air except the bedrock at (5, 64, 5).
                    for (int y = 62; y <= 66; y++) {
                        boolean kept = x == 5 && y == 64 && z == 5;
                        assertEquals(kept, !s.level.getBlockState(new BlockPos(x, y, z)).isAir(), "at " + x + " " + y + " " + z);
                    }
                    // The debris left at y 61 and y 67 shows the job stops exactly at the band's
                    // edges.
                    assertSame(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(new BlockPos(x, 61, z)).getBlock());
                    assertSame(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(new BlockPos(x, 67, z)).getBlock());
                }
            assertSame(Blocks.BEDROCK, s.level.getBlockState(new BlockPos(5, 64, 5)).getBlock(), "bedrock is skipped");
            MetaEnergyRepositoryBlockEntity chest = (MetaEnergyRepositoryBlockEntity) s.level.getBlockEntity(MACHINE.above());
            // Five layers of 256 blocks minus the skipped bedrock gives 16 * 16 * 5 - 1 = 1279
            // debris items in the repository.
            assertEquals(16 * 16 * 5 - 1, count(chest.getSlots(), Items.ANCIENT_DEBRIS));
            // Each broken block costs 5 energy and the bedrock costs none, so 100000 - 1279 * 5 =
            // 93605 is left.
            assertEquals(100_000 - (16 * 16 * 5 - 1) * 5, s.energy(MACHINE).getEnergyStored());
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_COMPLETE, be.getStatus());
            assertFalse(s.level.getBlockState(MACHINE).getValue(GeologicalSurveyMachineBlock.LIT));
        }
    }

    @Test
    void goesOnWithTheJobAndKeepsDropsOnAfterAReload() {
        try (Sandbox s = new Sandbox()) {
            GeologicalSurveyMachineBlockEntity be = startBreakingWithDropsIntoARepository(s);
            s.tick(1);

            // Simulates a reload one tick into the job. A fresh block entity is loaded from the
            // old one's saved data and swapped into the level, so the forty ticks that follow run
            // only on the loaded copy.
            GeologicalSurveyMachineBlockEntity loaded = new GeologicalSurveyMachineBlockEntity(MACHINE, s.level.getBlockState(MACHINE));
            loaded.loadWithComponents(be.saveWithoutMetadata(s.level.registryAccess()), s.level.registryAccess());
            s.level.setBlockEntity(loaded);
            s.tick(40);

            // The loaded copy keeps drops on and keeps its progress. The repository still ends
            // with all 1279 items, counting those broken before the save.
            assertTrue(loaded.isDropEnabled());
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_COMPLETE, loaded.getStatus());
            MetaEnergyRepositoryBlockEntity chest = (MetaEnergyRepositoryBlockEntity) s.level.getBlockEntity(MACHINE.above());
            assertEquals(16 * 16 * 5 - 1, count(chest.getSlots(), Items.ANCIENT_DEBRIS));
        }
    }

    @Test
    void replacesFromTheContainerBelowAndPausesWhenMaterialOrRoomRunsOut() {
        try (Sandbox s = new Sandbox()) {
            GeologicalSurveyMachineBlockEntity be = open(s);
            fillChunk(s);
            s.energy(MACHINE).receiveEnergy(100_000, false);

            // Posts two rectangles straight to the server that the job must refuse; the status
            // staying IDLE shows that neither started a job.
            send(1, 0, 15, 15);   // not chunk-aligned
            send(0, 0, 16 * 9 - 1, 15);  // nine chunks wide
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_IDLE, be.getStatus());

            s.clickScreen(143, 95);                        // drops on, but no container above
            selectChunkThicknessFourAndPress(s, 143, 73);  // break
            // With drops on and no container above, the first tick pauses with PAUSED_FULL before
            // breaking anything, so (0, 62, 0) is still debris.
            s.tick(1);
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_PAUSED_FULL, be.getStatus());
            assertSame(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(new BlockPos(0, 62, 0)).getBlock());
        }
        try (Sandbox s = new Sandbox()) {
            GeologicalSurveyMachineBlockEntity be = open(s);
            fillChunk(s);
            // In replace mode the container above receives the broken blocks even though drops
            // were not switched on here, and the container below supplies ten cactus.
            s.level.setBlockAndUpdate(MACHINE.above(), ModBlocks.META_ENERGY_REPOSITORY.get().defaultBlockState());
            s.level.setBlockAndUpdate(MACHINE.below(), ModBlocks.META_ENERGY_REPOSITORY.get().defaultBlockState());
            MetaEnergyRepositoryBlockEntity below = (MetaEnergyRepositoryBlockEntity) s.level.getBlockEntity(MACHINE.below());
            below.getSlots().insertItem(0, new ItemStack(Items.CACTUS, 10), false);
            s.energy(MACHINE).receiveEnergy(100_000, false);

            selectChunkThicknessFourAndPress(s, 143, 117); // replace
            s.tick(3);

            // Three ticks use up all ten cactus: ten debris go up, the first position (0, 62, 0)
            // now holds cactus, and 10 * 5 = 50 energy is spent. The empty supply then pauses the
            // job with PAUSED_MATERIAL.
            assertEquals(GeologicalSurveyMachineBlockEntity.STATUS_PAUSED_MATERIAL, be.getStatus());
            assertEquals(0, count(below.getSlots(), Items.CACTUS));
            MetaEnergyRepositoryBlockEntity above = (MetaEnergyRepositoryBlockEntity) s.level.getBlockEntity(MACHINE.above());
            assertEquals(10, count(above.getSlots(), Items.ANCIENT_DEBRIS));
            assertSame(Blocks.CACTUS, s.level.getBlockState(new BlockPos(0, 62, 0)).getBlock());
            assertEquals(100_000 - 10 * 5, s.energy(MACHINE).getEnergyStored());
        }
    }

    /**
     * Sends the action payload directly, skipping the screen's map, so any rectangle can be tried;
     * only the bounds vary between calls.
     */
    private static void send(int minX, int minZ, int maxX, int maxZ) {
        PacketDistributor.sendToServer(new ServerboundGeologicalSurveyActionPayload(2, 0, 0, minX, minZ, maxX, maxZ, 64, 4));
    }

    /**
     * Adds up the counts of every slot holding the item, so stacks spread over several slots are
     * summed, and a handler without the item gives 0.
     */
    private static int count(IItemHandler handler, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < handler.getSlots(); i++) {
            if (handler.getStackInSlot(i).is(item)) n += handler.getStackInSlot(i).getCount();
        }
        return n;
    }
}
