/*
 * Fire uses the main-hand gun in the air. Each use takes one colloid bottle from the offhand and
 * returns a glass bottle, adding one charge up to 10. Using the charged gun on a cow removes the
 * cow, puts a colloid block at its position and spends one charge. Breaking that block drops one
 * item that carries the entity type, and placing that item again restores the type id. The second
 * test checks that nothing is wrapped without charge, that the player cannot be wrapped, and that
 * nothing is wrapped when a block fills the target's spot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ColloidBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ColloidGunItem;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Colloid Gun, charged with colloid bottles, wraps a mob into a colloid block that keeps it. */
class ColloidGunJobTest {
    /**
     * The cow is spawned here, and the colloid block is expected at the same position.
     */
    private static final BlockPos COW = new BlockPos(3, 1, 0);

    @Test
    void chargesWrapsACowAndTheBrokenBlockCarriesIt() {
        try (Sandbox s = new Sandbox()) {
            s.hold(new ItemStack(ModItems.COLLOID_GUN.get()));
            s.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.COLLOID_BOTTLE.get(), 2));
            fire(s);
            fire(s);
            ItemStack gun = s.player.getMainHandItem();
            assertEquals(2, ColloidGunItem.getCharge(gun));
            assertTrue(s.player.getOffhandItem().is(Items.GLASS_BOTTLE));        // the last bottle swapped in place
            // The 2 empty bottles are counted over the whole inventory, including the one in the
            // offhand; a max count of 0 only counts them.
            assertEquals(2, s.player.getInventory().clearOrCountMatchingItems(st -> st.is(Items.GLASS_BOTTLE), 0, null));

            Mob cow = EntityType.COW.spawn(s.level, COW, MobSpawnType.COMMAND);
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            assertTrue(cow.isRemoved());
            assertTrue(s.level.getBlockState(COW).is(ModBlocks.COLLOID_BLOCK.get()));
            // Wrapping the cow took the charge from 2 down to 1.
            assertEquals(1, ColloidGunItem.getCharge(gun));

            // Set to have no loot table, it drops only what its own code drops: itself, carrying the cow.
            s.player.gameMode.destroyBlock(COW);
            // Only item entities within 1 block of the colloid block are counted, so exactly one
            // drop is expected there.
            List<ItemEntity> drops = s.level.getEntitiesOfClass(ItemEntity.class, new AABB(COW).inflate(1));
            assertEquals(1, drops.size());
            ItemStack drop = drops.get(0).getItem();
            // The hover name is the raw translation key, with the cow's entity key as its
            // argument.
            assertEquals("item.analysis_calibration_mod_1785553869.colloid_block_name(entity.minecraft.cow)",
                    drop.getHoverName().getString());

            BlockPos again = new BlockPos(0, 1, 3);
            // Bedrock is set below the new spot, and using that block places the held drop on top
            // of it.
            s.level.setBlockAndUpdate(again.below(), Blocks.BEDROCK.defaultBlockState());
            s.hold(drop);
            s.use(again.below());
            ColloidBlockEntity placed = (ColloidBlockEntity) s.level.getBlockEntity(again);
            assertEquals("minecraft:cow", placed.getColloidData().typeId());
        }
    }

    @Test
    void wrapsNothingWithoutChargeNorPlayersNorIntoABlock() {
        try (Sandbox s = new Sandbox()) {
            s.hold(new ItemStack(ModItems.COLLOID_GUN.get()));
            Mob cow = EntityType.COW.spawn(s.level, COW, MobSpawnType.COMMAND);
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);                 // charge 0
            assertFalse(cow.isRemoved());

            s.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.COLLOID_BOTTLE.get(), 12));
            // Twelve bottles and eleven uses: the first ten fill the gun and the eleventh is
            // refused.
            for (int i = 0; i < 11; i++) fire(s);
            assertEquals(10, ColloidGunItem.getCharge(s.player.getMainHandItem()));
            assertEquals(2, s.player.getOffhandItem().getCount());               // a full gun takes no bottle

            s.player.interactOn(s.player, InteractionHand.MAIN_HAND);
            assertFalse(s.player.isRemoved());
            s.level.setBlockAndUpdate(COW, Blocks.BEDROCK.defaultBlockState());  // the cow's place is taken
            s.player.interactOn(cow, InteractionHand.MAIN_HAND);
            assertFalse(cow.isRemoved());
            // Both refused wraps leave the charge at 10.
            assertEquals(10, ColloidGunItem.getCharge(s.player.getMainHandItem()));
        }
    }

    /**
     * Uses the main-hand item through the server game mode without any target.
     */
    private static void fire(Sandbox s) {
        s.player.gameMode.useItem(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }
}
