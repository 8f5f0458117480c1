/*
 * Defines a client-to-server packet that carries a block position and an aiming flag, tagged with
 * a namespaced type id and read and written by a composed codec.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: 瞄准包，携带目标方块位置与是否处于瞄准状态。
 */
public record ServerboundTelekineticAimPayload(BlockPos pos, boolean aiming) implements CustomPacketPayload {

    public static final Type<ServerboundTelekineticAimPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "telekinetic_aim")
    );

    /**
     * Fields are written in the order listed, position then flag, and decoded in that same order
     * into the canonical constructor.
     */
    public static final StreamCodec<ByteBuf, ServerboundTelekineticAimPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ServerboundTelekineticAimPayload::pos,
            ByteBufCodecs.BOOL, ServerboundTelekineticAimPayload::aiming,
            ServerboundTelekineticAimPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
