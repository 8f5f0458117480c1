/*
 * Wraps a single int, mode, as a custom packet payload; the codec writes it as a variable-length
 * int and decodes it straight back into the record.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundPropertyUsurperConfigPayload(int mode) implements CustomPacketPayload {
    public static final Type<ServerboundPropertyUsurperConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "property_usurper_config"));
    /**
     * VAR_INT takes one byte for values 0 to 127, so mode 2 is sent as one byte, while any
     * negative value takes five; the codec applies no range check, so the receiver gets whatever
     * int was sent.
     */
    public static final StreamCodec<ByteBuf, ServerboundPropertyUsurperConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ServerboundPropertyUsurperConfigPayload::mode,
            ServerboundPropertyUsurperConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
