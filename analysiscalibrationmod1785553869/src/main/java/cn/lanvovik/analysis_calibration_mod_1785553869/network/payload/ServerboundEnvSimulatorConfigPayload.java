/*
 * Holds an int and two flags for one configuration step, written and read in the order
 * STREAM_CODEC lists them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundEnvSimulatorConfigPayload(
        int rangeDelta,
        boolean toggleSwitch,
        boolean toggleTeleport)
        implements CustomPacketPayload {

    public static final Type<ServerboundEnvSimulatorConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "env_simulator_config"));

    /**
     * toggleSwitch and toggleTeleport are both one-byte BOOL entries, so only their position ties
     * each byte to its flag. A rangeDelta of 0 encodes as the single byte 0.
     */
    public static final StreamCodec<ByteBuf, ServerboundEnvSimulatorConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundEnvSimulatorConfigPayload::rangeDelta,
                    ByteBufCodecs.BOOL, ServerboundEnvSimulatorConfigPayload::toggleSwitch,
                    ByteBufCodecs.BOOL, ServerboundEnvSimulatorConfigPayload::toggleTeleport,
                    ServerboundEnvSimulatorConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
