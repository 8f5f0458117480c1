/*
 * Holds one player's legion progress as an immutable record: coins, gold coins, unlocked mob ids
 * in unlock order, a stock count per mob and four buff flags. Each with-method returns a new
 * record with one part changed and reuses the unchanged collections. CODEC serialises the whole
 * record. feeOf prices a mob by its position in the unlock order, so the order of unlocked
 * matters.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 重造军团·核心数据类。
 *
 * - coins: 货币
 * - unlocked: 已解锁的怪物（按解锁顺序）
 * - stock: 怪物库存
 * - 四个 boolean: 玩家 buff 开关
 */
public record LegionWarData(
        int coins,
        List<String> unlocked,
        Map<String, Integer> stock,
        boolean healthRegen,
        boolean damageBoost,
        boolean speedBoost,
        boolean defenseBoost,
        int goldCoins
) {

    /**
     * coins, unlocked and stock are required. The buff flags and goldCoins are optional,
     * defaulting to false and 0, so data without those keys still decodes.
     */
    public static final Codec<LegionWarData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("coins").forGetter(LegionWarData::coins),
                    Codec.STRING.listOf().fieldOf("unlocked").forGetter(LegionWarData::unlocked),
                    Codec.unboundedMap(Codec.STRING, Codec.INT).fieldOf("stock").forGetter(LegionWarData::stock),
                    Codec.BOOL.optionalFieldOf("healthRegen", false).forGetter(LegionWarData::healthRegen),
                    Codec.BOOL.optionalFieldOf("damageBoost", false).forGetter(LegionWarData::damageBoost),
                    Codec.BOOL.optionalFieldOf("speedBoost", false).forGetter(LegionWarData::speedBoost),
                    Codec.BOOL.optionalFieldOf("defenseBoost", false).forGetter(LegionWarData::defenseBoost),
                    Codec.INT.optionalFieldOf("goldCoins", 0).forGetter(LegionWarData::goldCoins)
            ).apply(instance, LegionWarData::new)
    );

    /** 初始数据（重造军团专用） */
    public static LegionWarData createDefault() {
        // The first pool entry is unlocked only if the configured pool is not empty; otherwise the
        // list starts empty.
        int initial = LegionWarConfig.CONFIG.initialCoins.get();
        List<? extends String> pool = LegionWarConfig.CONFIG.monsterPool.get();
        List<String> unlocked = new ArrayList<>();
        if (!pool.isEmpty()) unlocked.add(pool.get(0));
        return new LegionWarData(
                initial,
                unlocked,
                new HashMap<>(),
                false, false, false, false,
                0
        );
    }

    /** 重置数据：货币归零，仅解锁怪物池中的第一个 */
    public static LegionWarData createReset() {
        // Differs from createDefault only in starting coins at 0 instead of the configured amount.
        List<? extends String> pool = LegionWarConfig.CONFIG.monsterPool.get();
        List<String> unlocked = new ArrayList<>();
        if (!pool.isEmpty()) unlocked.add(pool.get(0));
        return new LegionWarData(0, unlocked, new HashMap<>(), false, false, false, false, 0);
    }

    // ==================== 修改方法 ====================

    public LegionWarData withCoins(int newCoins) {
        return new LegionWarData(newCoins, unlocked, stock, healthRegen, damageBoost, speedBoost, defenseBoost, goldCoins);
    }

    /** 修改金币数 */
    public LegionWarData withGoldCoins(int newGoldCoins) {
        return new LegionWarData(coins, unlocked, stock, healthRegen, damageBoost, speedBoost, defenseBoost, newGoldCoins);
    }

    public LegionWarData withUnlocked(String mobId) {
        // Returning this when the mob is already unlocked keeps the list free of duplicates and
        // leaves every existing fee unchanged.
        if (unlocked.contains(mobId)) return this;
        List<String> l = new ArrayList<>(unlocked);
        l.add(mobId);
        return new LegionWarData(coins, l, stock, healthRegen, damageBoost, speedBoost, defenseBoost, goldCoins);
    }

    public LegionWarData withStock(String mobId, int delta) {
        // The map is copied, not mutated. The count is floored at zero and a zero count removes
        // the key: stock 3 with delta -5 gives 0 and drops the entry, and stockOf then reports 0.
        Map<String, Integer> m = new HashMap<>(stock);
        int current = m.getOrDefault(mobId, 0);
        int next = Math.max(0, current + delta);
        if (next == 0) m.remove(mobId);
        else m.put(mobId, next);
        return new LegionWarData(coins, unlocked, m, healthRegen, damageBoost, speedBoost, defenseBoost, goldCoins);
    }

    // ==================== 查询 ====================

    public int stockOf(String mobId) { return stock.getOrDefault(mobId, 0); }

    public boolean isUnlocked(String mobId) { return unlocked.contains(mobId); }

    // ==================== 玩家 Buff ====================

    public boolean hasBuff(String buffId) {
        return switch (buffId) {
            case "health"  -> healthRegen;
            case "damage"  -> damageBoost;
            case "speed"   -> speedBoost;
            case "defense" -> defenseBoost;
            default -> false;
        };
    }

    public LegionWarData withBuff(String buffId, boolean on) {
        boolean h = healthRegen, d = damageBoost, s = speedBoost, df = defenseBoost;
        switch (buffId) {
            case "health"  -> h = on;
            case "damage"  -> d = on;
            case "speed"   -> s = on;
            case "defense" -> df = on;
            // An unknown buff id returns this unchanged. The accepted ids are the same four
            // strings hasBuff reads.
            default -> { return this; }
        }
        return new LegionWarData(coins, unlocked, stock, h, d, s, df, goldCoins);
    }

    /** 清除所有 buff */
    public LegionWarData clearBuffs() {
        return new LegionWarData(coins, unlocked, stock, false, false, false, false, goldCoins);
    }

    // ==================== 费用计算 ====================

    /** 费用 = mobId 在 unlocked 中的序号（从 1 起），未解锁时为 1。 */
    public int feeOf(String mobId) {
        // indexOf gives -1 for a mob not unlocked, so its fee becomes 1. With unlocked [a, b, c],
        // feeOf("c") is 3.
        int idx = unlocked.indexOf(mobId);
        return Math.max(1, idx + 1);
    }

    public int maxFee() {
        // Equals the fee of the last unlocked mob, or 1 when nothing is unlocked.
        return Math.max(1, unlocked.size());
    }
}
