/*
 * Syncs a player's legion state to the client: coins, unlocked names, per-name stock counts,
 * battle and cooldown state, four buff flags, gold coins and the next enemy name.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundLegionWarSyncPayload(
        int coins,
        List<String> unlocked,
        Map<String, Integer> stock,
        boolean battleActive,
        int settleCooldown,
        boolean healthRegen,
        boolean damageBoost,
        boolean speedBoost,
        boolean defenseBoost,
        int goldCoins,
        String nextEnemy
) implements CustomPacketPayload {
    public static final Type<ClientboundLegionWarSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war_sync"));

    /**
     * Writes a count followed by each string, and decodes into a new ArrayList.
     */
    private static final StreamCodec<ByteBuf, List<String>> UNLOCKED_CODEC = ByteBufCodecs.STRING_UTF8
            .apply(ByteBufCodecs.collection(ArrayList::new));
    /**
     * Decodes into a HashMap, so the client's entry order need not match the server's. Each entry
     * is a UTF-8 key followed by a VarInt count.
     */
    private static final StreamCodec<ByteBuf, Map<String, Integer>> STOCK_CODEC = ByteBufCodecs.map(
            HashMap::new, ByteBufCodecs.STRING_UTF8, ByteBufCodecs.VAR_INT);

    /**
     * A manual codec whose decoder depends on left-to-right argument evaluation. It mirrors the
     * encoder's order exactly, so adding a field means changing both lambdas at the same position.
     */
    public static final StreamCodec<ByteBuf, ClientboundLegionWarSyncPayload> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                VarInt.write(buf, v.coins());
                UNLOCKED_CODEC.encode(buf, v.unlocked());
                STOCK_CODEC.encode(buf, v.stock());
                buf.writeBoolean(v.battleActive());
                VarInt.write(buf, v.settleCooldown());
                buf.writeBoolean(v.healthRegen());
                buf.writeBoolean(v.damageBoost());
                buf.writeBoolean(v.speedBoost());
                buf.writeBoolean(v.defenseBoost());
                VarInt.write(buf, v.goldCoins());
                // STRING_UTF8 caps strings at 32767 characters, and longer names fail to encode.
                // It also sits last, so it is the final value read.
                ByteBufCodecs.STRING_UTF8.encode(buf, v.nextEnemy());
            },
            buf -> new ClientboundLegionWarSyncPayload(
                    VarInt.read(buf),
                    UNLOCKED_CODEC.decode(buf),
                    STOCK_CODEC.decode(buf),
                    buf.readBoolean(),
                    VarInt.read(buf),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    VarInt.read(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
