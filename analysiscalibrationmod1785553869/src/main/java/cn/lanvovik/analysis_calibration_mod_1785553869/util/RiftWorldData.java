package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

// Records the single currently registered rift in the overworld's saved data.
public class RiftWorldData extends SavedData {
    /**
     * A non-null uuid is what marks a rift as recorded; the other fields may still be null.
     */
    private String uuid = null;
    private ResourceLocation dimension = null;
    private BlockPos pos = null;
    private boolean protectedRift = false;

    private RiftWorldData() {
    }

    private static RiftWorldData create() {
        return new RiftWorldData();
    }

    /**
     * Every key is optional. A missing "protected" key reads as false.
     */
    private static RiftWorldData load(CompoundTag tag, HolderLookup.Provider registries) {
        RiftWorldData data = create();
        if (tag.contains("uuid")) {
            data.uuid = tag.getString("uuid");
        }
        if (tag.contains("dim")) {
            // tryParse gives null for a malformed id, so a rift can load with no dimension.
            data.dimension = ResourceLocation.tryParse(tag.getString("dim"));
        }
        if (tag.contains("x")) {
            // y and z are read only alongside x; missing ones read as 0.
            data.pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        }
        data.protectedRift = tag.getBoolean("protected");
        return data;
    }

    private static final SavedData.Factory<RiftWorldData> FACTORY =
            new SavedData.Factory<>(RiftWorldData::create, RiftWorldData::load);

    public static RiftWorldData get(Level level) {
        // Null when there is no level or no server, as on the client. Callers must handle it.
        MinecraftServer server = level == null ? null : level.getServer();
        if (server == null) return null;

        // Always stored on the overworld, so every dimension shares one record. Renaming the key
        // leaves existing saves unread.
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, "constructum_dimension_rifty");
    }

    public boolean hasRift() {
        return uuid != null;
    }

    public String getUuid() {
        return uuid;
    }

    public ResourceLocation getDimension() {
        return dimension;
    }

    public BlockPos getPos() {
        return pos;
    }

    public boolean isProtectedRift() {
        return protectedRift;
    }

    // Registers a rift as the current one. Returns:
    // - null when this UUID is already the current rift (no state change) or when
    //   no rift was recorded before; or
    // - the old rift's entry when it has been replaced; or
    // - BLOCKED when the current rift is protected, in which case the new rift is
    //   refused and nothing changes.
    public RiftEntry register(String newUuid, ResourceLocation newDim, BlockPos newPos, boolean protectedRift) {
        // Same UUID: nothing is updated, even if dimension, position or protection differ.
        if (hasRift() && uuid.equals(newUuid)) {
            return null;
        }

        if (hasRift()) {
            // BLOCKED has all-null fields, so callers must check blocked() before reading a
            // returned entry.
            if (this.protectedRift) {
                return BLOCKED; // protected rift present: refuse the new rift outright
            }

            // Snapshot taken before the fields are overwritten.
            RiftEntry old = new RiftEntry(uuid, dimension, pos, this.protectedRift);
            uuid = newUuid;
            dimension = newDim;
            pos = newPos;
            this.protectedRift = protectedRift;
            setDirty();
            return old;
        }

        uuid = newUuid;
        dimension = newDim;
        pos = newPos;
        this.protectedRift = protectedRift;
        setDirty();
        return null;
    }

    // Clears the recorded rift if it still matches the given UUID.
    // A different rift registered in the meantime is left intact.
    public void clearIf(String uuid) {
        // A null UUID never matches, so the record is left as is.
        if (uuid == null) return;
        if (uuid.equals(this.uuid)) {
            this.uuid = null;
            this.dimension = null;
            this.pos = null;
            this.protectedRift = false;
            setDirty();
        }
    }

    // Sentinel returned by register() when the current rift is protected and the new
    // rift is refused.
    public static final RiftEntry BLOCKED = new RiftEntry(null, null, null, false);

    public record RiftEntry(String uuid, ResourceLocation dimension,
                            BlockPos pos, boolean protectedRift) {
        public boolean blocked() {
            // Compares by identity, not equals: a record built with the same null fields is not
            // BLOCKED.
            return this == RiftWorldData.BLOCKED;
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Null fields are omitted, matching the contains checks in load.
        if (uuid != null) {
            tag.putString("uuid", uuid);
        }
        if (dimension != null) {
            tag.putString("dim", dimension.toString());
        }
        if (pos != null) {
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
        }
        tag.putBoolean("protected", protectedRift);
        return tag;
    }
}
