/*
 * Defines a client-to-server packet carrying a single integer action code, tagged with a
 * namespaced type id and serialized by a one-field codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: 气象指挥官动作包，action 为动作编号。
 */
public record ServerboundWeatherCommanderActionPayload(int action) implements CustomPacketPayload {

    public static final Type<ServerboundWeatherCommanderActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "weather_commander_action")
    );

    /**
     * The action goes out as a variable-length int, so small codes take one byte on the wire while
     * a negative code takes five.
     */
    public static final StreamCodec<ByteBuf, ServerboundWeatherCommanderActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundWeatherCommanderActionPayload::action,
            ServerboundWeatherCommanderActionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
