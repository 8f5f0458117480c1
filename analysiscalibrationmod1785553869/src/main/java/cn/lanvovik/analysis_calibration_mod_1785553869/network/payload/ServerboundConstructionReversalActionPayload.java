/*
 * Sends a single integer action code for construction reversal from client to server. It uses a
 * hand-written codec instead of a composite one.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundConstructionReversalActionPayload(int action) implements CustomPacketPayload {
    public static final Type<ServerboundConstructionReversalActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "construction_reversal_action"));

    /**
     * Writes the action as exactly one VarInt and reads exactly one back, so the encoding is 1 to
     * 5 bytes. The result is the same as a one-field composite codec built on VAR_INT.
     */
    public static final StreamCodec<ByteBuf, ServerboundConstructionReversalActionPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> VarInt.write(buf, p.action()),
            buf -> new ServerboundConstructionReversalActionPayload(VarInt.read(buf))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
