// Stand-in for Minecraft's Component: a piece of chat text (literal or translatable contents, a style, siblings).
// getString() gives the plain text: literals as written, translatables as their key with the arguments.
package net.minecraft.network.chat;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent plainCopy() { return MutableComponent.create(getContents()); }

    /**
     * Siblings are copied deeply here, unlike Minecraft, whose copy puts the same sibling
     * components into a new list.
     */
    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    /** The text as styled code points, each part carrying its own style (applied over its parent's). */
    default FormattedCharSequence getVisualOrderText() { return visualOrder(this, Style.EMPTY); }

    private static FormattedCharSequence visualOrder(Component c, Style parent) {
        Style style = c.getStyle().applyTo(parent);
        List<FormattedCharSequence> parts = new java.util.ArrayList<>();
        parts.add(FormattedCharSequence.forward(c.getContents().text(), style));
        for (Component sibling : c.getSiblings()) parts.add(visualOrder(sibling, style));
        return FormattedCharSequence.composite(parts);
    }

    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }

    static Component nullToEmpty(@Nullable String text) { return text != null ? literal(text) : empty(); }

    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, fallback, args));
    }
}
