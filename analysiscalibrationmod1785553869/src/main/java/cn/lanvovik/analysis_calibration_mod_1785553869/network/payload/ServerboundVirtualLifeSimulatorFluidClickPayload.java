/*
 * A payload with no components: its arrival alone is the message, identified only by TYPE.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundVirtualLifeSimulatorFluidClickPayload() implements CustomPacketPayload {
	public static final Type<ServerboundVirtualLifeSimulatorFluidClickPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "virtual_life_simulator_fluid_click"));
	/**
	 * StreamCodec.unit writes no bytes and decodes by returning this one shared instance; encoding
	 * any instance works because records without components are all equal to each other.
	 */
	public static final StreamCodec<ByteBuf, ServerboundVirtualLifeSimulatorFluidClickPayload> STREAM_CODEC = StreamCodec.unit(new ServerboundVirtualLifeSimulatorFluidClickPayload());

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
