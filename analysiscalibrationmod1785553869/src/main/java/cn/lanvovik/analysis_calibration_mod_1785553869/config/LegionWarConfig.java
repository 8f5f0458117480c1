/*
 * Declares the COMMON settings for the legion war simulator: a monster pool, plus coin, energy,
 * army-size, failure-effect and buff-price numbers. A static initializer passes the private
 * constructor to ModConfigSpec.Builder. The builder records each value definition and builds one
 * spec, and the resulting instance and spec are kept together as two constants. register must be
 * called with the mod's container to bind the spec to a file. The value handles in CONFIG reflect
 * file contents only after that file has loaded.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.config;

import java.util.List;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 军团战争模拟机相关配置，注册为 COMMON spec。
 *
 * <p>怪物池用原版注册 ID（如 minecraft:zombie）。
 */
public final class LegionWarConfig {

    public static final LegionWarConfig CONFIG;
    public static final ModConfigSpec SPEC;

    static {
        // configure runs the constructor against the builder before building, so every field below
        // is defined before SPEC exists; a value defined outside the constructor would not reach
        // the spec.
        Pair<LegionWarConfig, ModConfigSpec> entry = new ModConfigSpec.Builder().configure(LegionWarConfig::new);
        CONFIG = entry.getLeft();
        SPEC = entry.getRight();
    }

    public final ModConfigSpec.ConfigValue<List<? extends String>> monsterPool;
    public final ModConfigSpec.IntValue initialCoins;
    public final ModConfigSpec.IntValue battleEnergyCost;
    public final ModConfigSpec.IntValue enemyMaxCount;
    public final ModConfigSpec.IntValue playerMaxCount;
    public final ModConfigSpec.IntValue failureEffectMin;
    public final ModConfigSpec.IntValue failureEffectMax;
    public final ModConfigSpec.IntValue buffCost;

    private LegionWarConfig(ModConfigSpec.Builder builder) {
        // push and pop wrap every definition in one "general" section, so the keys sit under
        // general in the file, for example general.initialCoins.
        builder.push("general");
        // The second supplier gives the element inserted when a list entry is added through a
        // config screen. The validator accepts any String, so entries are not checked against the
        // entity registry here.
        this.monsterPool = builder
                .comment("怪物类型池（原版怪物注册 id）。玩家初始解锁第一个（僵尸），胜利后依次解锁后续怪物，费用递增。至少 10 种。")
                .translation("config.analysis_calibration_mod_1785553869.monster_pool")
                .defineListAllowEmpty("monsterPool", () -> List.of(
                        "minecraft:zombie", "minecraft:skeleton", "minecraft:spider", "minecraft:zombified_piglin",
                        "minecraft:blaze", "minecraft:creeper", "minecraft:enderman", "minecraft:witch",
                        "minecraft:phantom", "minecraft:slime", "minecraft:silverfish", "minecraft:vindicator"),
                        () -> "minecraft:zombie", obj -> obj instanceof String);
        this.initialCoins = builder
                .comment("玩家初始硬币数量。")
                .translation("config.analysis_calibration_mod_1785553869.initial_coins")
                .defineInRange("initialCoins", 50, 0, Integer.MAX_VALUE);
        this.battleEnergyCost = builder
                .comment("每次开战消耗的 FE（进入维度前扣除）。")
                .translation("config.analysis_calibration_mod_1785553869.battle_energy_cost")
                .defineInRange("battleEnergyCost", 10000, 1, Integer.MAX_VALUE);
        // A number outside its range fails the spec's check and is corrected when the file loads;
        // for example, 25 for enemyMaxCount exceeds its ceiling of 20.
        this.enemyMaxCount = builder
                .comment("敌方军团数量上限（随机 1~此值）。")
                .translation("config.analysis_calibration_mod_1785553869.enemy_max_count")
                .defineInRange("enemyMaxCount", 20, 1, 20);
        this.playerMaxCount = builder
                .comment("玩家方出战数量上限。")
                .translation("config.analysis_calibration_mod_1785553869.player_max_count")
                .defineInRange("playerMaxCount", 20, 1, 20);
        this.failureEffectMin = builder
                .comment("失败负面效果数量下限。")
                .translation("config.analysis_calibration_mod_1785553869.failure_effect_min")
                .defineInRange("failureEffectMin", 1, 1, 5);
        this.failureEffectMax = builder
                .comment("失败负面效果数量上限。")
                .translation("config.analysis_calibration_mod_1785553869.failure_effect_max")
                .defineInRange("failureEffectMax", 5, 1, 5);
        this.buffCost = builder
                .comment("四种战斗增益（生命恢复/伤害提升/速度提升/防御提升）各自的售价（硬币）。")
                .translation("config.analysis_calibration_mod_1785553869.legion_buff_cost")
                .defineInRange("buffCost", 5, 1, Integer.MAX_VALUE);
        builder.pop();
    }

    public static void register(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, SPEC);
    }
}
