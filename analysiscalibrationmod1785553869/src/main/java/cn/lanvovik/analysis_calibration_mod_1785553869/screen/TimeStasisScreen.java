package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTimeStasisConfigPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client Screen for the Time Stasis Area.
 *
 * <p>Layout:
 * <ul>
 * <li>Left: vertical energy bar with tooltip</li>
 * <li>Top: enable/disable toggle switch + range display with +1/-1 buttons</li>
 * <li>Below range buttons: show-range toggle switch</li>
 * </ul>
 * Communicates with server via {@link ServerboundTimeStasisConfigPayload}.
 */
public class TimeStasisScreen extends AbstractContainerScreen<TimeStasisMenu> {

    // ── Texture references ──────────────────────────────────────────────────────

    private static final String NS = "autoforge_bricks";

    /**
     * Builds a location in the NS namespace under textures/gui, e.g.
     * autoforge_bricks:textures/gui/fill_white.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    // ── Layout constants ────────────────────────────────────────────────────────

    /** Enable/disable toggle switch position. */
    private static final int SWITCH_X = 26;
    private static final int SWITCH_Y = 18;
    private static final int SWITCH_W = 16;
    private static final int SWITCH_H = 8;

    /** Range buttons below the switch. */
    private static final int RANGE_TEXT_Y = 30;
    /**
     * Buttons span rows 40..50, leaving a gap above the show-range toggle at row 56.
     */
    private static final int BUTTON_Y = 40;
    private static final int BUTTON_W = 20;
    private static final int BUTTON_H = 10;
    private static final int BTN_PLUS_X = 26;
    private static final int BTN_MINUS_X = 48;

    /** Show range toggle below range buttons. */
    private static final int SHOW_X = 26;
    private static final int SHOW_Y = 56;
    private static final int SHOW_W = 16;
    private static final int SHOW_H = 8;

    /** Scale factor for small text. */
    private static final float SMALL_TEXT_SCALE = 0.6f;

    // ── End of constants ────────────────────────────────────────────────────────

    public TimeStasisScreen(TimeStasisMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Label at 166 - 94 = 72. Labels render after renderBg, so the label lands on the split
        // bar drawn at y + 70.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos;
        int y = this.topPos;
        int W = this.imageWidth;
        int H = this.imageHeight;

        // 1) Background fill stretching
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 2) Four corners
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        // The 5x5 corners and the W - 10 edges tile the frame with no overlap. At W = 176 the
        // edges run from x+5 to x+171.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 3) Four edges
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 4) Energy bar (left side)
        renderEnergyBar(g, x + 8, y + 18);

        // 5) Enable/disable toggle
        renderSwitch(g, x + SWITCH_X, y + SWITCH_Y);

        // 6) Range display text
        renderRangeText(g, x, y);

        // 7) Range +1 / -1 buttons
        renderRangeButtons(g, x, y);

        // 8) Show range toggle
        renderShowRangeToggle(g, x, y);

        // 9) Split bar between upper area and player inventory
        int splitY = y + 70;
        // The split bar covers rows y+70..y+84, just above the slot template at y+83.
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, W - 10, 14, 1, 14);

        // 10) Player inventory 9x4 template
        g.blit(TEX_PSLOT, x + 7, y + 83, 0, 0, 162, 76, 162, 76);
    }

    // ── Energy Bar ──────────────────────────────────────────────────────────────

    /**
     * Draw a vertical energy bar at the left side of the interface.
     *
     * @param g    graphics context
     * @param barX bar left coordinate
     * @param barY bar top coordinate
     */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // These 14x50 pixels must match the tooltip hit box in render() and the x+8/y+18 offsets
        // from renderBg.
        int barWidth = 14;
        int barHeight = 50;

        // A zero or negative max yields an empty bar instead of a division result.
        float fill = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0.0f;
        // Truncation means only a full buffer fills all 50 rows. For example, 0.999 gives 49 rows.
        int fillHeight = (int) (barHeight * fill);

        // Background (dark gray)
        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        // Outer frame
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        // Filled portion — bottom-to-top gradient
        if (fillHeight > 0) {
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // Colour depends on the row's place in the whole bar: r 0, g 210, b 255 at the
                // top, and about r 29, g 121, b 220 at the bottom row.
                float t = (float) (py - barY) / barHeight;
                int r = (int) (0x1E * t);
                int gr = (int) (0x78 + 0x5A * (1.0f - t));
                int bl = (int) (0xDC + (0xFF - 0xDC) * (1.0f - t));
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1,
                        0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Grid lines
        for (int div = 1; div < 10; div++) {
            // Integer math gives lines at rows 5, 10, ..., 45.
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    // ── Enable / Disable Toggle ─────────────────────────────────────────────────

    /**
     * Draw the enable/disable toggle switch. Left = disabled (gray knob),
     * right = enabled (green knob).
     */
    private void renderSwitch(GuiGraphics g, int sx, int sy) {
        boolean enabled = menu.isEnabled();

        // Background track: green when enabled, dark red when disabled
        g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H,
                enabled ? 0xFF3F7F3F : 0xFF6B3F3F);

        // Slider knob: left = disabled, right = enabled
        if (enabled) {
            // The knob sits at the right end when enabled and the left end when disabled, 6 pixels
            // wide with 1-pixel insets.
            g.fill(sx + 9, sy + 1, sx + 15, sy + SWITCH_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SWITCH_H - 1, 0xFFA0A0A0);
        }

        // Label next to the toggle
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.time_stasis_switch"),
                sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    // ── Range Display ───────────────────────────────────────────────────────────

    /**
     * Draw the current range value.
     */
    private void renderRangeText(GuiGraphics g, int x, int y) {
        // The range text is aligned to the switch column, on its own row between the switch and
        // the buttons.
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.time_stasis_range",
                        menu.getRangeBlocks()),
                x + SWITCH_X, y + RANGE_TEXT_Y, 0xFF404040);
    }

    /**
     * Draw the range adjustment buttons (+1 and -1).
     */
    private void renderRangeButtons(GuiGraphics g, int x, int y) {
        // +1 button
        renderButton(g, x + BTN_PLUS_X, y + BUTTON_Y, "+1", 0xFF2F4F2F);
        // -1 button
        renderButton(g, x + BTN_MINUS_X, y + BUTTON_Y, "-1", 0xFF4F2F2F);
    }

    /**
     * Render a single button with background and label.
     */
    private void renderButton(GuiGraphics g, int bx, int by, String label, int color) {
        // Button background
        g.fill(bx, by, bx + BUTTON_W, by + BUTTON_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + BUTTON_W - 1, by + BUTTON_H - 1, color);
        // Center text
        PoseStack pose = g.pose();
        pose.pushPose();
        // The pose is moved to the button centre and then scaled, so the text offsets below are in
        // scaled units. Pop restores the pose for later draws.
        pose.translate(bx + BUTTON_W / 2.0f, by + BUTTON_H / 2.0f, 0);
        pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1.0f);
        // The unscaled width, halved inside the scaled pose, centres the label; -4 lifts an
        // 8-pixel line to vertical centre.
        g.drawString(font, label, -font.width(label) / 2, -4, 0xFFE0E0E0);
        pose.popPose();
    }

    // ── Show Range Toggle ───────────────────────────────────────────────────────

    /**
     * Draw the "show range" toggle below the range buttons.
     */
    private void renderShowRangeToggle(GuiGraphics g, int x, int y) {
        boolean on = menu.isShowRange();
        int sx = x + SHOW_X;
        int sy = y + SHOW_Y;

        g.fill(sx, sy, sx + SHOW_W, sy + SHOW_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + 9, sy + 1, sx + 15, sy + SHOW_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SHOW_H - 1, 0xFFA0A0A0);
        }
        // The label offset uses SWITCH_W, which equals SHOW_W, so it sits 4 pixels right of this
        // track.
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.time_stasis_show_range"),
                sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    // ── Mouse Interaction ───────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons go to the container's handling.
        if (button == 0) {
            // Toggle enable/disable switch
            if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
                // Hit boxes use GUI-relative constants, which must match the offsets renderBg
                // draws at. The flags request flips, and the switch state redraws only after the
                // menu value changes.
                sendConfig(0, true, false);
                return true;
            }
            // +1 button
            if (isHovering(BTN_PLUS_X, BUTTON_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                // Sends a delta, not an absolute range; this screen does no bounds checking on it.
                sendConfig(1, false, false);
                return true;
            }
            // -1 button
            if (isHovering(BTN_MINUS_X, BUTTON_Y, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                sendConfig(-1, false, false);
                return true;
            }
            // Show range toggle
            if (isHovering(SHOW_X, SHOW_Y, SHOW_W, SHOW_H, mouseX, mouseY)) {
                sendConfig(0, false, true);
                return true;
            }
        }
        // Clicks outside the controls fall through to slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Send a configuration packet to the server.
     */
    private void sendConfig(int rangeDelta, boolean toggleEnabled, boolean toggleShowRange) {
        // Sends one packet per click; only one of the delta or the two flags is non-default at a
        // time.
        PacketDistributor.sendToServer(
                new ServerboundTimeStasisConfigPayload(rangeDelta, toggleEnabled, toggleShowRange));
    }

    // ── Tooltips ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Background and slots are drawn first, then item tooltips, then the energy tooltip on
        // top.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);

        // Energy bar tooltip
        if (isHovering(8, 18, 14, 50, mx, my)) {
            // %,d uses the default locale's digit grouping, e.g. "12,345 / 50,000 FE".
            g.renderTooltip(font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mx, my);
        }
    }
}
