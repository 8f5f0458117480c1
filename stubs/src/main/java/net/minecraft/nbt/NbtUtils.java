// Stand-in for Minecraft's NbtUtils: UUIDs and block positions as NBT int arrays.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;

public final class NbtUtils {
    private NbtUtils() {}

    public static IntArrayTag createUUID(UUID id) { return new IntArrayTag(UUIDUtil.uuidToIntArray(id)); }

    public static UUID loadUUID(Tag tag) {
        if (!(tag instanceof IntArrayTag a) || a.size() != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        }
        return UUIDUtil.uuidFromIntArray(a.getAsArray());
    }

    public static Tag writeBlockPos(BlockPos pos) { return new IntArrayTag(new int[] {pos.getX(), pos.getY(), pos.getZ()}); }

    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }
}
