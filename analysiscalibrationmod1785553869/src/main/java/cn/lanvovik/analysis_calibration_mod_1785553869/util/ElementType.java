/*
 * Names the seven element kinds by lowercase string ids. Both the Codec used for saved data and
 * the StreamCodec used for network sync convert through byName and getSerializedName. An unknown
 * string therefore decodes to WIND instead of producing an error.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum ElementType implements StringRepresentable {
	WIND("wind"),
	FIRE("fire"),
	WATER("water"),
	GRASS("grass"),
	THUNDER("thunder"),
	ICE("ice"),
	ROCK("rock");

	private final String serializedName;

	public static final Codec<ElementType> CODEC = Codec.STRING.xmap(ElementType::byName, ElementType::getSerializedName);

	public static final StreamCodec<ByteBuf, ElementType> STREAM_CODEC =
			ByteBufCodecs.STRING_UTF8.map(ElementType::byName, ElementType::getSerializedName);

	ElementType(String serializedName) {
		this.serializedName = serializedName;
	}

	/**
	 * Scans the values in declaration order. Any name that matches none of them, null included,
	 * falls through to WIND; for example, "lava" returns WIND.
	 */
	public static ElementType byName(String name) {
		for (ElementType element : values()) {
			if (element.serializedName.equals(name)) {
				return element;
			}
		}
		return WIND;
	}

	@Override
	public String getSerializedName() {
		return serializedName;
	}
}
