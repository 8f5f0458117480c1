/*
 * Tests that drive one Meta Energy Repository through a Sandbox world: placing it, opening its
 * screen, paging on the server, filling slots by shift-click and through the block's item
 * capability, searching, then breaking and placing it again. The first test is one continuous
 * story, so later checks depend on the slots filled earlier (120, 121 and 125) and on the page the
 * server last accepted. The second test sends page payloads directly to show which page indexes
 * the server accepts.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMetaEnergyRepositoryPagePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MetaEnergyRepositoryScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The Meta Energy Repository, 100 pages of 60 slots far above a stack's size. */
class MetaEnergyRepositoryJobTest {
    /**
     * Both tests place the repository here; the break-and-replace step places it back by using the
     * block below, which puts it at this position again.
     */
    private static final BlockPos POS = new BlockPos(0, 1, 0);

    @Test
    void storesOnTheShownPageIndexesItAndKeepsItWhenBroken() {
        try (Sandbox s = new Sandbox()) {
            MetaEnergyRepositoryBlockEntity repo =
                    (MetaEnergyRepositoryBlockEntity) s.place(ModBlocks.META_ENERGY_REPOSITORY.get(), POS);
            // 100 pages times 60 slots gives 6000 slots in the handler.
            assertEquals(6000, repo.getSlots().getSlots());
            // With an empty hand the use opens the repository's screen, which the next assertion
            // checks.
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            MetaEnergyRepositoryScreen screen = assertInstanceOf(MetaEnergyRepositoryScreen.class, s.screen());
            // The GUI is 200 wide and 236 tall and centred, so every click below is an offset from
            // this top-left corner.
            int left = (screen.width - 200) / 2, top = (screen.height - 236) / 2;

            // Two clicks on ">" turn the server's page to page 3 (index 2); shift-clicks fill its first slot.
            screen.mouseClicked(left + 180, top + 131, 0);
            screen.mouseClicked(left + 180, top + 131, 0);
            // Page index 2 covers slots 120 to 179. The two 64-diamond stacks land in slots 120
            // and 121, as the check after replacing confirms.
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 64));
            s.shiftClickIn(new ItemStack(Items.DIAMOND, 64));
            assertEquals(64, repo.getSlots().getStackInSlot(121).getCount());
            // Slot 0 stays empty, which shows that insertion follows the server's current page and
            // not the first page.
            assertTrue(repo.getSlots().getStackInSlot(0).isEmpty());
            // Through its item capability (a pipe's way in) one slot takes far more than a stack.
            IItemHandler pipe = s.level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null);
            // With simulate false an empty remainder means all 1000 coal went into slot 125, so
            // that slot holds 1000 of a 64-stack item.
            assertTrue(pipe.insertItem(125, new ItemStack(Items.COAL, 1000), false).isEmpty());
            // The capability reports the block entity's own SLOT_LIMIT rather than the stack size.
            assertEquals(MetaEnergyRepositoryBlockEntity.SLOT_LIMIT, pipe.getSlotLimit(125));

            // Reopened, the index lands after a tick; searching "coal" (slot 125: page 3, place 5) jumps there.
            Minecraft.getInstance().player.closeContainer();
            s.use(POS);
            s.tick(1);
            screen = (MetaEnergyRepositoryScreen) s.screen();
            // The click focuses the search box, so the typed characters go into it.
            screen.mouseClicked(left + 75, top + 133, 0);
            for (char c : "coal".toCharArray()) screen.charTyped(c, 0);
            // The tick lets the search result arrive before the page label is drawn.
            s.tick(1);
            GuiGraphics g = new GuiGraphics();
            screen.render(g, 0, 0, 0);
            // GuiGraphics records the strings it draws; on failure the message lists them all.
            assertTrue(g.strings().contains("3 / 100"), g.strings().toString());
            // Menu slot 5 of the shown page 3 is repository slot 2 * 60 + 5 = 125.
            assertEquals(1000, screen.getMenu().slots.get(5).getItem().getCount());

            // Broken, it drops itself with the storage; placed again, the storage comes back.
            Minecraft.getInstance().player.closeContainer();
            // The screen is closed first, then the player breaks the block through the server game
            // mode.
            s.player.gameMode.destroyBlock(POS);
            // Only the repository's own drop is expected within one block of POS.
            ItemEntity drop = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(1)).get(0);
            assertTrue(drop.getItem().is(ModItems.META_ENERGY_REPOSITORY.get()));
            // The storage travels on the dropped item as this data component.
            assertTrue(drop.getItem().has(ModDataComponents.META_ENERGY_REPO_DATA.get()));
            s.hold(drop.getItem());
            // Using the held item on the block below places it on that block's top face, which is
            // POS.
            s.use(POS.below());
            repo = (MetaEnergyRepositoryBlockEntity) s.level.getBlockEntity(POS);
            // Both the capability insert (slot 125) and the shift-click insert (slot 120) survive
            // the break and replace.
            assertEquals(1000, repo.getSlots().getStackInSlot(125).getCount());
            assertEquals(64, repo.getSlots().getStackInSlot(120).getCount());
        }
    }

    @Test
    void serverIgnoresPagesOutsideTheHundred() {
        try (Sandbox s = new Sandbox()) {
            MetaEnergyRepositoryBlockEntity repo =
                    (MetaEnergyRepositoryBlockEntity) s.place(ModBlocks.META_ENERGY_REPOSITORY.get(), POS);
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            // Page 99 is the last valid index (pages 0 to 99); 100 and -1 come after it and must
            // leave the server on page 99.
            for (int page : new int[] {99, 100, -1}) {
                PacketDistributor.sendToServer(new ServerboundMetaEnergyRepositoryPagePayload(page));
            }
            s.shiftClickIn(new ItemStack(Items.COAL, 3));
            // 99 * 60 = 5940 is the first slot of page 100, so the coal shows the out-of-range
            // pages were ignored.
            assertEquals(3, repo.getSlots().getStackInSlot(99 * 60).getCount());
        }
    }
}
