package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Helper for entity binding logic.
 * Also maintains a server-side reverse map from bound mob UUID to player UUID
 * for instant cleanup when a bound mob dies.
 */
public final class BindHelper {
    private BindHelper() {}

    /**
     * Expiry is absolute game time. For example, binding at game time 1000 expires at 1200.
     */
    public static final int BIND_DURATION_TICKS = 200; // 10 seconds

    // Reverse index: mob UUID -> player UUID (only valid while bound)
    private static final ConcurrentHashMap<UUID, UUID> BOUND_MOB_TO_PLAYER = new ConcurrentHashMap<>();

    /** Check if the player is currently bound to any mob. */
    public static boolean isBound(Player player) {
        return !player.getData(ModAttachments.getBoundMobUuid()).isEmpty();
    }

    /** Check if the given mob is one of the bound mobs. */
    public static boolean isBoundTo(Player player, UUID mobUuid) {
        return player.getData(ModAttachments.getBoundMobUuid()).contains(mobUuid);
    }

    /** Bind the player to a mob, replacing any existing binding (including multi-bind). */
    public static void bind(Player player, UUID mobUuid) {
        // Clear old binding in reverse map before overwriting
        // (old forward data is overwritten below)
        UUID playerUuid = player.getUUID();
        // Stale reverse entries must be dropped first. Otherwise the death of a previously bound
        // mob would clear this new binding. This scans the whole map, not just one key.
        BOUND_MOB_TO_PLAYER.entrySet().removeIf(e -> e.getValue().equals(playerUuid));
        // Binding always leaves exactly one UUID in the list, discarding any earlier multi-bind
        // list.
        player.setData(ModAttachments.getBoundMobUuid(), new ArrayList<>(List.of(mobUuid)));
        player.setData(ModAttachments.getBindingExpiry(), player.level().getGameTime() + BIND_DURATION_TICKS);
        BOUND_MOB_TO_PLAYER.put(mobUuid, playerUuid);
    }

    /** Clear binding. */
    public static void clear(Player player) {
        player.setData(ModAttachments.getBoundMobUuid(), new ArrayList<>());
        // Long.MAX_VALUE marks "no expiry". tick() only skips a player while the list is empty, so
        // the empty list is what actually ends the binding.
        player.setData(ModAttachments.getBindingExpiry(), Long.MAX_VALUE);
        UUID playerUuid = player.getUUID();
        BOUND_MOB_TO_PLAYER.entrySet().removeIf(e -> e.getValue().equals(playerUuid));
    }

    /** Find the first bound mob actually present in the same server level. Returns null if not found. */
    @Nullable
    public static LivingEntity findBoundMobInLevel(Player player) {
        List<UUID> boundMobs = player.getData(ModAttachments.getBoundMobUuid());
        if (boundMobs.isEmpty()) return null;

        if (player.level() instanceof ServerLevel serverLevel) {
            // Only the first listed UUID is looked up; later entries are never tried. The result
            // is null on the client, when the mob is in another level or unloaded, or when the
            // entity is not living.
            Entity entity = serverLevel.getEntity(boundMobs.get(0));
            return (entity instanceof LivingEntity livingMob) ? livingMob : null;
        }
        return null;
    }

    /**
     * Called when a mob dies — instantly clears the bound player's binding.
     * Uses the server reverse index: O(1) lookup.
     */
    public static void onMobDeath(LivingEntity mob) {
        // Removing before anything else makes repeated death calls for the same mob no-ops. The
        // player is looked up across the whole server, so they may be in any dimension. If the
        // player is offline, only the reverse entry is dropped.
        UUID playerUuid = BOUND_MOB_TO_PLAYER.remove(mob.getUUID());
        if (playerUuid == null) return;
        if (mob.level() instanceof ServerLevel serverLevel) {
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(playerUuid);
            if (player != null) {
                player.setData(ModAttachments.getBoundMobUuid(), new ArrayList<>());
                player.setData(ModAttachments.getBindingExpiry(), Long.MAX_VALUE);
            }
        }
    }

    // ─────────────────────────────────────────────────────────
    //  Server tick — expire bindings
    // ─────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!BindHelper.isBound(player)) continue;

            long expiry = player.getData(ModAttachments.getBindingExpiry());
            // A bound player is expired when game time reaches the expiry. A player whose expiry
            // is still Long.MAX_VALUE while bound is also expired on the next tick.
            if (expiry != Long.MAX_VALUE && player.level().getGameTime() < expiry) continue;

            LivingEntity mob = BindHelper.findBoundMobInLevel(player);
            expireBinding(player, mob);
        }
    }

    // ─────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────

    private static void expireBinding(ServerPlayer player, @Nullable LivingEntity mob) {
        // Particles appear only if the mob is still alive and loaded server-side: 32 ENCHANT
        // particles at mid-height, spread 0.5, speed 0.3. The binding is cleared either way.
        if (mob != null && mob.isAlive() && mob.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT,
                    mob.getX(), mob.getY() + mob.getBbHeight() / 2.0f, mob.getZ(),
                    32, 0.5, 0.5, 0.5, 0.3);
        }

        clear(player);
    }
}
