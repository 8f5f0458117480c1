/*
 * Applies one-shot fortune dice blessings on the server by listening to game events. Each handler
 * reads the player's code from FortuneDiceEffects.blessingType and acts only when it matches its
 * own code, 0 to 5; it then calls consumeBlessing with that same code. Two handlers feed others
 * through static maps. Incoming-damage events store each living entity's latest damage for the
 * kill handler. The pre-tick handler stores a level count that the enchant handler later compares
 * against. Block drops go through a size-capped map of smelting lookups.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.event;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.FortuneDiceEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "analysis_calibration_mod_1785553869")
public class FortuneDiceEffectHandler {

    /**
     * Holds the latest incoming damage for any living entity on the server side; weak keys let an
     * entry go once its entity is no longer referenced elsewhere.
     */
    private static final Map<LivingEntity, Float> LAST_DAMAGE = new WeakHashMap<>();
    /**
     * Maps an input stack to its smelting result, or to EMPTY when no recipe matched; the whole
     * map is emptied once it holds more than 500 entries.
     */
    private static final Map<ItemStack, ItemStack> SMELT_CACHE = new HashMap<>();
    /**
     * The levels of each player holding the free-enchanting blessing, as of the start of their last tick.
     */
    private static final Map<Player, Integer> LEVELS_BEFORE = new WeakHashMap<>();

    /**
     * 双倍掉落 + 不掉落：BlockDropsEvent
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (event.getLevel().isClientSide) return;
        if (!(event.getBreaker() instanceof Player player)) return;

        // 穿越黑雾：跳过本次方块掉落
        if (Boolean.TRUE.equals(player.getData(ModAttachments.getDiceNoDrop()))) {
            // The flag is reset before the drops are wiped, so only this one break loses its
            // drops. This check runs ahead of the blessing code, so it applies whatever blessing
            // the player holds.
            player.setData(ModAttachments.getDiceNoDrop(), false);
            event.getDrops().clear();
            return;
        }

        // Code 0 doubles block drops and smelts them where a smelting recipe exists.
        if (FortuneDiceEffects.blessingType(player) != 0) return;

        // The drops are copied before clearing because the loop rebuilds the event's list from
        // these entities.
        List<ItemEntity> originalDrops = new ArrayList<>(event.getDrops());
        event.getDrops().clear();
        for (ItemEntity itemEntity : originalDrops) {
            ItemStack smelted = smelt(event.getLevel(), itemEntity.getItem());
            ItemStack drop;
            if (!smelted.isEmpty()) {
                // Doubles the recipe's result count times the broken stack's count. One raw ore
                // with a one-ingot recipe gives 2 ingots.
                drop = smelted.copyWithCount(smelted.getCount() * itemEntity.getItem().getCount() * 2);
            } else {
                // Without a recipe the drop itself is doubled; for example, 3 flint become 6.
                drop = itemEntity.getItem().copyWithCount(itemEntity.getItem().getCount() * 2);
            }
            event.getDrops().add(new ItemEntity(event.getLevel(),
                itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), drop));
        }
        // The blessing is used up even when the block dropped nothing and the loop ran zero times.
        FortuneDiceEffects.consumeBlessing(player, 0);
    }

    /**
     * 额外随机正面效果：MobEffectEvent.Added
     * 条件：非骰子自身效果
     */
    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;

        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null) return;

        // 跳过骰子效果自身
        if (instance.getEffect() == ModMobEffects.DICE_BLESSING) return;

        // With code 1, any other effect being added grants one extra random positive effect.
        if (FortuneDiceEffects.blessingType(player) != 1) return;

        // 消耗祝福
        FortuneDiceEffects.consumeBlessing(player, 1);

        // 额外给予一个随机正面药水效果（延后到服务器任务中执行）
        if (player.level() instanceof ServerLevel serverLevel) {
            // The effect and its duration are picked now and only applied later, in the queued
            // task.
            Holder<MobEffect> randomEffect = FortuneDiceEffects.randomPositiveEffect((ServerPlayer) player);
            int duration = FortuneDiceEffects.randomPositiveEffectDuration((ServerPlayer) player);
            // This is deferred to a later server task, so the new effect is added outside the
            // handling of the current Added event.
            serverLevel.getServer().execute(() -> {
                // The player may have died or been removed before the task runs; then nothing is
                // added.
                if (!player.isRemoved() && !player.isDeadOrDying()) {
                    // An effect the player already has is neither replaced nor extended.
                    if (!player.hasEffect(randomEffect)) {
                        player.addEffect(new MobEffectInstance(randomEffect, duration));
                    }
                }
            });
        }
    }

    /**
     * 双倍战利品：LivingDropsEvent（生物死亡掉落）
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.level().isClientSide) return;
        // Player deaths are excluded; only mobs killed by a player holding code 2 count.
        if (entity instanceof Player) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;

        if (FortuneDiceEffects.blessingType(player) != 2) return;

        // The loop iterates a copy because it appends to the event's own list. Each original drop
        // gets one duplicate, so 2 bones become 4.
        List<ItemEntity> originalDrops = new ArrayList<>(event.getDrops());
        for (ItemEntity itemEntity : originalDrops) {
            event.getDrops().add(new ItemEntity(entity.level(),
                itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(),
                itemEntity.getItem().copy()));
        }

        // 额外回复实体最后受到的伤害值
        float damageDealt = LAST_DAMAGE.remove(entity);
        // The heal is capped at the player's max health; a final 30-damage hit heals at most 20
        // for a player with 20 max health.
        if (damageDealt > 0) {
            player.heal(Math.min(damageDealt, player.getMaxHealth()));
        }
        FortuneDiceEffects.consumeBlessing(player, 2);
    }

    /**
     * 饱和饮食：使用食物完成事件（仅可食用物品）
     */
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.level().isClientSide) return;
        if (!(entity instanceof Player player)) return;

        // 只处理可食用物品
        ItemStack eaten = event.getItem();
        // Items without food properties can finish use without touching the blessing.
        if (eaten.getFoodProperties(entity) == null) return;

        if (FortuneDiceEffects.blessingType(player) != 3) return;

        // Code 3 sets the food level to full (20) and leaves saturation as it was.
        player.getFoodData().setFoodLevel(20);
        FortuneDiceEffects.consumeBlessing(player, 3);
    }

    /**
     * 附魔不消耗经验：PlayerEnchantItemEvent（附魔台已取走等级之后）
     */
    @SubscribeEvent
    public static void onEnchantItem(PlayerEnchantItemEvent event) {
        Player player = event.getEntity();
        if (FortuneDiceEffects.blessingType(player) != 4) return;
        // The event carries no cost. The table took the chosen option's index + 1 levels since the
        // player's last tick, so the levels noted then less those left now are given back.
        Integer before = LEVELS_BEFORE.remove(player);
        // Nothing is refunded when no snapshot exists or the player did not lose levels. For
        // example, 30 noted and 27 now gives back 3.
        if (before != null && before > player.experienceLevel) {
            player.giveExperienceLevels(before - player.experienceLevel);
        }
        FortuneDiceEffects.consumeBlessing(player, 4);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        // The snapshot is overwritten each tick, so only the latest one is kept. It stops updating
        // once the player no longer holds code 4.
        if (event.getEntity() instanceof Player player && FortuneDiceEffects.blessingType(player) == 4) {
            LEVELS_BEFORE.put(player, player.experienceLevel);
        }
    }

    /**
     * 记录最近一次伤害
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity == null || entity.level().isClientSide) return;
        // This is recorded before the zeroing below, so a blocked hit still stores its original
        // amount.
        LAST_DAMAGE.put(entity, event.getAmount());

        // 免疫下一次伤害：将本次伤害清零
        if (entity instanceof Player player
                && FortuneDiceEffects.blessingType(player) == 5) {
            // Code 5 cancels exactly one hit by setting its damage to zero; the blessing is then
            // consumed.
            event.setAmount(0);
            FortuneDiceEffects.consumeBlessing(player, 5);
        }
    }

    /** 从 SMELT_CACHE 中查找，未命中则用 RecipeManager 查找并缓存 */
    private static ItemStack smelt(ServerLevel level, ItemStack item) {
        // Empty stacks never reach the recipe search or the cache.
        if (item.isEmpty()) return ItemStack.EMPTY;
        ItemStack cached = SMELT_CACHE.get(item);
        // A cached EMPTY records an earlier failed search and is returned as is.
        if (cached != null) return cached;
        // RecipeManager 查找 SMELTING 配方
        for (RecipeHolder<?> holder :
                level.getRecipeManager().getAllRecipesFor(RecipeType.SMELTING)) {
            Recipe<?> recipe = holder.value();
            // Only each recipe's first ingredient is tested, and recipes with no ingredients are
            // skipped.
            if (recipe.getIngredients().isEmpty()) continue;
            if (recipe.getIngredients().get(0).test(item)) {
                ItemStack result = recipe.getResultItem(level.registryAccess());
                if (!result.isEmpty()) {
                    // The cache is cleared whole, not trimmed, once it holds more than 500
                    // entries.
                    if (SMELT_CACHE.size() > 500) SMELT_CACHE.clear();
                    // Copies are stored, so later changes to the caller's stack or to the returned
                    // result do not alter the cached entry.
                    SMELT_CACHE.put(item.copy(), result.copy());
                    return result.copy();
                }
            }
        }
        if (SMELT_CACHE.size() > 500) SMELT_CACHE.clear();
        // A failed search is cached as EMPTY, so the next lookup can return without scanning every
        // smelting recipe.
        SMELT_CACHE.put(item.copy(), ItemStack.EMPTY);
        return ItemStack.EMPTY;
    }
}
