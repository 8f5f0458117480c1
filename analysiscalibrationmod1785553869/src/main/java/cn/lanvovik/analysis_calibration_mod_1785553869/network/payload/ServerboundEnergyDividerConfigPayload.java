/*
 * Carries an int and two flags for one configuration change, encoded and decoded in the order
 * STREAM_CODEC lists them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundEnergyDividerConfigPayload(
        int rangeDelta,
        boolean toggleShowRange,
        boolean toggleEnabled)
        implements CustomPacketPayload {

    public static final Type<ServerboundEnergyDividerConfigPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "energy_divider_config"));

    /**
     * Here the show-range flag comes before the enabled flag, the reverse of the annihilation
     * payload. Reordering these two BOOL entries compiles but mixes up the flags. A rangeDelta of
     * 3 takes one byte, while -3 takes five.
     */
    public static final StreamCodec<ByteBuf, ServerboundEnergyDividerConfigPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundEnergyDividerConfigPayload::rangeDelta,
                    ByteBufCodecs.BOOL, ServerboundEnergyDividerConfigPayload::toggleShowRange,
                    ByteBufCodecs.BOOL, ServerboundEnergyDividerConfigPayload::toggleEnabled,
                    ServerboundEnergyDividerConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
