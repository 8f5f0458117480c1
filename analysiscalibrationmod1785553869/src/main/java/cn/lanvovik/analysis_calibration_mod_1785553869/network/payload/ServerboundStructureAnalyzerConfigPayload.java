/*
 * Sends two structure analyzer toggle flags from client to server. They are encoded as two boolean
 * bytes in declaration order.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server 结构分析仪配置同步包。
 */
public record ServerboundStructureAnalyzerConfigPayload(
        boolean toggleEnabled,
        boolean toggleAutoEject
) implements CustomPacketPayload {

    public static final Type<ServerboundStructureAnalyzerConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "structure_analyzer_config")
    );

    /**
     * toggleEnabled is written first and toggleAutoEject second, so every packet is exactly two
     * bytes. For example, true and false encode as 1, 0.
     */
    public static final StreamCodec<ByteBuf, ServerboundStructureAnalyzerConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ServerboundStructureAnalyzerConfigPayload::toggleEnabled,
            ByteBufCodecs.BOOL, ServerboundStructureAnalyzerConfigPayload::toggleAutoEject,
            ServerboundStructureAnalyzerConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
