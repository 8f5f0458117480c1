/*
 * Packs two flags, toggleEnabled then toggleAutoEject, into a custom packet payload whose codec
 * writes each flag as one byte.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundVirtualLifeSimulatorConfigPayload(boolean toggleEnabled,
														   boolean toggleAutoEject) implements CustomPacketPayload {
	public static final Type<ServerboundVirtualLifeSimulatorConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "virtual_life_simulator_config"));
	/**
	 * The wire layout is exactly two bytes in component order, so adding a field means extending
	 * this composite and the record together. Both ends must use the changed codec, or decoding
	 * reads the wrong bytes.
	 */
	public static final StreamCodec<ByteBuf, ServerboundVirtualLifeSimulatorConfigPayload> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL,
			ServerboundVirtualLifeSimulatorConfigPayload::toggleEnabled,
			ByteBufCodecs.BOOL,
			ServerboundVirtualLifeSimulatorConfigPayload::toggleAutoEject,
			ServerboundVirtualLifeSimulatorConfigPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
