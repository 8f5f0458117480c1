// Stand-in for Minecraft's IntTag: an NBT int.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * This always makes a new tag; the game caches small values.
     */
    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return value + ""; }
}
