// Stand-in for Minecraft's ShortTag: an NBT short.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    /**
     * Always makes a new tag, whereas Minecraft caches values from -128 to 1024.
     */
    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return value + "s"; }
}
