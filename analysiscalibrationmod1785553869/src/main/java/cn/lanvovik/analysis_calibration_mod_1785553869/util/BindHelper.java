/*
 * Tracks which mob a player has bound and how many transfers remain. Both are kept in player
 * attachments, and a static mob-to-player map mirrors each link so a mob's death can find its
 * owner. bind stores a one-element mob list with a fresh BIND_TRANSFER_COUNT, consumeTransfer
 * counts down, and clear or onMobDeath empty the list and zero the count. isBound looks only at
 * the count, while isBoundTo and findBoundMobInLevel look only at the list.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * 生物绑定工具类。
 * <p>
 * 绑定信息通过 NeoForge Attachment 持久化在玩家身上：
 * - 绑定的生物 UUID
 * - 剩余传送次数
 */
public final class BindHelper {

    /** 绑定的固定传送次数 */
    public static final int BIND_TRANSFER_COUNT = 10;

    private BindHelper() {
    }

    /** 生物 UUID → 玩家 UUID 的反向索引，用于生物死亡时清理绑定 */
    private static final ConcurrentHashMap<UUID, UUID> BOUND_MOB_TO_PLAYER = new ConcurrentHashMap<>();

    // ==================== 查询 ====================

    /** 玩家是否拥有可用绑定（剩余次数 > 0） */
    public static boolean isBound(Player player) {
        return player.getData(ModAttachments.getBindingRemainingTransfers().get()) > 0;
    }

    /** 玩家是否绑定了指定 UUID 的生物 */
    public static boolean isBoundTo(Player player, UUID mobUuid) {
        return player.getData(ModAttachments.getBoundMobUuid().get()).contains(mobUuid);
    }

    // ==================== 修改 ====================

    /** 绑定生物，重置剩余传送次数 */
    public static void bind(Player player, UUID mobUuid) {
        // The new ArrayList keeps the stored list mutable, and any earlier bound mob is replaced
        // rather than appended.
        player.setData(ModAttachments.getBoundMobUuid().get(), new ArrayList<>(List.of(mobUuid)));
        player.setData(ModAttachments.getBindingRemainingTransfers().get(), BIND_TRANSFER_COUNT);
        UUID playerUuid = player.getUUID();
        // 移除此前绑定生物的索引，避免旧生物死亡时清掉新的绑定
        BOUND_MOB_TO_PLAYER.entrySet().removeIf(e -> e.getValue().equals(playerUuid));
        // 记录到反向索引，以便生物死亡时清理
        BOUND_MOB_TO_PLAYER.put(mobUuid, playerUuid);
    }

    /** 清除绑定（次数归零） */
    public static void clear(Player player) {
        player.setData(ModAttachments.getBoundMobUuid().get(), new ArrayList<>());
        player.setData(ModAttachments.getBindingRemainingTransfers().get(), 0);
        UUID playerUuid = player.getUUID();
        BOUND_MOB_TO_PLAYER.entrySet().removeIf(e -> e.getValue().equals(playerUuid));
    }

    /** 消耗一次传送次数，用完则自动清除绑定。 */
    public static void consumeTransfer(Player player) {
        int remaining = player.getData(ModAttachments.getBindingRemainingTransfers().get());
        // The last use clears the binding: from 2 the count drops to 1, and from 1 the next call
        // clears it to 0. A fresh bind therefore allows exactly ten calls before isBound turns
        // false.
        if (remaining <= 1) {
            clear(player);
        } else {
            player.setData(ModAttachments.getBindingRemainingTransfers().get(), remaining - 1);
        }
    }

    /** 获取剩余传送次数 */
    public static int getRemainingTransfers(Player player) {
        return player.getData(ModAttachments.getBindingRemainingTransfers().get());
    }

    /** 在服务端当前世界内查找已绑定的生物 */
    public static LivingEntity findBoundMobInLevel(Player player) {
        List<UUID> bound = player.getData(ModAttachments.getBoundMobUuid().get());
        if (bound.isEmpty()) return null;
        if (player.level() instanceof ServerLevel serverLevel) {
            // Only the first UUID is used, and only among entities in the player's current level.
            // The result is null on the client, for an unloaded mob or for a non-living entity.
            var entity = serverLevel.getEntity(bound.get(0));
            return entity instanceof LivingEntity living ? living : null;
        }
        return null;
    }

    // ==================== 生物死亡清理 ====================

    /** 生物死亡时，从绑定该生物的玩家身上清除绑定 */
    public static void onMobDeath(LivingEntity mob) {
        // remove both reads and deletes the entry, so a repeated death for the same UUID stops at
        // the null check.
        UUID playerUuid = BOUND_MOB_TO_PLAYER.remove(mob.getUUID());
        if (playerUuid == null) return;
        // 尝试通过玩家 UUID 找到在线玩家并清除绑定
        if (mob.level() instanceof ServerLevel serverLevel) {
            // The owner is found through the server's player list, whatever level they are in. The
            // attachments are written directly because the index entry is already gone.
            var player = serverLevel.getServer().getPlayerList().getPlayer(playerUuid);
            if (player != null) {
                player.setData(ModAttachments.getBoundMobUuid().get(), new ArrayList<>());
                player.setData(ModAttachments.getBindingRemainingTransfers().get(), 0);
            }
        }
    }
}
