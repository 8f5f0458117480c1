/*
 * Sends a fortune dice request from client to server as an action code and three integer
 * arguments. All four are encoded as VarInts in declaration order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundFortuneDiceRollPayload(
        int action,
        int data1,
        int data2,
        int data3
) implements CustomPacketPayload {

    /**
     * ACTION_ROLL is the only code defined here. data1 to data3 are always sent with it but have
     * no fixed meaning inside this record.
     */
    public static final int ACTION_ROLL = 0;

    public static final Type<ServerboundFortuneDiceRollPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "fortune_dice_roll"));

    /**
     * Every field is sent even when unused. Four zeros therefore still cost four bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundFortuneDiceRollPayload> STREAM_CODEC = StreamCodec.composite(
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundFortuneDiceRollPayload::action,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundFortuneDiceRollPayload::data1,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundFortuneDiceRollPayload::data2,
            net.minecraft.network.codec.ByteBufCodecs.VAR_INT, ServerboundFortuneDiceRollPayload::data3,
            ServerboundFortuneDiceRollPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
