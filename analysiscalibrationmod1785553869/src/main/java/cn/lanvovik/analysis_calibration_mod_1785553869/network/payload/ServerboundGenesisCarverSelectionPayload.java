/*
 * Carries a category number, a string id and a select flag as one payload, decoded in the order
 * STREAM_CODEC lists them.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundGenesisCarverSelectionPayload(int category, String id, boolean select)
        implements CustomPacketPayload {

    public static final Type<ServerboundGenesisCarverSelectionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "genesis_carver_selection"));

    /**
     * The three entries have different types, so reordering them fails to compile instead of
     * silently swapping values. The category is a VAR_INT, so category 2 costs one byte. Any int
     * decodes here, and the receiver gives the number its meaning.
     */
    public static final StreamCodec<ByteBuf, ServerboundGenesisCarverSelectionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ServerboundGenesisCarverSelectionPayload::category,
                    ByteBufCodecs.STRING_UTF8, ServerboundGenesisCarverSelectionPayload::id,
                    ByteBufCodecs.BOOL, ServerboundGenesisCarverSelectionPayload::select,
                    ServerboundGenesisCarverSelectionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
