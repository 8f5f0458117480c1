/*
 * Places Rift Anchors at y 64, switches them on through their screen, powers them and ticks. It
 * then checks the DimensionRiftEntity one block above the anchor, the item entities dropped into
 * it and the energy drawn. The drop helper spawns items at the centre of the block above POS, and
 * the dropped helper sums item counts within two blocks of that spot. The second test shows that
 * only one rift exists at a time. The rift belongs to the anchor switched on first and passes to
 * the other anchor once the first is switched off.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.DimensionRiftEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.RiftAnchorScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * A powered, switched-on Rift Anchor holds a protected Dimension Rift above it; the rift
 * absorbs dropped ingredients and throws out its products.
 */
class RiftAnchorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final BlockPos OTHER = new BlockPos(4, 64, 0);

    private static void switchOn(Sandbox s, BlockPos anchor) {
        // An empty hand makes the use open the anchor's screen, as the next assertion requires.
        s.hold(ItemStack.EMPTY);
        s.use(anchor);
        assertInstanceOf(RiftAnchorScreen.class, s.screen());
        // The click at (30, 30) toggles the anchor, so a second call switches it off again.
        s.clickScreen(30, 30);
    }

    private static void drop(Sandbox s, ItemLike item, int count) {
        // (0.5, 65.5, 0.5) is the centre of the block above POS, where the rift sits.
        s.level.addFreshEntity(new ItemEntity(s.level, 0.5, 65.5, 0.5, new ItemStack(item, count)));
    }

    private static int dropped(Sandbox s, Item item) {
        // Searches a box grown by 2 on every side around the block above POS and adds up the stack
        // counts of the matching items.
        return s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS.above()).inflate(2), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void theRiftFusesDroppedIngredientsAndDestroysOtherItems() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.RIFT_ANCHOR.get(), POS);
            s.player.setPos(2.5, 64, 2.5);
            switchOn(s, POS);
            s.energy(POS).receiveEnergy(1_000_000, false);
            // One tick after the energy arrives, the rift exists above the anchor and is marked
            // protected.
            s.tick(1);
            DimensionRiftEntity rift = DimensionRiftEntity.find(s.level);
            assertTrue(rift.isProtectedRift());
            assertEquals(POS.above(), rift.blockPosition());

            drop(s, Items.NETHERITE_INGOT, 8);
            drop(s, Items.NETHER_STAR, 1);
            drop(s, Items.DIAMOND, 3);
            // Eight netherite ingots and one nether star give one rift metal ingot. The three
            // diamonds leave nothing behind.
            s.tick(5);
            assertEquals(1, dropped(s, ModItems.RIFT_METAL_INGOT.get()));
            assertEquals(0, dropped(s, Items.DIAMOND), "any other dropped item is destroyed");
            assertEquals(0, dropped(s, Items.NETHERITE_INGOT));

            drop(s, Items.ECHO_SHARD, 12);
            drop(s, Items.NETHER_STAR, 8);
            drop(s, Items.DRAGON_EGG, 1);
            drop(s, Items.AMETHYST_SHARD, 4);
            drop(s, ModItems.ENERGY_CRYSTAL_SHARD.get(), 4);
            s.tick(5);
            // The second batch yields one Beyond Cause and Effect and two Void Energy Crystals.
            assertEquals(1, dropped(s, ModItems.BEYOND_CAUSE_AND_EFFECT.get()));
            assertEquals(2, dropped(s, ModItems.VOID_ENERGY_CRYSTAL.get()));
            s.tick(10);
            assertEquals(1, dropped(s, ModItems.RIFT_METAL_INGOT.get()), "its own products are not absorbed");
            // The test ticked 1 + 5 + 5 + 10 = 21 times after powering, at 1,000 FE each, which
            // leaves 979,000 FE.
            assertEquals(1_000_000 - 21 * 1_000, s.energy(POS).getEnergyStored(), "1,000 FE a tick while open");
        }
    }

    @Test
    void oneRiftAtATimeAndSwitchingOffRemovesIt() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.RIFT_ANCHOR.get(), POS);
            s.place(ModBlocks.RIFT_ANCHOR.get(), OTHER);
            s.player.setPos(2.5, 64, 2.5);
            s.energy(POS).receiveEnergy(1_000_000, false);
            s.energy(OTHER).receiveEnergy(1_000_000, false);
            switchOn(s, POS);
            s.tick(1);
            switchOn(s, OTHER);
            s.tick(5);
            // OTHER is 4 blocks from POS, so this box counts a rift made by either anchor.
            assertEquals(1, s.level.getEntitiesOfClass(DimensionRiftEntity.class, new AABB(POS).inflate(16)).size());
            assertEquals(POS, DimensionRiftEntity.find(s.level).getAnchorPos(), "the protected rift is not replaced");

            switchOn(s, POS); // the switch toggles: off
            s.tick(2);
            // Two ticks later the one remaining rift belongs to OTHER, which stayed switched on.
            assertEquals(OTHER, DimensionRiftEntity.find(s.level).getAnchorPos());
            assertEquals(1, s.level.getEntitiesOfClass(DimensionRiftEntity.class, new AABB(POS).inflate(16)).size());
        }
    }
}
