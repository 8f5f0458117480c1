/*
 * Sends one biome id string under the env_simulator_biome id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * biomeId is a plain String, not a ResourceLocation, so decoding does not parse it as an id. Any
 * string, including an empty one, arrives as sent.
 */
public record ServerboundEnvSimulatorBiomePayload(String biomeId) implements CustomPacketPayload {

    public static final Type<ServerboundEnvSimulatorBiomePayload> TYPE = new Type<>
            (ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "env_simulator_biome"));

    public static final StreamCodec<ByteBuf, ServerboundEnvSimulatorBiomePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ServerboundEnvSimulatorBiomePayload::biomeId,
            ServerboundEnvSimulatorBiomePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
