/*
 * Runs the Universal Budding Crystal for 500 ticks and checks each neighbour: air faces grow
 * amethyst clusters facing outward, a water face grows a waterlogged one, and a face holding a
 * cluster or the bedrock below is left alone. It then uses Beyond Cause & Effect on the crystal,
 * which takes one item and switches it to energy-only, and refuses a second use. After three
 * clusters are cleared, the next growth gives energy crystal clusters. Breaking one fifty times
 * shows each break drops a single stack of 2, 3 or 4 shards and never the cluster itself.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * The Universal Budding Crystal grows a cluster on each free face every 500 ticks; after
 * Beyond Cause & Effect it grows only energy crystal clusters, which break into 2 to 4 shards.
 */
class UniversalBuddingCrystalJobTest {
    /**
     * The block under this position is bedrock, so the bottom face has no room to grow.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @Test
    void growsClustersOnFreeFacesThenOnlyEnergyClustersAfterBeyondCauseAndEffect() {
        try (Sandbox s = new Sandbox()) {
            s.place(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get(), POS);
            // Water on the east face makes the cluster grown there waterlogged.
            s.level.setBlockAndUpdate(POS.east(), Blocks.WATER.defaultBlockState());
            BlockState existing = ModBlocks.ENERGY_CRYSTAL_CLUSTER.get().defaultBlockState();
            s.level.setBlockAndUpdate(POS.west(), existing);

            // Nothing grows after 499 ticks; the 500th tick grows on every free face at once.
            s.tick(499);
            assertTrue(s.level.getBlockState(POS.above()).isAir());
            s.tick(1);
            for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.EAST}) {
                BlockState grown = s.level.getBlockState(POS.relative(d));
                assertSame(Blocks.AMETHYST_CLUSTER, grown.getBlock(), "grown on " + d);
                // Each cluster faces away from the crystal, toward the side it grew on.
                assertEquals(d, grown.getValue(BlockStateProperties.FACING));
                assertEquals(d == Direction.EAST, grown.getValue(BlockStateProperties.WATERLOGGED), "a water face grows a waterlogged cluster");
            }
            assertSame(existing, s.level.getBlockState(POS.west()), "a face holding a cluster is skipped");
            assertSame(Blocks.BEDROCK, s.level.getBlockState(POS.below()).getBlock());

            // Holding two shows that the use consumes exactly one.
            s.hold(new ItemStack(ModItems.BEYOND_CAUSE_AND_EFFECT.get(), 2));
            s.use(POS);
            assertEquals(1, s.player.getMainHandItem().getCount());
            assertEquals("message.analysis_calibration_mod_1785553869.beyond_cause_energy_only",
                    ((TranslatableContents) s.player.getShownMessages().get(0).getContents()).getKey());
            // Once energy-only, the crystal returns PASS and leaves the held item untouched.
            assertEquals(InteractionResult.PASS, s.use(POS), "an energy-only crystal takes no second item");
            assertEquals(1, s.player.getMainHandItem().getCount());

            for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.SOUTH}) {
                s.level.removeBlock(POS.relative(d), false);
            }
            // A full 500-tick cycle from the last growth; only the three faces cleared above are
            // free.
            s.tick(500);
            for (Direction d : new Direction[] {Direction.UP, Direction.NORTH, Direction.SOUTH}) {
                assertSame(ModBlocks.ENERGY_CRYSTAL_CLUSTER.get(), s.level.getBlockState(POS.relative(d)).getBlock());
            }
            // The old amethyst cluster on the east face is kept, not converted.
            assertSame(Blocks.AMETHYST_CLUSTER, s.level.getBlockState(POS.east()).getBlock());

            // Broken (the grown one, then a cluster set again each time), it drops shards, never itself.
            Set<Integer> counts = new HashSet<>();
            for (int i = 0; i < 50; i++) {
                // The first pass breaks the grown cluster; each later pass places a fresh one.
                if (i > 0) s.level.setBlockAndUpdate(POS.above(), ModBlocks.ENERGY_CRYSTAL_CLUSTER.get().defaultBlockState());
                s.player.gameMode.destroyBlock(POS.above());
                // A one-block margin around the broken position gathers its drop.
                List<ItemEntity> drops = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS.above()).inflate(1));
                assertEquals(1, drops.size());
                assertTrue(drops.get(0).getItem().is(ModItems.ENERGY_CRYSTAL_SHARD.get()));
                counts.add(drops.get(0).getItem().getCount());
                // Discarding the drop keeps the next pass from counting it again.
                drops.get(0).discard();
            }
            // Over fifty breaks each of 2, 3 and 4 shards turned up, and no other count.
            assertEquals(Set.of(2, 3, 4), counts);
        }
    }
}
