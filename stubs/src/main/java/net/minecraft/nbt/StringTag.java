// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = Objects.requireNonNull(value, "Null string not allowed"); }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public Tag copy() { return this; }

    /** The plain string (callers read string values this way). */
    @Override
    public String getAsString() { return value; }

    public static String quoteAndEscape(String s) {
        // Always uses double quotes, whereas Minecraft switches to single quotes when the first
        // quote in the text is a double quote.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return quoteAndEscape(value); }
}
