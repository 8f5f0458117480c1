/*
 * Bundles two ints, hpToSave and flToSave, with a toggleEnabled flag into one custom packet
 * payload; the composite codec writes them in that order and rebuilds the record from the same
 * sequence on decode.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundStatusRecorderConfigPayload(int hpToSave, int flToSave,
                                                     boolean toggleEnabled) implements CustomPacketPayload {
    public static final Type<ServerboundStatusRecorderConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "status_recorder_config"));
    /**
     * Each int is sent as a var-int, so the size varies: hpToSave 20 and flToSave 300 with
     * toggleEnabled true take 1 + 2 + 1 = 4 bytes, because 300 exceeds 127 and needs a second
     * byte.
     */
    public static final StreamCodec<ByteBuf, ServerboundStatusRecorderConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ServerboundStatusRecorderConfigPayload::hpToSave,
            ByteBufCodecs.VAR_INT,
            ServerboundStatusRecorderConfigPayload::flToSave,
            ByteBufCodecs.BOOL,
            ServerboundStatusRecorderConfigPayload::toggleEnabled,
            ServerboundStatusRecorderConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
