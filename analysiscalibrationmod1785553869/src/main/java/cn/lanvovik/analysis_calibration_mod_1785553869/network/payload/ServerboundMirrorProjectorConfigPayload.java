/*
 * Packs two boolean flags, toggleShowRange then toggleEnabled, into a custom packet payload
 * identified by TYPE, and the codec writes each flag as a single byte.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundMirrorProjectorConfigPayload(boolean toggleShowRange,
                                                      boolean toggleEnabled) implements CustomPacketPayload {
	public static final Type<ServerboundMirrorProjectorConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "mirror_projector_config"));
	/**
	 * Pair order fixes the byte order: the first byte is toggleShowRange and the second is
	 * toggleEnabled, so swapping the pairs would silently swap the two flags when the other end
	 * decodes.
	 */
	public static final StreamCodec<ByteBuf, ServerboundMirrorProjectorConfigPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL,
			ServerboundMirrorProjectorConfigPayload::toggleShowRange,
			ByteBufCodecs.BOOL,
			ServerboundMirrorProjectorConfigPayload::toggleEnabled,
			ServerboundMirrorProjectorConfigPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
