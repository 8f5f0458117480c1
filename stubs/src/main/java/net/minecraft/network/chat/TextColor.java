// Stand-in for Minecraft's TextColor: an RGB text colour, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * fromLegacyFormat builds a fresh TextColor on each call, where Minecraft returns one cached
 * instance per colour.
 */
public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() { return value; }

    public String serialize() { return name != null ? name : String.format("#%06X", value); }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return value; }

    @Override
    public String toString() { return serialize(); }
}
