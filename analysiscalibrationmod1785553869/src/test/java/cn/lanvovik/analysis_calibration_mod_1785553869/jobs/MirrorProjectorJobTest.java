/*
 * Tests that use a Sandbox to place and enable a Mirror Projector, charge it and then use the
 * mirror selector to make mirror copies. A sneak-use picks a source block, a sneak left-click adds
 * a second corner for an area, and a plain use on a support projects the copy on top of it. The
 * tests check: energy is paid per tick, the block is lit, and the client swaps a held tool when
 * the crosshair is on a mirror. They also check that breaking a mirror drops nothing and its item
 * is taken back, that bad selections and overlapping projectors are refused with chat keys, that
 * switching off clears mirrors, and that area copies keep offsets past a mirror. openAndEnable
 * builds the shared starting state.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MirrorProjectorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The Mirror Projector keeps energy-paid copies of blocks that the mirror selector places. The
 * stand-in's vanilla data puts minecraft:swords into c:tools for the tool swap.
 */
class MirrorProjectorJobTest {
    /**
     * The projector sits at POS, the source block at SOURCE, and mirror copies appear at MIRROR,
     * on top of the bedrock SUPPORT.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos SOURCE = new BlockPos(3, 64, 3);
    private static final BlockPos SUPPORT = new BlockPos(6, 64, 6);
    private static final BlockPos MIRROR = SUPPORT.above();

    @Test
    void projectsAPaidCopyAndTakesBackWhatBreakingItHandsOut() {
        try (Sandbox s = new Sandbox()) {
            MirrorProjectorBlockEntity projector = openAndEnable(s);
            s.hold(new ItemStack(ModItems.MIRROR_SELECTOR.get()));
            s.player.setShiftKeyDown(true);
            // The sneak-use selects SOURCE as the block to copy, and the plain use on SUPPORT then
            // projects it to the block above.
            s.use(SOURCE);
            s.player.setShiftKeyDown(false);
            assertTrue(last(s).contains("mirror_selector_selected"));
            s.use(SUPPORT);

            assertEquals(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(MIRROR).getBlock());
            assertTrue(projector.isMirrorBlock(MIRROR));
            s.tick(10);
            // The projector starts with 10,000,000 and one mirror costs 1,000 per tick, so ten
            // ticks leave 9,990,000.
            assertEquals(10_000_000 - 10 * 1_000, s.energy(POS).getEnergyStored());
            assertTrue(s.level.getBlockState(POS).getValue(MirrorProjectorBlock.LIT));

            // Looking at a mirror with a tool in hand swaps the tool for a non-tool item of the inventory.
            Minecraft mc = Minecraft.getInstance();
            // This closes the projector screen left open by openAndEnable before the client-side
            // tool check.
            mc.setScreen(null);
            s.hold(new ItemStack(Items.DIAMOND_SWORD));
            s.player.getInventory().setItem(5, new ItemStack(Items.EMERALD));
            s.tick(1);
            // Setting the client's hit result makes the crosshair rest on the mirror for the next
            // client tick.
            mc.hitResult = new BlockHitResult(Vec3.atCenterOf(MIRROR), Direction.UP, MIRROR, false);
            mc.tick();
            // The sword and the emerald from inventory slot 5 have traded places.
            assertTrue(s.player.getMainHandItem().is(Items.EMERALD));
            assertTrue(s.player.getInventory().getItem(5).is(Items.DIAMOND_SWORD));
            s.hold(ItemStack.EMPTY);
            s.player.getInventory().setItem(5, ItemStack.EMPTY);

            s.player.gameMode.destroyBlock(MIRROR);
            assertTrue(s.level.getBlockState(MIRROR).isAir());
            assertFalse(projector.isMirrorBlock(MIRROR));
            // No item entity within three blocks shows that breaking a mirror drops nothing.
            assertTrue(s.level.getEntitiesOfClass(ItemEntity.class, new AABB(MIRROR).inflate(3)).isEmpty());
            // A copy that reaches the player's inventory anyway is taken back on the next ticks.
            s.player.getInventory().add(new ItemStack(Items.ANCIENT_DEBRIS));
            assertEquals(1, debris(s));
            // Two ticks are enough for a copied item that reached the inventory to be removed.
            s.tick(2);
            assertEquals(0, debris(s));
        }
    }

    @Test
    void refusesBadSelectionsAndOverlapsCopiesAnAreaAndClearsMirrorsWhenSwitchedOff() {
        try (Sandbox s = new Sandbox()) {
            MirrorProjectorBlockEntity projector = openAndEnable(s);
            BlockPos far = new BlockPos(200, 64, 0);
            // Debris at x = 200 is the target for the no_projector refusal.
            s.level.setBlockAndUpdate(far, Blocks.ANCIENT_DEBRIS.defaultBlockState());
            s.level.setBlockAndUpdate(SOURCE.east(), Blocks.BAMBOO.defaultBlockState());
            s.hold(new ItemStack(ModItems.MIRROR_SELECTOR.get()));
            // A plain use with nothing selected is refused with the empty message.
            s.use(SUPPORT);
            assertTrue(last(s).contains("mirror_selector_empty"));
            s.player.setShiftKeyDown(true);
            // Three blocks above the source is air, and selecting it is refused.
            s.use(SOURCE.above(3));
            assertTrue(last(s).contains("mirror_selector_air"));
            s.use(far);
            // Selecting the far block gets the no_projector refusal.
            assertTrue(last(s).contains("mirror_selector_no_projector"));

            // Shift right-click one corner, shift left-click the other: a two-block area.
            s.use(SOURCE);
            // A sneak left-click on SOURCE.east() marks the second corner, giving a two-block area
            // from SOURCE.
            s.player.gameMode.leftClickBlock(SOURCE.east(), Direction.UP);
            s.player.setShiftKeyDown(false);
            s.use(SUPPORT);
            assertEquals(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(MIRROR).getBlock());
            // The area keeps its layout: debris at MIRROR and bamboo one block east, on the second
            // bedrock support.
            assertEquals(Blocks.BAMBOO, s.level.getBlockState(MIRROR.east()).getBlock());
            s.player.setShiftKeyDown(true);
            // Selecting a mirror block as a source is refused with its own message.
            s.use(MIRROR);
            s.player.setShiftKeyDown(false);
            assertTrue(last(s).contains("mirror_selector_mirror_block"));

            // A second projector whose range would overlap is not placed.
            BlockPos second = new BlockPos(40, 64, 0);
            s.level.setBlockAndUpdate(second.below(), Blocks.BEDROCK.defaultBlockState());
            s.hold(new ItemStack(ModBlocks.MIRROR_PROJECTOR.get()));
            s.player.gameMode.useItemOn(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(second.below()), Direction.UP, second.below(), false));
            // The second projector at x = 40 is refused: the block stays air and the no_overlap
            // message is shown.
            assertTrue(s.level.getBlockState(second).isAir());
            assertTrue(last(s).contains("mirror_projector_no_overlap"));

            s.hold(ItemStack.EMPTY);
            s.use(POS);
            // This is the same screen click openAndEnable uses to switch the projector on; here it
            // switches it off.
            s.clickScreen(268 + 4, 48 + 4);
            assertFalse(projector.isEnabled());
            // The mirrors are cleared on the next tick, not at the click.
            s.tick(1);
            assertTrue(s.level.getBlockState(MIRROR).isAir());
            assertTrue(s.level.getBlockState(MIRROR.east()).isAir());
            assertTrue(projector.getMirrorBlockKeys().isEmpty());
        }
    }

    @Test
    void anAreaCopyKeepsEachBlockAtItsOffsetPastAMirrorInTheBox() {
        try (Sandbox s = new Sandbox()) {
            MirrorProjectorBlockEntity projector = openAndEnable(s);
            s.level.setBlockAndUpdate(SOURCE.east(), Blocks.BEDROCK.defaultBlockState());
            // Registering SOURCE.east() as a mirror puts a mirror inside the selected box.
            projector.registerMirrorBlock(SOURCE.east());                         // a mirror between the two sources
            s.level.setBlockAndUpdate(SOURCE.east(2), Blocks.BAMBOO.defaultBlockState());
            s.hold(new ItemStack(ModItems.MIRROR_SELECTOR.get()));
            s.player.setShiftKeyDown(true);
            s.use(SOURCE);
            // The box runs from SOURCE to SOURCE.east(2), three blocks long.
            s.player.gameMode.leftClickBlock(SOURCE.east(2), Direction.UP);
            s.player.setShiftKeyDown(false);
            s.use(SUPPORT);
            assertEquals(Blocks.ANCIENT_DEBRIS, s.level.getBlockState(MIRROR).getBlock());
            // The mirror in the middle is not copied, so MIRROR.east() stays air.
            assertTrue(s.level.getBlockState(MIRROR.east()).isAir());
            // Bamboo still lands at offset 2 and does not move into the skipped place.
            assertEquals(Blocks.BAMBOO, s.level.getBlockState(MIRROR.east(2)).getBlock());
        }
    }

    /**
     * The projector is placed at POS, and the source debris and two bedrock supports are set. The
     * screen is opened with an empty hand, the toggle at screen position 272, 52 switches it on,
     * and it gets 10,000,000 energy. Callers then start with no selection and the projector screen
     * still open.
     */
    private static MirrorProjectorBlockEntity openAndEnable(Sandbox s) {
        MirrorProjectorBlockEntity projector = (MirrorProjectorBlockEntity) s.place(ModBlocks.MIRROR_PROJECTOR.get(), POS);
        s.level.setBlockAndUpdate(SOURCE, Blocks.ANCIENT_DEBRIS.defaultBlockState());
        s.level.setBlockAndUpdate(SUPPORT, Blocks.BEDROCK.defaultBlockState());
        s.level.setBlockAndUpdate(SUPPORT.east(), Blocks.BEDROCK.defaultBlockState());
        // The player is set at (3, 64, 1) before using the projector and selector.
        s.player.setPos(3, 64, 1);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        assertInstanceOf(MirrorProjectorScreen.class, s.screen());
        s.clickScreen(268 + 4, 48 + 4);
        assertTrue(projector.isEnabled());
        s.energy(POS).receiveEnergy(10_000_000, false);
        return projector;
    }

    private static int debris(Sandbox s) {
        // With a max count of 0, clearOrCountMatchingItems counts the matching debris without
        // removing it.
        return s.player.getInventory().clearOrCountMatchingItems(st -> st.is(Items.ANCIENT_DEBRIS), 0, null);
    }

    private static String last(Sandbox s) {
        // This returns the text of the newest chat message; the list must not be empty.
        var shown = s.player.getShownMessages();
        return shown.get(shown.size() - 1).getString();
    }
}
