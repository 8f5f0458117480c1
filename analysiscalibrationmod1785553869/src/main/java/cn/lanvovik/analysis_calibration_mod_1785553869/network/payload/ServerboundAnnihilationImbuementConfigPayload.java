/*
 * Holds six settings for an upper group and a lower group, each an int delta and two flags.
 * STREAM_CODEC writes the fields in the order it lists them and rebuilds the record by passing
 * them to the constructor in that same order. type() gives the network layer the TYPE id under
 * which that codec is looked up.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundAnnihilationImbuementConfigPayload(
        int upperRangeDelta,
        boolean toggleUpperEnabled,
        boolean toggleUpperShowRange,
        int lowerRangeDelta,
        boolean toggleLowerEnabled,
        boolean toggleLowerShowRange)
        implements CustomPacketPayload {

    public static final Type<ServerboundAnnihilationImbuementConfigPayload> TYPE = new Type<>
            (ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "annihilation_imbuement_config"));

    /**
     * Entries must stay in constructor order. Swapping the two BOOL entries of one group still
     * compiles, but a decoded packet would then carry the show-range flag in the enabled slot.
     * Each VAR_INT takes one byte for values 0 to 127, but five bytes for any negative delta such
     * as -1.
     */
    public static final StreamCodec<ByteBuf, ServerboundAnnihilationImbuementConfigPayload> STREAM_CODEC = StreamCodec
            .composite(
                    ByteBufCodecs.VAR_INT, ServerboundAnnihilationImbuementConfigPayload::upperRangeDelta,
                    ByteBufCodecs.BOOL, ServerboundAnnihilationImbuementConfigPayload::toggleUpperEnabled,
                    ByteBufCodecs.BOOL, ServerboundAnnihilationImbuementConfigPayload::toggleUpperShowRange,
                    ByteBufCodecs.VAR_INT, ServerboundAnnihilationImbuementConfigPayload::lowerRangeDelta,
                    ByteBufCodecs.BOOL, ServerboundAnnihilationImbuementConfigPayload::toggleLowerEnabled,
                    ByteBufCodecs.BOOL, ServerboundAnnihilationImbuementConfigPayload::toggleLowerShowRange,
                    ServerboundAnnihilationImbuementConfigPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        // Every instance returns the one static TYPE, so all packets of this record share one id.
        return TYPE;
    }
}
