package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.FortuneDiceEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * The Fortune Dice's blessings (a DICE_BLESSING effect whose amplifier is the type, as a roll
 * applies it) and its no-drop curse, each spent on the next event of its kind.
 */
class FortuneDiceBlessingJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /** Breaks a block of ancient debris at POS and counts the items it drops, then clears them away. */
    private static int breakDebris(Sandbox s) {
        s.level.setBlockAndUpdate(POS, Blocks.ANCIENT_DEBRIS.defaultBlockState());
        s.player.gameMode.destroyBlock(POS);
        return countAndClear(s, Items.ANCIENT_DEBRIS);
    }

    private static int countAndClear(Sandbox s, Item item) {
        int count = 0;
        for (ItemEntity drop : s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(4))) {
            if (drop.getItem().is(item)) {
                count += drop.getItem().getCount();
            }
            drop.discard();
        }
        return count;
    }

    @Test
    void miningBlessingDoublesTheNextBlockDropOnce() {
        try (Sandbox s = new Sandbox()) {
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_MINING);
            assertEquals(2, breakDebris(s));
            assertFalse(s.player.hasEffect(ModMobEffects.DICE_BLESSING));
            assertEquals(1, breakDebris(s));
        }
    }

    /** With 5 levels, enchants a sword at the table with option 2 (3 levels and 3 lapis) and returns the levels left. */
    private static int enchantAtTable(Sandbox s) {
        BlockPos table = new BlockPos(0, 0, 2);
        s.player.experienceLevel = 5;
        s.tick(1);
        s.level.setBlockAndUpdate(table, Blocks.ENCHANTING_TABLE.defaultBlockState());
        s.hold(ItemStack.EMPTY);
        s.use(table);
        s.putIn(new ItemStack(Items.DIAMOND_SWORD), 0);
        s.putIn(new ItemStack(Items.LAPIS_LAZULI, 3), 1);
        assertTrue(s.player.containerMenu.clickMenuButton(s.player, 2));
        return s.player.experienceLevel;
    }

    @Test
    void enchantingBlessingGivesBackTheLevelsOfTheNextEnchantOnly() {
        try (Sandbox s = new Sandbox()) {
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_ENCHANT);
            assertEquals(5, enchantAtTable(s));
            assertFalse(s.player.hasEffect(ModMobEffects.DICE_BLESSING));
            assertEquals(2, enchantAtTable(s));
        }
    }

    @Test
    void noDropCurseEmptiesOnlyTheNextBlockDrop() {
        try (Sandbox s = new Sandbox()) {
            FortuneDiceEffects.applyNegative(s.player, FortuneDiceEffects.NEG_NO_DROP);
            assertEquals(0, breakDebris(s));
            assertEquals(1, breakDebris(s));
        }
    }

    @Test
    void eachBlessingWaitsForItsOwnEvent() {
        try (Sandbox s = new Sandbox()) {
            // Immunity: a block break leaves it in place; the next hit is taken to 0, the one after lands.
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_DAMAGE);
            assertEquals(1, breakDebris(s));
            s.player.hurt(s.level.damageSources().generic(), 5);
            assertEquals(20, s.player.getHealth(), 1e-4);
            s.player.hurt(s.level.damageSources().generic(), 5);
            assertEquals(15, s.player.getHealth(), 1e-4);

            // Kill: the victim's drops come twice and the killer is healed by the killing blow (capped at max health).
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_KILL);
            Mob zombie = EntityType.ZOMBIE.spawn(s.level, POS, MobSpawnType.COMMAND);
            zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.EMERALD));
            zombie.hurt(s.level.damageSources().playerAttack(s.player), 100);
            assertEquals(2, countAndClear(s, Items.EMERALD));
            assertEquals(20, s.player.getHealth(), 1e-4);

            // Meal: finishing a food fills the hunger bar.
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_EAT);
            s.player.getFoodData().setFoodLevel(4);
            s.hold(new ItemStack(Items.BEEF));
            s.player.gameMode.useItem(s.player, s.level, s.player.getMainHandItem(), InteractionHand.MAIN_HAND);
            s.tick(40);
            assertEquals(20, s.player.getFoodData().getFoodLevel());

            // Potion: the next effect added brings one random positive effect along.
            FortuneDiceEffects.applyPositive(s.player, FortuneDiceEffects.POS_POTION);
            s.player.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
            s.tick(1); // the extra effect is added by a server task
            assertEquals(2, s.player.getActiveEffects().size());
            assertFalse(s.player.hasEffect(ModMobEffects.DICE_BLESSING));
        }
    }
}
