/*
 * An empty payload whose meaning is carried entirely by its TYPE id; the codec reads and writes no
 * fields.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundVoidDissolverFluidClickPayload() implements CustomPacketPayload {
	public static final Type<ServerboundVoidDissolverFluidClickPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "void_dissolver_fluid_click"));
	/**
	 * The unit codec returns the same preallocated instance on every decode, so receivers get one
	 * shared object, which is harmless because the record holds no state.
	 */
	public static final StreamCodec<ByteBuf, ServerboundVoidDissolverFluidClickPayload> STREAM_CODEC = StreamCodec.unit(new ServerboundVoidDissolverFluidClickPayload());

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
