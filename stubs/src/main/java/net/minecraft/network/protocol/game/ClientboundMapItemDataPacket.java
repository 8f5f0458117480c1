// Stand-in for Minecraft's ClientboundMapItemDataPacket: a map's id, scale, lock and colour patch for a client;
// applyToMap puts the patch into the client's copy of the map. (Map decorations are not modelled.)
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public record ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, Optional<List<?>> decorations,
                                           Optional<MapItemSavedData.MapPatch> colorPatch) implements Packet<ClientGamePacketListener> {
    public ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, @Nullable Collection<?> decorations,
                                        @Nullable MapItemSavedData.MapPatch colorPatch) {
        this(mapId, scale, locked, decorations == null ? Optional.empty() : Optional.of(List.copyOf(decorations)), Optional.ofNullable(colorPatch));
    }

    public void applyToMap(MapItemSavedData data) { colorPatch.ifPresent(p -> p.applyToMap(data)); }

    @Override
    public void handle(ClientGamePacketListener listener) { listener.handleMapItemData(this); }
}
