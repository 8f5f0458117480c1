// Stand-in for Minecraft's MapItemSavedData: a map's 128x128 colour bytes, centre, scale and
// dimension, saved to NBT; MapPatch carries a rectangle of colours to a client copy.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final boolean trackingPosition;
    public final boolean unlimitedTracking;
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[128 * 128];

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean trackingPosition, boolean unlimitedTracking,
                             boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.trackingPosition = trackingPosition;
        this.unlimitedTracking = unlimitedTracking;
        this.locked = locked;
        this.dimension = dimension;
    }

    /** A blank map whose 128<<scale wide grid cell holds (x, z). */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 << scale;
        int cellX = (int) Math.floor((x + 64.0) / size);
        int cellZ = (int) Math.floor((z + 64.0) / size);
        return new MapItemSavedData(cellX * size + size / 2 - 64, cellZ * size + size / 2 - 64, scale,
                trackingPosition, unlimitedTracking, false, dimension);
    }

    public static SavedData.Factory<MapItemSavedData> factory() {
        return new SavedData.Factory<>(() -> {
            throw new IllegalStateException("Maps are made with createFresh");
        }, MapItemSavedData::load);
    }

    /**
     * Reads only the fields shown; Minecraft's load also reads the banner and frame marker lists,
     * which this stub drops.
     */
    public static MapItemSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("dimension")));
        MapItemSavedData data = new MapItemSavedData(tag.getInt("xCenter"), tag.getInt("zCenter"),
                (byte) Math.max(0, Math.min(tag.getByte("scale"), 4)), tag.getBoolean("trackingPosition"),
                tag.getBoolean("unlimitedTracking"), tag.getBoolean("locked"), dim);
        byte[] saved = tag.getByteArray("colors");
        if (saved.length == data.colors.length) data.colors = saved;
        return data;
    }

    /**
     * Writes no banner or frame lists, unlike Minecraft's save.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("dimension", dimension.location().toString());
        tag.putInt("xCenter", centerX);
        tag.putInt("zCenter", centerZ);
        tag.putByte("scale", scale);
        tag.putByteArray("colors", colors.clone());
        tag.putBoolean("trackingPosition", trackingPosition);
        tag.putBoolean("unlimitedTracking", unlimitedTracking);
        tag.putBoolean("locked", locked);
        return tag;
    }

    public boolean updateColor(int x, int z, byte color) {
        int i = x + z * 128;
        if (colors[i] == color) return false;
        colors[i] = color;
        setDirty();
        return true;
    }

    /**
     * Goes through updateColor, so an equal colour is skipped; Minecraft's setColor always writes
     * the byte and also marks that cell in each holding player's dirty region, which this stub
     * does not track.
     */
    public void setColor(int x, int z, byte color) { updateColor(x, z, color); }

    /** A rectangle of colours, as sent to clients. */
    public record MapPatch(int startX, int startY, int width, int height, byte[] mapColors) {
        public void applyToMap(MapItemSavedData data) {
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    data.setColor(startX + i, startY + j, mapColors[i + j * width]);
                }
            }
        }
    }
}
