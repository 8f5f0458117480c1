/*
 * Keeps a map of pending lightning damage, keyed by target UUID, and counts each entry down on
 * every call to tick. schedule starts or restarts a target at 60 ticks and 3 strikes. tick lowers
 * the counter; when it reaches zero, the target is hit in its saved dimension if it is still found
 * and alive. The counter is then rearmed until the strikes run out.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * 延迟闪电伤害：对目标每隔 {@link #INTERVAL_TICKS} tick 造成一次闪电伤害，共 {@link #TOTAL_STRIKES} 次。
 * <p>
 * 调用方通过 {@link #schedule} 登记目标；{@link #tick(MinecraftServer)} 需每个服务端 tick 调用一次。
 */
public final class LightningScheduler {

    private LightningScheduler() {}

    private static final int INTERVAL_TICKS = 60;  // 3 秒
    private static final int TOTAL_STRIKES = 3;
    private static final float LIGHTNING_DAMAGE = 5.0f;

    private record Pending(ResourceKey<Level> dimension, UUID target, int ticksLeft, int strikesLeft) {}

    private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

    public static void schedule(ServerLevel level, LivingEntity target) {
        // Scheduling a target that is already pending replaces its entry and restarts the
        // countdown from the start.
        PENDING.put(target.getUUID(),
                new Pending(level.dimension(), target.getUUID(), INTERVAL_TICKS, TOTAL_STRIKES));
    }

    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) return;
        List<Map.Entry<UUID, Pending>> next = new ArrayList<>();
        PENDING.forEach((uuid, p) -> {
            int left = p.ticksLeft - 1;
            // With 60 ticks per interval, the strikes land on the 60th, 120th and 180th tick call
            // after scheduling.
            if (left > 0) {
                next.add(new AbstractMap.SimpleEntry<>(uuid, new Pending(p.dimension, p.target, left, p.strikesLeft)));
                return;
            }
            ServerLevel level = server.getLevel(p.dimension);
            if (level != null) {
                Entity e = level.getEntity(p.target);
                if (e instanceof LivingEntity le && le.isAlive()) {
                    le.hurt(level.damageSources().lightningBolt(), LIGHTNING_DAMAGE);
                }
            }
            // A strike counts as used even when the target is missing or dead.
            int rem = p.strikesLeft - 1;
            if (rem > 0) {
                next.add(new AbstractMap.SimpleEntry<>(uuid,
                        new Pending(p.dimension, p.target, INTERVAL_TICKS, rem)));
            }
        });
        // Entries left out of next, which are those with no strikes remaining, disappear when the
        // map is cleared and refilled.
        PENDING.clear();
        for (Map.Entry<UUID, Pending> e : next) {
            PENDING.put(e.getKey(), e.getValue());
        }
    }
}
