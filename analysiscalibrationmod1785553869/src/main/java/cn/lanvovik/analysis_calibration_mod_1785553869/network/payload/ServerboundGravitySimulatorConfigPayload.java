/*
 * Sends a relative gravity simulator adjustment from client to server. It holds two signed deltas
 * followed by three toggle flags. The codec writes the deltas as VarInts and each flag as one
 * byte. A payload of two zeros and three falses asks for no change, and it encodes to five bytes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server 重力模拟器配置同步包。
 * <p>
 * 语义均为“增量/切换”：
 * <ul>
 *     <li>rangeDelta: 范围增量</li>
 *     <li>accelDelta: 加速度增量</li>
 *     <li>toggleReverseGravity: 切换正/反重力</li>
 *     <li>toggleShowRange: 切换范围可视化</li>
 *     <li>toggleEnabled: 切换启停</li>
 * </ul>
 */
public record ServerboundGravitySimulatorConfigPayload(
        int rangeDelta,
        int accelDelta,
        boolean toggleReverseGravity,
        boolean toggleShowRange,
        boolean toggleEnabled
) implements CustomPacketPayload {

    public static final Type<ServerboundGravitySimulatorConfigPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "gravity_simulator_config")
    );

    /**
     * The wire order is rangeDelta, accelDelta, then the three booleans. Negative deltas cost five
     * bytes each, so a packet is between 5 bytes (both deltas 0 to 127) and 13 bytes (both deltas
     * negative).
     */
    public static final StreamCodec<ByteBuf, ServerboundGravitySimulatorConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundGravitySimulatorConfigPayload::rangeDelta,
            ByteBufCodecs.VAR_INT, ServerboundGravitySimulatorConfigPayload::accelDelta,
            ByteBufCodecs.BOOL, ServerboundGravitySimulatorConfigPayload::toggleReverseGravity,
            ByteBufCodecs.BOOL, ServerboundGravitySimulatorConfigPayload::toggleShowRange,
            ByteBufCodecs.BOOL, ServerboundGravitySimulatorConfigPayload::toggleEnabled,
            ServerboundGravitySimulatorConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
