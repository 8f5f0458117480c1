/*
 * An immutable snapshot of a player's position, facing, health, food and active effects at a given
 * game time, with a codec for storing it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * 玩家状态快照。
 * 包含游戏 tick 计数、维度、坐标、朝向、生命值、饥饿值及所有状态效果。
 */
public record RecallData(
        long gameTime,
        String dimension,
        double x, double y, double z,
        float yaw, float pitch,
        float health,
        int foodLevel, float saturation,
        List<MobEffectInstance> effects
) {
    /**
     * EMPTY stands for no snapshot. isEmpty tests only the dimension string, so a real snapshot
     * needs a non-empty dimension to count as present.
     */
    public static final RecallData EMPTY = new RecallData(
            0L, "", 0.0, 0.0, 0.0, 0.0f, 0.0f, 0.0f, 0, 0.0f, List.of()
    );

    public boolean isEmpty() {
        return dimension.isEmpty();
    }

    /**
     * Every field uses fieldOf without a default, so decoding fails if any key is missing. The
     * keys use snake_case names, such as game_time and food_level.
     */
    public static final Codec<RecallData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.LONG.fieldOf("game_time").forGetter(RecallData::gameTime),
            Codec.STRING.fieldOf("dimension").forGetter(RecallData::dimension),
            Codec.DOUBLE.fieldOf("x").forGetter(RecallData::x),
            Codec.DOUBLE.fieldOf("y").forGetter(RecallData::y),
            Codec.DOUBLE.fieldOf("z").forGetter(RecallData::z),
            Codec.FLOAT.fieldOf("yaw").forGetter(RecallData::yaw),
            Codec.FLOAT.fieldOf("pitch").forGetter(RecallData::pitch),
            Codec.FLOAT.fieldOf("health").forGetter(RecallData::health),
            Codec.INT.fieldOf("food_level").forGetter(RecallData::foodLevel),
            Codec.FLOAT.fieldOf("saturation").forGetter(RecallData::saturation),
            MobEffectInstance.CODEC.listOf().fieldOf("effects").forGetter(RecallData::effects)
    ).apply(inst, RecallData::new));
}
