/*
 * Sends the client a list of input id strings and one output id string for a trade.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundVoidTradeItemsPayload(
        List<String> inputs,
        String output
) implements CustomPacketPayload {
    public static final Type<ClientboundVoidTradeItemsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "void_trade_items"));

    /**
     * Inputs are written as a count plus UTF-8 strings, then the output string. No registry lookup
     * happens, so unknown ids pass through unchanged.
     */
    public static final StreamCodec<ByteBuf, ClientboundVoidTradeItemsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ClientboundVoidTradeItemsPayload::inputs,
            ByteBufCodecs.STRING_UTF8, ClientboundVoidTradeItemsPayload::output,
            ClientboundVoidTradeItemsPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
