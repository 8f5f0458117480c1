package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client sync for the Causality Etcher: the board grid, the three
 * tier counters, a state bitfield ({@link #FLAG_RUNNING} /
 * {@link #FLAG_PAUSED} / {@link #FLAG_GAMEOVER}) and the fragment bytes.
 */
public record ClientboundCausalityEtcherSyncPayload(
        byte[] grid,
        int normalCount,
        int advancedCount,
        int ultimateCount,
        int flags,
        List<Byte> fragments
) implements CustomPacketPayload {

    /** Bit: the etcher is running. */
    public static final int FLAG_RUNNING = 1;
    /** Bit: the etcher is paused. */
    public static final int FLAG_PAUSED = 1 << 1;
    /** Bit: the game is over. */
    public static final int FLAG_GAMEOVER = 1 << 2;

    /**
     * Server and client must register this same id. A payload is matched to its codec by this id
     * alone.
     */
    public static final Type<ClientboundCausalityEtcherSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "causality_etcher_sync"));
    /**
     * Fields go on the wire in this order and are read back in the same order, so reordering them
     * changes the format. The grid is a VarInt length followed by raw bytes. Fragments is a VarInt
     * count followed by one byte each. All flag bits are below 128, so flags fits in one VarInt
     * byte; running and paused together is 3.
     */
    public static final StreamCodec<io.netty.buffer.ByteBuf, ClientboundCausalityEtcherSyncPayload> STREAM_CODEC = StreamCodec
            .composite(
                    net.minecraft.network.codec.ByteBufCodecs.BYTE_ARRAY, ClientboundCausalityEtcherSyncPayload::grid,
                    ByteBufCodecs.VAR_INT, ClientboundCausalityEtcherSyncPayload::normalCount,
                    ByteBufCodecs.VAR_INT, ClientboundCausalityEtcherSyncPayload::advancedCount,
                    ByteBufCodecs.VAR_INT, ClientboundCausalityEtcherSyncPayload::ultimateCount,
                    ByteBufCodecs.VAR_INT, ClientboundCausalityEtcherSyncPayload::flags,
                    ByteBufCodecs.BYTE.apply(ByteBufCodecs.list()),
                            ClientboundCausalityEtcherSyncPayload::fragments,
                    ClientboundCausalityEtcherSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
