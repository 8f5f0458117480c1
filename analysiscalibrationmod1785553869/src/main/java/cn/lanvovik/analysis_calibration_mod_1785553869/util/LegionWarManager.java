package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLegionWarSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Pure-utility entry point for the legion war mechanic. All static, no state
 * held here — the per-battle state lives in {@link LegionWarBattleData}.
 * The flow:
 * 1. {@link #prepareArena} builds a small concrete platform at the world origin
 * and clears the dimension.
 * 2. {@link #onPlayerEnterWar} spawns both teams once the player arrives.
 * 3. {@link #tickWar} runs once per server tick while a battle is active and
 * advances the timeline: targeting → attrition damage → settle.
 * 4. Settlement banks coins / unlocks or applies failure effects, clears the
 * arena, restores the saved gamemode and returns the player to overworld spawn.
 */
public final class LegionWarManager {

    /** Half the side length of the square war platform. */
    public static final int PLATFORM_HALF = 10;
    public static final int PLATFORM_Y = 64;

    /** Stored in PDC so we can restore the prior gamemode on exit. */
    private static final String PREV_GAMEMODE_KEY = "legion_war_prev_gamemode";
    /** PDC tags identifying spawned war entities (system-spawned, even friendly mobs). */
    public static final String FRIENDLY_TAG = "legion_friendly";
    public static final String ENEMY_TAG = "legion_enemy";

    /** Battle lasts this many ticks before damage starts. */
    public static final int DAMAGE_START_TICKS = 200;
    /** Damage interval after grace. */
    public static final int DAMAGE_INTERVAL = 20;
    /** Min battle ticks before the result is checked. */
    private static final int BATTLE_GRACE_TICKS = 40;

    /**
     * This class holds only static members and is never instantiated.
     */
    private LegionWarManager() {}

    // =========================================================
    //  Arena setup
    // =========================================================

    /**
     * Returns the war dimension's level, or {@code null} if missing.
     */
    @Nullable
    public static ServerLevel getOrCreateLevel(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        return server.getLevel(ModDimensions.LEGION_WAR);
    }

    /**
     * Builds the platform if needed and clears every non-player entity from
     * the war level. Returns {@code null} if the dimension is missing.
     */
    public static ServerLevel prepareArena(MinecraftServer server) {
        ServerLevel level = getOrCreateLevel(server);
        if (level == null) {
            return null;
        }
        buildPlatformIfMissing(level);
        clearAllExceptPlayers(level);
        return level;
    }

    /**
     * Builds a 21x21, three-block-thick concrete platform (Y..Y+2) with a
     * light-gray interior and a gray outer ring. Skipped entirely when the
     * origin block is already one of the two concretes.
     */
    public static void buildPlatformIfMissing(ServerLevel level) {
        BlockPos origin = new BlockPos(0, PLATFORM_Y, 0);
        // Only the origin block is checked, so damage elsewhere on the platform is not repaired.
        if (level.getBlockState(origin).is(Blocks.LIGHT_GRAY_CONCRETE)
            || level.getBlockState(origin).is(Blocks.GRAY_CONCRETE)) {
            return;
        }
        for (int x = -PLATFORM_HALF; x <= PLATFORM_HALF; x++) {
            for (int z = -PLATFORM_HALF; z <= PLATFORM_HALF; z++) {
                // The ring is every column with |x| or |z| equal to 10. From -10 to 10 inclusive
                // that gives a 21x21 square.
                boolean outer = Math.abs(x) == PLATFORM_HALF || Math.abs(z) == PLATFORM_HALF;
                BlockState b = outer ? Blocks.GRAY_CONCRETE.defaultBlockState() : Blocks.LIGHT_GRAY_CONCRETE.defaultBlockState();
                for (int dy = 0; dy < 3; dy++) {
                    // Flag 2 sends the change to clients without neighbour updates.
                    level.setBlock(new BlockPos(x, PLATFORM_Y + dy, z), b, 2);
                }
            }
        }
    }

    /** Removes every entity in the war level except players. */
    public static void clearAllExceptPlayers(ServerLevel level) {
        if (level == null) {
            return;
        }
        // Copy the entities first so that discarding them does not change the collection being
        // iterated.
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            entities.add(entity);
        }
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer) {
                continue;
            }
            entity.discard();
        }
    }

    public static void clearDrops(ServerLevel level) {
        if (level == null) {
            return;
        }
        List<Entity> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof ItemEntity && entity.isAlive()) {
                entities.add(entity);
            }
        }
        for (Entity entity : entities) {
            entity.discard();
        }
    }

    // =========================================================
    //  Mob spawning
    // =========================================================

    /**
     * Resolves an entity-type id string to a live {@link EntityType} in the
     * given level's registries. Returns null if the id cannot be resolved.
     */
    @Nullable
    private static EntityType<?> resolveEntityType(ServerLevel level, String id) {
        Registry<EntityType<?>> registry = level.registryAccess().<EntityType<?>>registryOrThrow(Registries.ENTITY_TYPE);
        // A malformed id parses to null, and so does an unknown but well-formed id (not the
        // registry's default type).
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) {
            return null;
        }
        return registry.getOptional(rl).orElse(null);
    }

    /**
     * Spawns one mob by entity-type id string at the given world position,
     * applies the requested team-tag PDC, and returns the resulting mob. The
     * mob is not auto-targeted; the calling loop sets targets when both teams
     * are populated.
     */
    @Nullable
    private static Mob spawnMob(ServerLevel level, String entityId, double x, double z, boolean friendly) {
        EntityType<?> type = resolveEntityType(level, entityId);
        if (type == null) {
            return null;
        }
        Entity ent = type.create(level);
        // Types that create no Mob are rejected, because they cannot take targets.
        if (!(ent instanceof Mob mob)) {
            return null;
        }
        // The platform top surface is at Y+3, so mobs appear one block above it and drop onto the
        // concrete.
        mob.moveTo(x, PLATFORM_Y + 4, z, level.random.nextFloat() * 360f, 0);
        // The tag is set before the entity is added, so the counting and targeting loops see it
        // from its first tick.
        mob.getPersistentData().putBoolean(friendly ? FRIENDLY_TAG : ENEMY_TAG, true);
        DifficultyInstance difficulty = level.getCurrentDifficultyAt(mob.blockPosition());
        // The type's spawn setup runs for the local difficulty before the mob joins the level.
        mob.finalizeSpawn(level, difficulty, MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Picks one un-unlocked monster type from the config pool, biased toward
     * mobs the player has never beaten. Falls through to a pool-wide random
     * choice once everything is unlocked.
     */
    public static String pickEnemyType(ServerLevel level, LegionWarData data) {
        return pickEnemyTypeFrom(level.random, data);
    }

    /**
     * Pick an enemy type without a ServerLevel reference — used by
     * {@link #previewNextEnemy} where we only have a {@link RandomSource}.
     */
    public static String pickEnemyTypeFrom(RandomSource random, LegionWarData data) {
        List<? extends String> pool = LegionWarConfig.CONFIG.monsterPool.get();
        List<String> unUnlocked = new ArrayList<>();
        for (String id : pool) {
            if (!data.isUnlocked(id)) {
                unUnlocked.add(id);
            }
        }
        // Once everything is unlocked the whole pool is used. The pool must not be empty, because
        // nextInt(0) throws.
        List<String> source = unUnlocked.isEmpty() ? new ArrayList<>(pool) : unUnlocked;
        return source.get(random.nextInt(source.size()));
    }

    /**
     * Returns the next enemy type to fight, picking and storing it as the
     * pending enemy in {@link LegionWarBattleData} if none is set yet.
     * Returns an empty string while a battle is active.
     */
    public static String previewNextEnemy(MinecraftServer server, LegionWarData data, RandomSource random) {
        LegionWarBattleData bd = LegionWarBattleData.get(server);
        // Missing battle data also yields the empty string.
        if (bd != null && !bd.isActive()) {
            // Null and empty both mean no pending enemy. Once stored, the same pick is returned
            // until it is replaced.
            if (bd.pendingEnemyId() == null || bd.pendingEnemyId().isEmpty()) {
                bd.setPendingEnemy(pickEnemyTypeFrom(random, data));
            }
            return bd.pendingEnemyId();
        }
        return "";
    }

    // =========================================================
    //  Lifecycle hooks
    // =========================================================

    /** Saves the current gamemode to PDC and switches to spectator. */
    public static void sendPlayerToSpectator(ServerLevel level, ServerPlayer player) {
        // The mode is saved before switching, so it records the mode the player came from.
        player.getPersistentData().putInt(PREV_GAMEMODE_KEY, player.gameMode.getGameModeForPlayer().getId());
        player.setGameMode(GameType.SPECTATOR);
        // The player lands centred on the origin column at the platform's top surface.
        player.teleportTo(level, 0.5, PLATFORM_Y + 3.0, 0.5, 0, 0);
    }

    /** Restores the saved gamemode + teleports to overworld spawn. */
    public static void returnPlayer(ServerPlayer player) {
        if (player.getServer() == null) {
            return;
        }
        ServerLevel overworld = player.getServer().overworld();
        BlockPos spawn = overworld.getSharedSpawnPos();
        // A missing key reads as 0.
        int gmId = player.getPersistentData().getInt(PREV_GAMEMODE_KEY);
        GameType gm = GameType.byId(gmId);
        // Spectator is never restored, so a player saved while already in the arena does not stay
        // stuck spectating.
        if (gm == null || gm == GameType.SPECTATOR) {
            gm = GameType.SURVIVAL;
        }
        player.setGameMode(gm);
        // Removing the key makes a later onPlayerLeaveWar a no-op.
        player.getPersistentData().remove(PREV_GAMEMODE_KEY);
        // The player is centred on the spawn block and placed one block up.
        player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY() + 1, spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
    }

    /**
     * Restores the saved gamemode for a player who is leaving the war
     * without a completed battle. Does nothing if no gamemode was saved.
     * Does not reset legion_war buffs or return the player to the overworld.
     */
    public static void onPlayerLeaveWar(ServerPlayer player) {
        // No saved mode means this player was never switched, so the gamemode is left alone.
        if (!player.getPersistentData().contains(PREV_GAMEMODE_KEY)) {
            return;
        }
        int gmId = player.getPersistentData().getInt(PREV_GAMEMODE_KEY);
        GameType gm = GameType.byId(gmId);
        if (gm == null || gm == GameType.SPECTATOR) {
            gm = GameType.SURVIVAL;
        }
        player.setGameMode(gm);
        player.getPersistentData().remove(PREV_GAMEMODE_KEY);
    }

    // =========================================================
    //  Battle mechanics
    // =========================================================

    /** Negative effects applied to the player on defeat. */
    private static final List<Holder<MobEffect>> NEGATIVE_EFFECTS = List.of(
            MobEffects.WEAKNESS,
            MobEffects.MOVEMENT_SLOWDOWN,
            MobEffects.DIG_SLOWDOWN,
            MobEffects.CONFUSION,
            MobEffects.BLINDNESS,
            MobEffects.POISON,
            MobEffects.WITHER,
            MobEffects.LEVITATION,
            MobEffects.HUNGER,
            MobEffects.UNLUCK
    );
    /** Ticks between friendly heals when health regeneration is active. */
    private static final int BUFF_HEAL_INTERVAL = 20;

    /**
     * Applies between {@code failureEffectMin} and {@code failureEffectMax}
     * random negative effects to the player. Effects are deduplicated by type,
     * have a 5-minute duration, and are picked from {@link #NEGATIVE_EFFECTS}.
     */
    public static void applyFailureEffects(ServerPlayer player) {
        int min = LegionWarConfig.CONFIG.failureEffectMin.get();
        int max = LegionWarConfig.CONFIG.failureEffectMax.get();
        // Example: min 2 and max 4 give nextInt(3), so the count is 2 to 4. If max is below min
        // the bound becomes 1, so the count is min, and it is never below 1.
        int count = Math.max(1, min + player.getRandom().nextInt(Math.max(1, max - min + 1)));
        Set<Holder<MobEffect>> picked = new HashSet<>();
        // A repeated pick still uses up an iteration, so fewer effects than count can land. The
        // loop also stops once all ten effects are picked.
        for (int i = 0; i < count && picked.size() < NEGATIVE_EFFECTS.size(); i++) {
            Holder<MobEffect> fx = NEGATIVE_EFFECTS.get(player.getRandom().nextInt(NEGATIVE_EFFECTS.size()));
            if (picked.add(fx)) {
                // 6000 ticks is five minutes at 20 ticks per second.
                player.addEffect(new MobEffectInstance(fx, 6000));
            }
        }
    }

    /**
     * Deals the given amount of damage to all mobs in the level.
     */
    public static void damageAllMobs(ServerLevel level, float amount) {
        if (level == null) {
            return;
        }
        // Snapshot first, because a hit can kill a mob and remove it or add drops while the loop
        // is still running.
        List<Entity> snapshot = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            snapshot.add(entity);
        }
        for (Entity entity : snapshot) {
            if (entity instanceof Mob mob && mob.isAlive()) {
                mob.hurt(level.damageSources().generic(), amount);
            }
        }
    }

    /**
     * Counts living friendly and enemy mobs in the level.
     * Returns DEFEAT when all friendly mobs have died, VICTORY when all
     * enemy mobs have died, or {@code null} when the battle is still ongoing.
     */
    @Nullable
    public static BattleResult tickBattle(ServerLevel level, String friendlyMobId) {
        if (level == null) {
            return null;
        }
        int friendly = 0;
        int enemy = 0;
        for (Entity entity : level.getAllEntities()) {
            // Mobs with neither tag are ignored and never decide the result.
            if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                continue;
            }
            if (mob.getPersistentData().contains(FRIENDLY_TAG)) {
                friendly++;
            } else if (mob.getPersistentData().contains(ENEMY_TAG)) {
                enemy++;
            }
        }
        // Friendly is checked first, so a tick where both sides are empty counts as DEFEAT.
        if (friendly == 0) {
            return BattleResult.DEFEAT;
        }
        if (enemy == 0) {
            return BattleResult.VICTORY;
        }
        return null;
    }

    /**
     * Assigns hostile targets for friendly and enemy mobs so they fight each
     * other. Friendly mobs pick the nearest enemy; enemy mobs pick the
     * nearest friendly.
     */
    public static void refreshTargets(ServerLevel level) {
        if (level == null) {
            return;
        }
        List<Mob> friendly = new ArrayList<>();
        List<Mob> enemy = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Mob mob) || !mob.isAlive()) {
                continue;
            }
            if (mob.getPersistentData().contains(FRIENDLY_TAG)) {
                friendly.add(mob);
            } else if (mob.getPersistentData().contains(ENEMY_TAG)) {
                enemy.add(mob);
            }
        }
        for (Mob f : friendly) {
            // Only mobs without a living target are retargeted. An ongoing fight keeps its target.
            if (f.getTarget() == null || !f.getTarget().isAlive()) {
                Mob t = nearest(f, enemy);
                if (t != null) {
                    f.setTarget(t);
                }
            }
        }
        for (Mob e : enemy) {
            if (e.getTarget() == null || !e.getTarget().isAlive()) {
                Mob t = nearest(e, friendly);
                if (t != null) {
                    e.setTarget(t);
                }
            }
        }
    }

    /**
     * Compares squared distance. Returns null when the list is empty or all of its mobs are dead.
     */
    private static Mob nearest(Mob self, List<Mob> others) {
        Mob best = null;
        double bestDist = Double.MAX_VALUE;
        for (Mob o : others) {
            if (!o.isAlive()) {
                continue;
            }
            double d = self.distanceToSqr(o);
            if (d < bestDist) {
                bestDist = d;
                best = o;
            }
        }
        return best;
    }

    // =========================================================
    //  Spawning
    // =========================================================

    /**
     * Spawns {@code count} mobs of {@code entityId} on the negative-x half of
     * the war platform and returns the ones that are alive.
     */
    public static List<Mob> spawnFriendly(ServerLevel level, String entityId, int count) {
        List<Mob> spawned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Friendly x lies in [-10, 0) and z in [-10, 10), so the friendly team starts on the
            // negative-x half.
            double x = -PLATFORM_HALF + level.random.nextDouble() * PLATFORM_HALF;
            double z = -PLATFORM_HALF + level.random.nextDouble() * (PLATFORM_HALF * 2.0);
            Mob m = spawnMob(level, entityId, x, z, true);
            if (m != null && m.isAlive()) {
                spawned.add(m);
            }
        }
        return spawned;
    }

    /**
     * Spawns a random number of {@code entityId} mobs on the positive-x half
     * of the platform. The actual count is
     * {@code 1 + random.nextInt(enemyMaxCount)}.
     */
    public static int spawnEnemy(ServerLevel level, String entityId) {
        int max = LegionWarConfig.CONFIG.enemyMaxCount.get();
        // Example: a max of 5 gives 1 to 5 mobs. A max of 0 or less gives exactly 1.
        int count = 1 + level.random.nextInt(Math.max(1, max));
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // Enemy x lies in [0, 10), which is the opposite half from the friendly team.
            double x = level.random.nextDouble() * PLATFORM_HALF;
            double z = -PLATFORM_HALF + level.random.nextDouble() * (PLATFORM_HALF * 2.0);
            Mob m = spawnMob(level, entityId, x, z, false);
            if (m != null) {
                spawned++;
            }
        }
        return spawned;
    }

    public static void onPlayerEnterWar(ServerLevel battleLevel, ServerPlayer player) {
        if (battleLevel == null || player == null) {
            return;
        }
        // Leftovers from an earlier battle are removed before the new teams spawn.
        clearAllExceptPlayers(battleLevel);
        // Spawn both teams immediately if a battle is active.
        MinecraftServer server = battleLevel.getServer();
        LegionWarBattleData bd = LegionWarBattleData.get(server);
        if (bd != null && bd.isActive()) {
            // At least one friendly mob spawns even when the battle count is 0.
            spawnFriendly(battleLevel, bd.friendlyMobId(), Math.max(1, bd.battleCount()));
            spawnEnemy(battleLevel, bd.enemyMobId());
            applyFriendlyBuffs(battleLevel, bd);
            // The counter is reset so the grace and damage schedule counts from the player's
            // arrival.
            bd.setBattleTicks(0);
        }
    }

    /**
     * Buffs go only to living mobs tagged friendly. A null level or null data does nothing.
     */
    public static void applyFriendlyBuffs(ServerLevel battleLevel, LegionWarBattleData bd) {
        if (battleLevel == null || bd == null) {
            return;
        }
        List<Mob> friendly = friendlyMobs(battleLevel);
        for (Mob m : friendly) {
            if (bd.damageBoost()) {
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 0));
            }
            if (bd.speedBoost()) {
                // Amplifier 1 is level II.
                m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1));
            }
            if (bd.defenseBoost()) {
                m.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 1));
            }
        }
    }

    private static List<Mob> friendlyMobs(ServerLevel level) {
        List<Mob> result = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && mob.isAlive()
                && mob.getPersistentData().contains(FRIENDLY_TAG)) {
                result.add(mob);
            }
        }
        return result;
    }

    /**
     * Per-tick driver. Advances the battle if one is active.
     */
    public static void tickWar(MinecraftServer server) {
        if (server == null) {
            return;
        }
        ServerLevel battleLevel = server.getLevel(ModDimensions.LEGION_WAR);
        if (battleLevel == null) {
            return;
        }
        // Keep the arena free of item drops to avoid lag.
        clearDrops(battleLevel);
        LegionWarBattleData bd = LegionWarBattleData.get(server);
        if (bd == null || !bd.isActive()) {
            return;
        }
        refreshTargets(battleLevel);
        // The increment happens before reading, so the first counted tick is 1.
        bd.incrementBattleTicks();
        int bt = bd.battleTicks();
        // Damage tick after grace period.
        if (bt >= DAMAGE_START_TICKS && ((bt - DAMAGE_START_TICKS) % DAMAGE_INTERVAL) == 0) {
            damageAllMobs(battleLevel, 1.0f);
        }
        // Continuous health regeneration during battle.
        if (bd.healthRegen() && (bt % BUFF_HEAL_INTERVAL) == 0) {
            for (Mob m : friendlyMobs(battleLevel)) {
                m.heal(1.0f);
            }
        }
        // Re-apply buffs every tick.
        if (bd.damageBoost() || bd.speedBoost() || bd.defenseBoost()) {
            // The buffs last 200 to 400 ticks, and reapplying them every tick keeps them from
            // running out mid-battle.
            applyFriendlyBuffs(battleLevel, bd);
        }
        // Settlement is only checked from tick 40 on. If no enemy spawned, the result is VICTORY
        // at that tick.
        if (bt < BATTLE_GRACE_TICKS) {
            return;
        }
        // Settlement check.
        BattleResult result = tickBattle(battleLevel, bd.friendlyMobId());
        if (result == null) {
            return;
        }
        settle(server, battleLevel, bd, result);
    }

    private static void settle(MinecraftServer server, ServerLevel battleLevel,
                               LegionWarBattleData bd, BattleResult result) {
        // Null when the player is offline or no UUID is stored. Both outcome branches then skip
        // the player.
        ServerPlayer player = resolvePlayer(server, bd);
        LegionWarData data = player != null
            ? player.getData(ModAttachments.getLegionWar())
            : null;

        if (result == BattleResult.VICTORY) {
            handleVictory(player, data, bd);
        } else {
            if (player != null) {
                applyFailureEffects(player);
                player.displayClientMessage(
                    Component.translatable("message.analysis_calibration_mod_1785553869.legion_war_defeat"), false);
            }
        }
        // Cleanup arena.
        clearAllExceptPlayers(battleLevel);
        // Restore the player's gamemode + position.
        if (player != null) {
            // Read the attachment again instead of using the earlier data, because handleVictory
            // has already replaced it with the rewarded copy.
            player.setData(ModAttachments.getLegionWar(),
                player.getData(ModAttachments.getLegionWar()).clearBuffs());
            returnPlayer(player);
            // The sync is sent after the buffs are cleared. Its pending fields are fixed as false,
            // 0 and empty.
            sendSync(player);
        }
        // The battle ends even when the player is offline. In that case no reward, effect or
        // return happens.
        bd.end(battleLevel.getGameTime());
    }

    /**
     * Applies victory rewards to the player.
     * <p>When the full monster pool is already unlocked, the enemy type is no
     * longer added and the coin reward is doubled instead.</p>
     */
    private static void handleVictory(@Nullable ServerPlayer player,
                                      @Nullable LegionWarData data,
                                      LegionWarBattleData bd) {
        if (player == null || data == null) {
            return;
        }
        int count = Math.max(1, bd.battleCount());
        int ownFee = data.feeOf(bd.friendlyMobId());
        // Example: 3 mobs at a fee of 4 give a range of 18 to 27. The range width is count*3,
        // which is always positive because count is at least 1.
        int minReward = count * (ownFee + 2);
        int maxReward = count * (ownFee + 5);
        int reward = minReward + (maxReward > minReward
            ? player.getRandom().nextInt(maxReward - minReward + 1) : 0);
        int goldGain = 2 + player.getRandom().nextInt(3); // 2 to 4 gold coins per victory

        boolean allUnlocked = allPoolUnlocked(data);
        // An unset or empty enemy id unlocks and reports the zombie id.
        String enemyMob = (bd.enemyMobId() != null && !bd.enemyMobId().isEmpty())
            ? bd.enemyMobId() : "minecraft:zombie";

        if (allUnlocked) {
            // Doubled after the roll, so 18 becomes 36. No new unlock is granted.
            reward *= 2;
            LegionWarData newData = data
                .withCoins(data.coins() + reward)
                .withGoldCoins(data.goldCoins() + goldGain);
            player.setData(ModAttachments.getLegionWar(), newData);
            player.displayClientMessage(
                Component.translatable("message.analysis_calibration_mod_1785553869.legion_war_victory_double", reward), false);
        } else {
            // The fee is read after the unlock so the message shows the fee that now applies.
            LegionWarData afterUnlock = data.withUnlocked(enemyMob);
            int newFee = afterUnlock.feeOf(enemyMob);
            LegionWarData newData = afterUnlock
                .withCoins(afterUnlock.coins() + reward)
                .withGoldCoins(afterUnlock.goldCoins() + goldGain);
            player.setData(ModAttachments.getLegionWar(), newData);
            player.displayClientMessage(
                Component.translatable("message.analysis_calibration_mod_1785553869.legion_war_victory",
                    shortId(enemyMob), reward, newFee), false);
        }
    }

    /** Returns {@code true} when every monster in the configured pool has been unlocked. */
    private static boolean allPoolUnlocked(LegionWarData data) {
        for (String id : LegionWarConfig.CONFIG.monsterPool.get()) {
            if (!data.isUnlocked(id)) {
                return false;
            }
        }
        return true;
    }

    private static String shortId(String id) {
        // Example: "minecraft:zombie" becomes "zombie". An id without a colon is returned
        // unchanged.
        int slash = id.indexOf(':');
        return slash >= 0 ? id.substring(slash + 1) : id;
    }

    @Nullable
    private static ServerPlayer resolvePlayer(MinecraftServer server, LegionWarBattleData bd) {
        UUID uuid = bd.playerUuid();
        if (uuid == null) {
            return null;
        }
        return server.getPlayerList().getPlayer(uuid);
    }

    private static void sendSync(ServerPlayer player) {
        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        PacketDistributor.sendToPlayer(player,
            new ClientboundLegionWarSyncPayload(
                data.coins(),
                new ArrayList<>(data.unlocked()),
                new HashMap<>(data.stock()),
                false, 0,
                data.healthRegen(), data.damageBoost(), data.speedBoost(), data.defenseBoost(),
                data.goldCoins(),
                ""
            ));
    }

    public enum BattleResult {
        /** Enemy mobs all died (or none spawned). */
        VICTORY,
        /** Friendly mobs all died. */
        DEFEAT
    }
}
