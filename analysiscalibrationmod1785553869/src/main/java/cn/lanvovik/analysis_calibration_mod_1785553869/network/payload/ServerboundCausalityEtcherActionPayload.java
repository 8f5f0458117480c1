/*
 * Carries one client-to-server causality etcher command as an action code plus three integer
 * arguments. STREAM_CODEC writes the four values as VarInts in declaration order and reads them
 * back in the same order. TYPE ties the payload to its channel id. The ACTION_ constants list the
 * codes that action may hold. What data1 to data3 mean for a given code is decided by whoever
 * handles the payload.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundCausalityEtcherActionPayload(
        int action,
        int data1,
        int data2,
        int data3
) implements CustomPacketPayload {
    /**
     * Codes run from 0 to 11 with no gaps. The codec passes any int through unchanged, whether or
     * not it matches one of these constants.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PAUSE = 1;
    public static final int ACTION_LEFT = 2;
    public static final int ACTION_RIGHT = 3;
    public static final int ACTION_ROTATE = 4;
    public static final int ACTION_ACCELERATE = 5;
    public static final int ACTION_DECELERATE = 6;
    public static final int ACTION_TARGET = 7;
    public static final int ACTION_OPEN_INVENTORY = 8;
    public static final int ACTION_SWITCH_RECIPE = 9;
    public static final int ACTION_CRAFT = 10;
    public static final int ACTION_RESET = 11;

    public static final Type<ServerboundCausalityEtcherActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "causality_etcher_action"));

    /**
     * A VarInt takes 1 byte for 0 to 127 and up to 5 bytes for larger values. A negative value
     * always takes 5 bytes. For example, ACTION_RESET (11) costs one byte, while a data1 of -1
     * costs five.
     */
    public static final StreamCodec<ByteBuf, ServerboundCausalityEtcherActionPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundCausalityEtcherActionPayload::action,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundCausalityEtcherActionPayload::data1,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundCausalityEtcherActionPayload::data2,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundCausalityEtcherActionPayload::data3,
            ServerboundCausalityEtcherActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
