// Stand-in for Minecraft's ByteTag: an NBT byte.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) { return value ? ONE : ZERO; }

    private ByteTag(byte value) { this.value = value; }

    /**
     * This makes a new tag on each call; the game returns a cached tag per byte value.
     */
    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return value + "b"; }
}
