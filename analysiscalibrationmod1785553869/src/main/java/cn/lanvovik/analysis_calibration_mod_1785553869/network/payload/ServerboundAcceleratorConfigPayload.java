/*
 * Sent from client to server with an enabled flag and a multiplier given as an integer percent.
 * They are encoded as one boolean byte, then a var-int.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundAcceleratorConfigPayload(boolean enabled, int multiplierPercent) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerboundAcceleratorConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "accelerator_config"));

    /**
     * The codec does not bound multiplierPercent, so any int decodes. For example, 150 takes two
     * var-int bytes and a negative value takes five.
     */
    public static final StreamCodec<ByteBuf, ServerboundAcceleratorConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            ServerboundAcceleratorConfigPayload::enabled,
            ByteBufCodecs.VAR_INT,
            ServerboundAcceleratorConfigPayload::multiplierPercent,
            ServerboundAcceleratorConfigPayload::new
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
