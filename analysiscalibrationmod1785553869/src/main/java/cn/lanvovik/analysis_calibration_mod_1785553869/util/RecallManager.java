/*
 * Restores each player's recorded position, health, hunger and effects 80 game ticks after the
 * recall data was stored, driven by a server tick hook calling tick. Recall data lives in a
 * per-player attachment, and an empty value means nothing is pending. tick checks the elapsed game
 * time and hands due players to applyRecall, which clears the attachment before restoring anything
 * so each recall runs once.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

public class RecallManager {
    public static final int DELAY_TICKS = 80;

    private RecallManager() {
    }

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            RecallData data = player.getData(ModAttachments.getRecallData().get());
            if (data == null || data.isEmpty()) {
                continue;
            }

            // Game time of the player's current level is compared with the stored time, so a
            // recall stored at time 1000 fires on the first tick at or after 1080.
            if (player.level().getGameTime() - data.gameTime() >= DELAY_TICKS) {
                applyRecall(player, data);
            }
        }
    }

    private static void applyRecall(ServerPlayer player, RecallData data) {
        // Cleared before the alive check so a dead player's pending recall is dropped rather than
        // retried every tick.
        player.setData(ModAttachments.getRecallData().get(), RecallData.EMPTY);

        if (!player.isAlive() || player.getServer() == null) {
            return;
        }

        MinecraftServer server = player.getServer();
        // An unparseable or unknown dimension gives null, which skips the teleport but still
        // restores health, food and effects.
        ServerLevel target = resolveLevel(server, data.dimension());
        if (target != null) {
            player.teleportTo(target, data.x(), data.y(), data.z(), data.yaw(), data.pitch());
        }

        player.setHealth(data.health());
        player.getFoodData().setFoodLevel(data.foodLevel());
        player.getFoodData().setSaturation(data.saturation());

        Set<ResourceLocation> recordedEffects = new HashSet<>();
        for (MobEffectInstance inst : data.effects()) {
            recordedEffects.add(inst.getEffect().getKey().location());
        }
        // The list is copied because removing effects while iterating the live collection would
        // modify it mid-loop.
        for (MobEffectInstance current : new ArrayList<>(player.getActiveEffects())) {
            if (!recordedEffects.contains(current.getEffect().getKey().location())) {
                player.removeEffect(current.getEffect());
            }
        }

        long elapsedTicks = Math.max(0L, player.level().getGameTime() - data.gameTime());
        for (MobEffectInstance inst : data.effects()) {
            int duration = inst.getDuration();
            if (duration > 0) {
                // Non-positive durations are kept as they are; others lose the elapsed ticks but
                // never drop below 1, e.g. 200 with 80 elapsed gives 120, while 50 gives 1.
                duration = Math.max(1, duration - (int) Math.min(elapsedTicks, Integer.MAX_VALUE));
            }
            player.addEffect(new MobEffectInstance(
                    inst.getEffect(),
                    duration,
                    inst.getAmplifier(),
                    inst.isAmbient(),
                    inst.isVisible(),
                    inst.showIcon()));
        }
    }

    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        ResourceLocation id = ResourceLocation.tryParse(dimensionId);
        if (id == null) {
            return null;
        }
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }
}
