/*
 * Sends a single long, targetPos, under the energy_divider_toggle id.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundEnergyDividerTogglePayload(long targetPos) implements CustomPacketPayload {

    public static final Type<ServerboundEnergyDividerTogglePayload> TYPE = new Type<>
            (ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "energy_divider_toggle"));

    /**
     * VAR_LONG stores seven bits per byte, so small non-negative values stay short, while any
     * negative long takes the full ten bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundEnergyDividerTogglePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ServerboundEnergyDividerTogglePayload::targetPos,
            ServerboundEnergyDividerTogglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
