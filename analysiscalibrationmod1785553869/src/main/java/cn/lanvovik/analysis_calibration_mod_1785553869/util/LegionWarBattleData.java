/*
 * Keeps one server-wide legion battle record in the overworld's saved data under a fixed key. It
 * holds the active flag, two mob ids, a count, the player's UUID as text, elapsed ticks, a
 * cooldown end, a pending enemy id and four buff flags. get loads the record or creates a blank
 * one, start and end switch it between active and settled, and each setter calls setDirty so the
 * change is written on the next save. save and load use the same tag keys, so a round trip
 * restores every field.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 重造军团·持久战斗状态（SavedData）。
 */
public class LegionWarBattleData extends SavedData {

    private boolean active = false;
    private String friendlyMobId = "";
    private String enemyMobId = "";
    private int battleCount = 0;
    /**
     * Stored as text and left null when no player is set; playerUuid() parses it back.
     */
    private String playerUuid = null;

    /** 战斗经过的 tick 数 */
    private int battleTicks = 0;

    /** 战斗结束后的冷却结束时间 */
    private long settleCooldownEnd = 0;

    /** 暂存的敌人 ID */
    private String pendingEnemyId = "";

    /** 玩家已激活 buff（持久化） */
    private boolean healthRegen = false;
    private boolean damageBoost = false;
    private boolean speedBoost = false;
    private boolean defenseBoost = false;

    private LegionWarBattleData() {
    }

    private static LegionWarBattleData create() {
        return new LegionWarBattleData();
    }

    /**
     * Missing keys read as the CompoundTag defaults of false, 0 or an empty string, so a blank tag
     * gives the same state as create. playerUuid is read only when present, so otherwise it stays
     * null.
     */
    private static LegionWarBattleData load(CompoundTag tag, HolderLookup.Provider registries) {
        LegionWarBattleData data = create();
        data.active = tag.getBoolean("active");
        data.friendlyMobId = tag.getString("friendlyMobId");
        data.enemyMobId = tag.getString("enemyMobId");
        data.battleCount = tag.getInt("battleCount");
        if (tag.contains("playerUuid")) {
            data.playerUuid = tag.getString("playerUuid");
        }
        data.battleTicks = tag.getInt("battleTicks");
        data.settleCooldownEnd = tag.getLong("settleCooldownEnd");
        data.pendingEnemyId = tag.getString("pendingEnemyId");
        data.healthRegen = tag.getBoolean("healthRegen");
        data.damageBoost = tag.getBoolean("damageBoost");
        data.speedBoost = tag.getBoolean("speedBoost");
        data.defenseBoost = tag.getBoolean("defenseBoost");
        return data;
    }

    /**
     * computeIfAbsent calls create when nothing is saved and load when a saved tag exists.
     */
    private static final Factory<LegionWarBattleData> FACTORY = new Factory<>(
            LegionWarBattleData::create,
            LegionWarBattleData::load
    );

    // ==================== 访问器 ====================

    public static LegionWarBattleData get(MinecraftServer server) {
        // A null server gives null instead of an exception.
        if (server == null) return null;
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "constructum_legion_war_battle");
    }

    // ==================== 战斗开始/结束 ====================

    public void start(String friendlyId, String enemyId, int count, UUID player, long now) {
        this.active = true;
        this.friendlyMobId = friendlyId;
        this.enemyMobId = enemyId;
        this.battleCount = count;
        // A null player stores null, which save then leaves out of the tag.
        this.playerUuid = player != null ? player.toString() : null;
        this.battleTicks = 0;
        this.settleCooldownEnd = 0;
        this.pendingEnemyId = "";
        this.healthRegen = false;
        this.damageBoost = false;
        this.speedBoost = false;
        this.defenseBoost = false;
        setDirty();
    }

    public void end(long now) {
        this.active = false;
        this.playerUuid = null;
        // 冷却从传入的当前时间起算
        this.settleCooldownEnd = now + 20L;
        this.pendingEnemyId = "";
        this.healthRegen = false;
        this.damageBoost = false;
        this.speedBoost = false;
        this.defenseBoost = false;
        setDirty();
    }

    // ==================== 查询 ====================

    public boolean isActive() { return active; }
    public String friendlyMobId() { return friendlyMobId; }
    public String enemyMobId() { return enemyMobId; }
    public int battleCount() { return battleCount; }

    public UUID playerUuid() {
        if (playerUuid == null) return null;
        // A malformed stored string gives null instead of an exception.
        try { return UUID.fromString(playerUuid); }
        catch (IllegalArgumentException e) { return null; }
    }

    // ==================== 战斗计时 ====================

    public int battleTicks() { return battleTicks; }

    public void setBattleTicks(int ticks) {
        this.battleTicks = ticks;
        setDirty();
    }

    public void incrementBattleTicks() {
        this.battleTicks++;
        setDirty();
    }

    /** 战斗结束后的冷却结束时间，0=战斗开始后尚未结束 */
    public long settleCooldownEnd() { return settleCooldownEnd; }

    // ==================== 暂存敌人 ====================

    public String pendingEnemyId() { return pendingEnemyId; }

    public void setPendingEnemy(String id) {
        // Null becomes an empty string, so save never writes a null, matching what load yields for
        // a missing key.
        this.pendingEnemyId = id != null ? id : "";
        setDirty();
    }

    public void clearPendingEnemy() {
        this.pendingEnemyId = "";
        setDirty();
    }

    // ==================== buff 状态 ====================

    public boolean healthRegen() { return healthRegen; }
    public boolean damageBoost() { return damageBoost; }
    public boolean speedBoost() { return speedBoost; }
    public boolean defenseBoost() { return defenseBoost; }

    public void setBuffs(boolean health, boolean damage, boolean speed, boolean defense) {
        this.healthRegen = health;
        this.damageBoost = damage;
        this.speedBoost = speed;
        this.defenseBoost = defense;
        setDirty();
    }

    // ==================== NBT ====================

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("active", active);
        tag.putString("friendlyMobId", friendlyMobId);
        tag.putString("enemyMobId", enemyMobId);
        tag.putInt("battleCount", battleCount);
        // Leaving the key out when null is what makes load's contains check keep playerUuid null.
        if (playerUuid != null) tag.putString("playerUuid", playerUuid);
        tag.putInt("battleTicks", battleTicks);
        tag.putLong("settleCooldownEnd", settleCooldownEnd);
        tag.putString("pendingEnemyId", pendingEnemyId);
        tag.putBoolean("healthRegen", healthRegen);
        tag.putBoolean("damageBoost", damageBoost);
        tag.putBoolean("speedBoost", speedBoost);
        tag.putBoolean("defenseBoost", defenseBoost);
        return tag;
    }
}
