/*
 * Carries a legion war command from client to server. It holds an action code, a mob id string and
 * a count, encoded as VarInt, length-prefixed UTF-8 string and VarInt, in that order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundLegionWarPayload(int action, String mobId, int count) implements CustomPacketPayload {
    /**
     * Codes 0 to 4 select the operation. mobId and count are sent with every action, so commands
     * that do not need them still carry some value.
     */
    public static final int ACTION_BUY = 0;
    public static final int ACTION_START = 1;
    public static final int ACTION_RESET = 2;
    public static final int ACTION_BUY_BUFF = 3;
    public static final int ACTION_EXTRACT = 4;

    public static final Type<ServerboundLegionWarPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "legion_war"));

    /**
     * The string is written as a VarInt byte length followed by its UTF-8 bytes. A 6-character
     * ASCII id therefore costs 7 bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundLegionWarPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundLegionWarPayload::action,
            ByteBufCodecs.STRING_UTF8, ServerboundLegionWarPayload::mobId,
            ByteBufCodecs.VAR_INT, ServerboundLegionWarPayload::count,
            ServerboundLegionWarPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
