/*
 * Holds a Spawner Destroyer and uses it first on a spawner, then on a redstone block. At the
 * spawner's position the test expects air, no block entity and no item entities within two blocks.
 * The redstone block must stay where it was, and that use must return PASS.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Spawner Destroyer removes a spawner it is used on, dropping nothing, and leaves other blocks. */
class SpawnerDestroyerJobTest {

    @Test
    void removesSpawnersOnly() {
        try (Sandbox s = new Sandbox()) {
            BlockPos spawner = new BlockPos(3, 1, 0);
            BlockPos other = new BlockPos(0, 1, 3);
            s.level.setBlockAndUpdate(spawner, Blocks.SPAWNER.defaultBlockState());
            s.level.setBlockAndUpdate(other, Blocks.REDSTONE_BLOCK.defaultBlockState());
            s.hold(new ItemStack(ModItems.SPAWNER_DESTROYER.get()));

            s.use(spawner);
            assertTrue(s.level.getBlockState(spawner).isAir());
            // The block entity has to be gone as well, not just the block state.
            assertTrue(s.level.getBlockEntity(spawner) == null);
            assertTrue(s.level.getEntitiesOfClass(ItemEntity.class, new AABB(spawner).inflate(2)).isEmpty());

            // PASS shows the item took no action on a block that is not a spawner.
            assertEquals(InteractionResult.PASS, s.use(other));
            assertTrue(s.level.getBlockState(other).is(Blocks.REDSTONE_BLOCK));
        }
    }
}
