// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps every string drawn (text, screen position
// after the pose, colour, in order), the items rendered and the tooltips, so tests can read a screen.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.ItemDecoratorHandler;

import org.joml.Vector3f;

public class GuiGraphics {
    /** A string as drawn: its text, where it landed on the screen, and its colour. */
    public record DrawnText(String text, int x, int y, int color) {}

    /** An item as drawn, with its screen position. */
    public record DrawnItem(ItemStack stack, int x, int y) {}

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();

    public GuiGraphics() {
        this(Minecraft.getInstance());
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return pose;
    }

    // ---- text ----

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record(text, x, y, color);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    private void record(String text, float x, float y, int color) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        int sx = Math.round(at.x()), sy = Math.round(at.y());
        int[] clip = scissors.peek();
        // A string is kept or dropped whole by its start point, checked against the top box only;
        // Minecraft clips pixels, so text starting outside a box can still partly show.
        if (clip != null && (sx < clip[0] || sy < clip[1] || sx >= clip[2] || sy >= clip[3])) return;
        texts.add(new DrawnText(text, sx, sy, color));
    }

    // ---- shapes and textures: nothing is drawn ----

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite,
                     float red, float green, float blue, float alpha) {
    }

    public void blitSprite(ResourceLocation sprite, int textureWidth, int textureHeight, int u, int v,
                           int x, int y, int width, int height) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        Vector3f a = pose.last().pose().transformPosition(minX, minY, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(maxX, maxY, 0, new Vector3f());
        // The box is pushed as given, while Minecraft pushes its intersection with the enclosing
        // box, so an inner box reaching past an outer one lets text through here.
        scissors.push(new int[] {Math.round(a.x()), Math.round(a.y()), Math.round(b.x()), Math.round(b.y())});
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    // ---- items and tooltips ----

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        // Items are kept even outside the scissor box, which Minecraft would clip.
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        items.add(new DrawnItem(stack, Math.round(at.x()), Math.round(at.y())));
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    /** The stack count (when above one) as text, then the item decorators registered for the item. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.isEmpty()) return;
        if (stack.getCount() != 1 || countText != null) {
            String count = countText == null ? String.valueOf(stack.getCount()) : countText;
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
        // Unlike Minecraft, no durability bar or cooldown overlay is drawn before the decorators.
        ItemDecoratorHandler.of(stack).render(this, font, stack, x, y);
    }

    public void renderTooltip(Font font, Component text, int x, int y) {
        tooltips.add(List.of(text.getString()));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        renderComponentTooltip(font, lines, x, y);
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int x, int y) {
        List<String> strings = new ArrayList<>();
        for (FormattedText line : lines) strings.add(line.getString());
        // No NeoForge tooltip events are posted, so listeners cannot change or cancel a tooltip
        // here.
        tooltips.add(strings);
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        Item.TooltipContext context = minecraft.level == null ? Item.TooltipContext.EMPTY : Item.TooltipContext.of(minecraft.level);
        // The flag is always NORMAL; Minecraft uses ADVANCED when advanced tooltips are on in the
        // options.
        renderComponentTooltip(font, stack.getTooltipLines(context, minecraft.player, TooltipFlag.NORMAL), x, y);
    }

    // ---- stand-in readers for tests ----

    /** Every string drawn, in order, with screen positions and colours. */
    public List<DrawnText> texts() {
        return texts;
    }

    /** The text of every string drawn, in order. */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (DrawnText t : texts) out.add(t.text());
        return out;
    }

    /** Every item rendered (slots, fake items, icons), in order. */
    public List<DrawnItem> items() {
        return items;
    }

    /** Every tooltip rendered, each as its lines. */
    public List<List<String>> tooltips() {
        return tooltips;
    }
}
