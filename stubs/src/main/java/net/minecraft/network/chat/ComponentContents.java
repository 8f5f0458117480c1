// Stand-in for Minecraft's ComponentContents: the own text of a component (literal or translatable), without its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text of these contents (translatable text shows its key and arguments; there is no language file). */
    String text();
}
