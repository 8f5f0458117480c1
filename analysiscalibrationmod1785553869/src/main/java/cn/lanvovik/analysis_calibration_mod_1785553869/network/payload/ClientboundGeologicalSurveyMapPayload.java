/*
 * Sends a map id, an origin, an optional selection rectangle and two layer values from server to
 * client, using a hand-written codec rather than a composite.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server -> client sync for the geological survey map. Field order on the wire:
 * mapId, originX, originZ, hasSelection, selMin/Max X/Z, baseLayer, thickness.
 */
public record ClientboundGeologicalSurveyMapPayload(
        int mapId,
        int originX,
        int originZ,
        boolean hasSelection,
        int selMinX,
        int selMinZ,
        int selMaxX,
        int selMaxZ,
        int baseLayer,
        int thickness
) implements CustomPacketPayload {
    public static final Type<ClientboundGeologicalSurveyMapPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "geological_survey_map"));

    /**
     * Written with StreamCodec.of, likely because the record has more fields than a composite here
     * takes. The reader relies on Java evaluating constructor arguments left to right, so the
     * reads happen in the same order as the writes.
     */
    public static final StreamCodec<ByteBuf, ClientboundGeologicalSurveyMapPayload> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                VarInt.write(buf, v.mapId());
                VarInt.write(buf, v.originX());
                VarInt.write(buf, v.originZ());
                // The four selection bounds are written even when hasSelection is false, so the
                // layout never changes. The client must check the flag before trusting them.
                buf.writeBoolean(v.hasSelection());
                // VarInt has no zigzag step, so a negative coordinate such as -5 takes five bytes,
                // while 5 takes one.
                VarInt.write(buf, v.selMinX());
                VarInt.write(buf, v.selMinZ());
                VarInt.write(buf, v.selMaxX());
                VarInt.write(buf, v.selMaxZ());
                VarInt.write(buf, v.baseLayer());
                VarInt.write(buf, v.thickness());
            },
            buf -> new ClientboundGeologicalSurveyMapPayload(
                    VarInt.read(buf), VarInt.read(buf), VarInt.read(buf),
                    buf.readBoolean(),
                    VarInt.read(buf), VarInt.read(buf), VarInt.read(buf), VarInt.read(buf),
                    VarInt.read(buf), VarInt.read(buf)
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
