/*
 * Carries out the two outcomes of a dice roll. A positive result is stored as the amplifier of a
 * DICE_BLESSING effect lasting BLESSING_DURATION_TICKS; blessingType reads that amplifier and
 * consumeBlessing removes the effect when the type matches. A negative result is applied at once
 * by applyNegative, which dispatches on a NEG_ constant. rollPositive picks the side, and
 * randomPositiveType or randomNegativeType picks the type, all from the player's own random
 * source. The name methods turn a side and type into display text.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class FortuneDiceEffects {

    /**
     * A percent out of 100: rollPositive draws 0 to 99, so the 70 values 0 to 69 give a positive
     * roll.
     */
    public static final int POSITIVE_CHANCE = 70;
    /**
     * 12000 ticks is 600 seconds at 20 ticks per second, the same as the longest
     * randomPositiveEffectDuration.
     */
    public static final int BLESSING_DURATION_TICKS = 12000;

    /**
     * Positive types double as the DICE_BLESSING amplifier, so they must stay within 0 to
     * POS_COUNT - 1, the range of applyPositive's clamp and randomPositiveType.
     */
    public static final int POS_MINING = 0;
    public static final int POS_POTION = 1;
    public static final int POS_KILL = 2;
    public static final int POS_EAT = 3;
    public static final int POS_ENCHANT = 4;
    public static final int POS_DAMAGE = 5;
    public static final int POS_COUNT = 6;

    private FortuneDiceEffects() {
    }

    // ==================== DICE_BLESSING-based blessing system ====================

    /** Returns the blessing type (effect amplifier), or -1 if none or on the client. */
    public static int blessingType(LivingEntity entity) {
        // For a null entity, and on the client even when the effect is present, -1 is returned.
        if (entity == null || entity.level().isClientSide) return -1;
        if (entity.hasEffect(ModMobEffects.DICE_BLESSING)) {
            var inst = entity.getEffect(ModMobEffects.DICE_BLESSING);
            return inst.getAmplifier();
        }
        return -1;
    }

    /** Remove the blessing if type matches. Returns true if consumed. */
    public static boolean consumeBlessing(LivingEntity entity, int type) {
        if (blessingType(entity) != type) return false;
        entity.removeEffect(ModMobEffects.DICE_BLESSING);
        return true;
    }

    public static void applyPositive(ServerPlayer player, int type) {
        // Out-of-range types are clamped, not rejected: 9 becomes 5 and -3 becomes 0.
        player.addEffect(new MobEffectInstance(ModMobEffects.DICE_BLESSING, BLESSING_DURATION_TICKS,
                Math.max(0, Math.min(POS_COUNT - 1, type))));
    }

    public static boolean rollPositive(ServerPlayer player) {
        return player.getRandom().nextInt(100) < POSITIVE_CHANCE;
    }

    public static int randomPositiveType(ServerPlayer player) {
        return player.getRandom().nextInt(POS_COUNT);
    }

    /**
     * Sixteen vanilla effects, of which randomPositiveEffect picks one uniformly.
     */
    private static final List<Holder<MobEffect>> POSITIVE_EFFECTS = List.of(
            MobEffects.MOVEMENT_SPEED,
            MobEffects.DIG_SPEED,
            MobEffects.REGENERATION,
            MobEffects.DAMAGE_BOOST,
            MobEffects.JUMP,
            MobEffects.DAMAGE_RESISTANCE,
            MobEffects.FIRE_RESISTANCE,
            MobEffects.WATER_BREATHING,
            MobEffects.INVISIBILITY,
            MobEffects.NIGHT_VISION,
            MobEffects.HEALTH_BOOST,
            MobEffects.ABSORPTION,
            MobEffects.SATURATION,
            MobEffects.LUCK,
            MobEffects.SLOW_FALLING,
            MobEffects.DOLPHINS_GRACE
    );

    /**
     * Negative types select the branch in applyNegative and the text in negativeName;
     * randomNegativeType draws from 0 to NEG_COUNT - 1.
     */
    public static final int NEG_CLEAR_ITEMS = 0;
    public static final int NEG_KILL = 1;
    public static final int NEG_CLEAR_EFFECTS = 2;
    public static final int NEG_NO_DROP = 3;
    public static final int NEG_XP = 4;
    public static final int NEG_HUNGER = 5;
    public static final int NEG_COUNT = 6;

    public static Holder<MobEffect> randomPositiveEffect(ServerPlayer player) {
        return POSITIVE_EFFECTS.get(player.getRandom().nextInt(POSITIVE_EFFECTS.size()));
    }

    /** Random duration of 30 to 600 seconds, in ticks. */
    public static int randomPositiveEffectDuration(ServerPlayer player) {
        // nextInt(571) gives 0 to 570, so the duration runs from 30 to 600 seconds, which is 600
        // to 12000 ticks.
        return (30 + player.getRandom().nextInt(571)) * 20;
    }

    public static int randomNegativeType(ServerPlayer player) {
        return player.getRandom().nextInt(NEG_COUNT);
    }

    public static void applyNegative(ServerPlayer player, int type) {
        switch (type) {
            case NEG_CLEAR_ITEMS -> clearTwoSlots(player);
            case NEG_KILL -> killPlayer(player);
            case NEG_CLEAR_EFFECTS -> clearTwoEffects(player);
            case NEG_NO_DROP -> noDropNextBreak(player);
            case NEG_XP -> deductExperience(player);
            case NEG_HUNGER -> deductHunger(player);
            // Types outside 0 to 5 do nothing.
            default -> {
            }
        }
    }

    public static void clearTwoSlots(ServerPlayer player) {
        List<Integer> nonEmpty = new ArrayList<>();
        // Only indices of the inventory's items list are collected.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            if (!player.getInventory().getItem(i).isEmpty()) nonEmpty.add(i);
        }
        int toRemove = Math.min(2, nonEmpty.size());
        for (int n = 0; n < toRemove; n++) {
            // Because nextInt returns an int, remove(int) takes the element at that position and
            // returns the slot number. Removing it from the candidates keeps the two cleared slots
            // distinct: one non-empty slot means only that slot is cleared, and none means nothing
            // is.
            int idx = nonEmpty.remove(player.getRandom().nextInt(nonEmpty.size()));
            player.getInventory().setItem(idx, ItemStack.EMPTY);
        }
    }

    public static void killPlayer(ServerPlayer player) {
        // Float.MAX_VALUE damage is dealt through the generic-kill damage source.
        player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
    }

    public static void clearTwoEffects(ServerPlayer player) {
        // The copy lets effects be removed from the player while picking from this list.
        // DICE_BLESSING is filtered out, so this never strips the blessing itself.
        List<MobEffectInstance> effects = new ArrayList<>(player.getActiveEffects());
        effects.removeIf(e -> e.getEffect().value() == ModMobEffects.DICE_BLESSING.get());
        int toRemove = Math.min(2, effects.size());
        for (int n = 0; n < toRemove; n++) {
            var e = effects.remove(player.getRandom().nextInt(effects.size()));
            player.removeEffect(e.getEffect());
        }
    }

    public static void noDropNextBreak(ServerPlayer player) {
        player.setData(ModAttachments.getDiceNoDrop(), true);
    }

    public static void deductExperience(ServerPlayer player) {
        int total = player.totalExperience;
        if (total <= 0) return;
        // fraction lies in [0.2, 0.5). With 100 total points and a draw of 0.5 it is 0.35, so 35
        // points are taken, and ceil makes any positive total lose at least one point.
        double fraction = 0.2 + 0.3 * player.getRandom().nextDouble();
        int loss = (int) Math.ceil(total * fraction);
        player.giveExperiencePoints(-loss);
    }

    public static void deductHunger(ServerPlayer player) {
        var food = player.getFoodData();
        // The loss is 5 to 10 points, floored at zero: a food level of 7 with a loss of 10 becomes
        // 0.
        int loss = 5 + player.getRandom().nextInt(6);
        food.setFoodLevel(Math.max(0, food.getFoodLevel() - loss));
    }

    public static String positiveName(int type) {
        return switch (type) {
            case POS_MINING -> "采矿自动冶炼且翻倍";
            case POS_POTION -> "额外获取一种正面药水效果";
            case POS_KILL -> "击杀掉落翻倍且回复";
            case POS_EAT -> "吃食物饥饿值回满";
            case POS_ENCHANT -> "附魔不消耗经验";
            case POS_DAMAGE -> "免疫一次伤害";
            default -> "未知正面效果";
        };
    }

    public static String negativeName(int type) {
        return switch (type) {
            case NEG_CLEAR_ITEMS -> "清除背包物品";
            case NEG_KILL -> "杀死玩家";
            case NEG_CLEAR_EFFECTS -> "清除药水效果";
            case NEG_NO_DROP -> "破坏不掉落";
            case NEG_XP -> "扣除经验";
            case NEG_HUNGER -> "扣除饱食度";
            default -> "未知负面效果";
        };
    }

    public static String displayName(boolean positive, int type) {
        return positive ? positiveName(type) : negativeName(type);
    }

    public static String shortName(boolean positive, int type) {
        // Unknown types fall through to the default text of positiveName or negativeName, still
        // behind the side prefix.
        return (positive ? "正面·" : "负面·") + displayName(positive, type);
    }
}
