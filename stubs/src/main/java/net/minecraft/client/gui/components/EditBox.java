// Stand-in for Minecraft's EditBox: a one-line text field (cursor, max length, filter, responder, formatter)
// that takes typed chars and editing keys while visible, focused and editable, and draws its value as text.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    /**
     * Always editable and always this colour in this stub; Minecraft's EditBox can change both
     * through setters.
     */
    private final boolean isEditable = true;
    private final int textColor = 0xE0E0E0;
    private Consumer<String> responder;
    private final Predicate<String> filter = Objects::nonNull;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, offset) -> FormattedCharSequence.forward(text, Style.EMPTY);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange(value);
        }
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    /** Inserts at the cursor, cut to the space left under the max length. */
    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        int room = maxLength - value.length();
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        // Text always goes in at the cursor because no selection is kept; Minecraft's EditBox
        // replaces the highlighted range.
        String next = value.substring(0, cursorPos) + add + value.substring(cursorPos);
        if (!filter.test(next)) return;
        value = next;
        cursorPos += add.length();
        onValueChange(value);
    }

    /** Deletes {@code count} characters after the cursor (negative: before it). */
    public void deleteChars(int count) {
        if (value.isEmpty() || count == 0) return;
        int a = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int b = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (a == b) return;
        String next = value.substring(0, a) + value.substring(b);
        if (!filter.test(next)) return;
        value = next;
        cursorPos = a;
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setCanLoseFocus(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowed(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only these keys are handled; Minecraft also does select-all, copy, cut, paste, Shift
        // selection and Ctrl word jumps.
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            case InputConstants.KEY_LEFT -> setCursorPosition(cursorPos - 1);
            case InputConstants.KEY_RIGHT -> setCursorPosition(cursorPos + 1);
            case InputConstants.KEY_HOME -> setCursorPosition(0);
            case InputConstants.KEY_END -> setCursorPosition(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // No scroll offset is kept, so the click is measured from the start of the value, unlike
        // Minecraft.
        int offset = (int) mouseX - getX() - (bordered ? 4 : 0);
        setCursorPosition(font.plainSubstrByWidth(value, offset).length());
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int tx = bordered ? getX() + 4 : getX();
        int ty = bordered ? getY() + (height - 8) / 2 : getY();
        // Only the text is drawn, unclipped; Minecraft also draws the border, background, cursor
        // and selection.
        if (!value.isEmpty()) guiGraphics.drawString(font, formatter.apply(value, 0), tx, ty, textColor);
    }
}
