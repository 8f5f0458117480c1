/*
 * Carries the geological survey map state with each UI action. That state is the map centre, the
 * selected rectangle given by its minimum and maximum X and Z, a base layer and a thickness. All
 * nine ints travel as untagged VarInts in declaration order, and the writer and reader must list
 * them in that same order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server geological survey map UI actions.
 */
public record ServerboundGeologicalSurveyActionPayload(
        int action,
        int mapCenterX,
        int mapCenterZ,
        int selMinX,
        int selMinZ,
        int selMaxX,
        int selMaxZ,
        int baseLayer,
        int thickness
) implements CustomPacketPayload {

    public static final Type<ServerboundGeologicalSurveyActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "geological_survey_action"));

    /**
     * VarInts carry no field names. Swapping two writes without swapping the matching reads would
     * silently swap the two values on the receiving side.
     */
    public static final StreamCodec<ByteBuf, ServerboundGeologicalSurveyActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // World coordinates are often negative, and a negative VarInt always takes five
                // bytes. For example, a mapCenterX of 300 costs 2 bytes, but -300 costs 5.
                VarInt.write(buf, p.action);
                VarInt.write(buf, p.mapCenterX);
                VarInt.write(buf, p.mapCenterZ);
                VarInt.write(buf, p.selMinX);
                VarInt.write(buf, p.selMinZ);
                VarInt.write(buf, p.selMaxX);
                VarInt.write(buf, p.selMaxZ);
                VarInt.write(buf, p.baseLayer);
                VarInt.write(buf, p.thickness);
            },
            buf -> new ServerboundGeologicalSurveyActionPayload(
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf),
                    VarInt.read(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
