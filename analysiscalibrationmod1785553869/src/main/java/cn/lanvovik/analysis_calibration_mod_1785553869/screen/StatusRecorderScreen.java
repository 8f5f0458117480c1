package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundStatusRecorderConfigPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client Screen for the StatusRecorder.
 *
 * <p>Layout:
 * <ul>
 * <li>Left: vertical energy bar with tooltip</li>
 * <li>Top: enable/disable toggle switch</li>
 * <li>Right: two status bars (HP + food) with current values</li>
 * <li>Right: one row of four save buttons (HP 1/5, food 1/5)</li>
 * </ul>
 * Communicates with server via {@link ServerboundStatusRecorderConfigPayload}.
 */
public class StatusRecorderScreen extends AbstractContainerScreen<StatusRecorderMenu> {

    // ── Texture references ──────────────────────────────────────────────────────

    private static final String NS = "autoforge_bricks";

    /**
     * Builds a location in the NS namespace under textures/gui. For example, tex("split_bar")
     * gives autoforge_bricks:textures/gui/split_bar.png.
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

    /** Enable/disable toggle position. */
    private static final int SWITCH_X = 26;
    private static final int SWITCH_Y = 18;
    private static final int SWITCH_W = 16;
    private static final int SWITCH_H = 8;

    /** Status bar layout constants. */
    private static final int BAR_X = 26;
    private static final int BAR_W = 110;
    private static final int BAR_H = 6;
    private static final int HP_BAR_Y = 28;
    private static final int FL_BAR_Y = 44;
    private static final int HP_TEXT_Y = 34;
    private static final int FL_TEXT_Y = 50;

    /** Save buttons. */
    private static final int BUTTON_Y1 = 58;
    private static final int BUTTON_W = 30;
    private static final int BUTTON_H = 12;
    private static final int BTN_HP1_X = 26;
    private static final int BTN_HP5_X = 60;
    private static final int BTN_FL1_X = 94;
    private static final int BTN_FL5_X = 128;

    /** Value at which a status bar is drawn full. */
    private static final int BAR_DISPLAY_MAX = 100;

    /** Scale factor for small text (TimeStasisScreen-style). */
    private static final float SMALL_TEXT_SCALE = 0.6f;

    // ── End of constants ────────────────────────────────────────────────────────

    public StatusRecorderScreen(StatusRecorderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Puts the inventory label at 166 - 94 = 72. Labels are drawn after renderBg, so the label
        // sits on top of the split bar that starts at y + 70.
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
        // Corners are 5x5 pixels. Edges start at +5 and span W - 10, so at W = 176 the top edge
        // covers x+5..x+171 and meets both corners without overlap.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 3) Four edges
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        // Edges declare a texture size of 1 along their long axis. The single texel row or column
        // is spread over the whole span.
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 4) Energy bar (left side)
        renderEnergyBar(g, x + 8, y + 18);

        // 5) Enable/disable toggle
        renderSwitch(g, x + 26, y + 18);

        // 6) Status bars + text
        renderStatusBars(g, x, y);

        // 7) Save buttons
        renderButtons(g, x, y);

        // 8) Split bar between upper area and player inventory
        int splitY = y + 70;
        // The split bar covers rows y+70..y+84. The 9x4 slot template below starts at y+83.
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, W - 10, 14, 1, 14);

        // 9) Player inventory 9x4 template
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
        // These 14x50 pixels must match the tooltip hit box in render() (8, 18, 14, 50) and the
        // x+8/y+18 offsets passed from renderBg.
        int barWidth = 14;
        int barHeight = 50;

        // A ratio is computed only for a positive max, so a zero or negative max shows an empty
        // bar.
        float fill = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0.0f;
        // The cast truncates. For example, 999 of 1000 gives 49.95, so 49 rows; only a full buffer
        // fills all 50.
        int fillHeight = (int) (barHeight * fill);

        // Background (dark gray)
        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        // Outer frame
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        // Filled portion — bottom-to-top gradient (same colors as TimeStasisScreen)
        if (fillHeight > 0) {
            // Fill grows upward from the bottom edge of the bar.
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t depends on the row's position in the whole bar, not on the fill level, so a
                // given row always has the same colour. At the top row (t = 0) the colour is r 0,
                // g 210, b 255. At the bottom row (t = 0.98) it is r 29, g 121, b 220. Every
                // channel stays within 0..255.
                float t = (float) (py - barY) / barHeight;
                int r = (int) (0x1E * t);
                int gr = (int) (0x78 + 0x5A * (1.0f - t));
                int bl = (int) (0xDC + (0xFF - 0xDC) * (1.0f - t));
                // The 1-pixel inset on both sides leaves the dark background visible as a side
                // border.
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1,
                        0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Grid lines at 10% intervals (0x66000000 = semi-transparent black,
        // matches TimeStasisScreen grid line color)
        for (int div = 1; div < 10; div++) {
            // Multiplying before dividing gives lines every 5 rows: 5, 10, ..., 45.
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    // ── Enable / Disable Toggle ─────────────────────────────────────────────────

    /**
     * Draw the enable/disable toggle switch.
     * Uses the same visual style as TimeStasisScreen's show-range toggle.
     */
    private void renderSwitch(GuiGraphics g, int sx, int sy) {
        boolean enabled = menu.isEnabled();

        // Background track: green when enabled, dark red when disabled
        g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H,
                enabled ? 0xFF3F7F3F : 0xFF6B3F3F);

        // Slider knob: left = disabled, right = enabled (same as TimeStasisScreen)
        if (enabled) {
            // The knob is 6 pixels wide, with a 1-pixel inset from the track's top, bottom and
            // end.
            g.fill(sx + 9, sy + 1, sx + 15, sy + SWITCH_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SWITCH_H - 1, 0xFFA0A0A0);
        }

        // Label next to the toggle
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_switch"),
                sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    // ── Status Bars (HP + Food) ─────────────────────────────────────────────────

    /**
     * Draw two status bars (health and food) with current values.
     */
    private void renderStatusBars(GuiGraphics g, int x, int y) {
        // HP bar: green fill on dark background
        renderBar(g, x + BAR_X, y + HP_BAR_Y, menu.getStoredHp(), 0xFF4FA84F, 0xFF2B2B2B);

        // HP text
        g.drawString(font,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_hp",
                        menu.getStoredHp()),
                x + BAR_X, y + HP_TEXT_Y, 0xFF404040);

        // FL bar: gold fill on dark background
        renderBar(g, x + BAR_X, y + FL_BAR_Y, menu.getStoredFl(), 0xFFC8A83F, 0xFF2B2B2B);

        // FL text
        g.drawString(font,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_fl",
                        menu.getStoredFl()),
                x + BAR_X, y + FL_TEXT_Y, 0xFF404040);
    }

    /**
     * Render a single status bar with a filled percentage and background.
     *
     * @param g       graphics context
     * @param bx      bar left coordinate
     * @param by      bar top coordinate
     * @param value   current value (bar is full at 100)
     * @param color   fill color (ARGB)
     * @param bg      background color (ARGB)
     */
    private void renderBar(GuiGraphics g, int bx, int by, int value, int color, int bg) {
        // Background
        g.fill(bx, by, bx + BAR_W, by + BAR_H, bg);

        // Filled portion
        int fill = Math.max(0, Math.min(BAR_W, (int) ((float) BAR_W * value / 100.0f)));
        // fill is clamped to 0..BAR_W. A value of 50 gives 55 pixels, 250 is capped at 110, and a
        // zero or negative value draws nothing.
        if (fill > 0) {
            g.fill(bx, by, bx + fill, by + BAR_H, color);
        }
    }

    // ── Save Buttons ────────────────────────────────────────────────────────────

    /**
     * Draw the 4 save buttons in one row (y = BUTTON_Y1):
     * HP 1 point, HP 5 points, food 1 point, food 5 points.
     *
     * Each button uses the same visual style as TimeStasisScreen's range adjustment buttons.
     */
    private void renderButtons(GuiGraphics g, int x, int y) {
        // Button positions are GUI-relative; the screen origin is added per call.
        int by = BUTTON_Y1;

        // Health buttons (dark green fill)
        renderButton(g, x + BTN_HP1_X, y + by,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_save_hp1"),
                0xFF2F4F2F);
        renderButton(g, x + BTN_HP5_X, y + by,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_save_hp5"),
                0xFF2F4F2F);

        // Food buttons (olive fill)
        renderButton(g, x + BTN_FL1_X, y + by,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_save_fl1"),
                0xFF4F4F2F);
        renderButton(g, x + BTN_FL5_X, y + by,
                Component.translatable("gui.analysis_calibration_mod_1785553869.status_recorder_save_fl5"),
                0xFF4F4F2F);
    }

    /**
     * Render a single button with dark background, colored fill, and centered label.
     * Same visual approach as TimeStasisScreen's renderButton method.
     *
     * @param g       graphics context
     * @param bx      button left coordinate
     * @param by      button top coordinate
     * @param label   button text label
     * @param color   fill color (ARGB)
     */
    private void renderButton(GuiGraphics g, int bx, int by, Component label, int color) {
        // Outer dark frame
        g.fill(bx, by, bx + BUTTON_W, by + BUTTON_H, 0xFF2B2B2B);
        // Colored fill
        g.fill(bx + 1, by + 1, bx + BUTTON_W - 1, by + BUTTON_H - 1, color);

        // Small centered label text (approximately 8px tall, matching TimeStasisScreen)
        PoseStack pose = g.pose();
        // Push and pop keep the scale and translation from leaking into later draws.
        pose.pushPose();
        pose.translate(bx + BUTTON_W / 2.0f, by + BUTTON_H / 2.0f, 0);
        pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1.0f);
        // Width is measured in unscaled units and applied inside the scaled pose, so the label
        // stays centred. A label wider than 50 unscaled pixels (30 / 0.6) overruns the button.
        int textW = font.width(label);
        // An offset of -4 is about half an 8-pixel line, which lifts the text so it centres
        // vertically.
        g.drawString(font, label, -textW / 2, -4, 0xFFE0E0E0);
        pose.popPose();
    }

    // ── Mouse Interaction ───────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; every other button goes straight to the
        // container's handling.
        if (button == 0) {
            // Toggle enable/disable switch
            if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
                // isHovering works in GUI-relative coordinates, so these constants must match the
                // offsets renderBg draws at. The toggle flag asks for a flip rather than sending a
                // new state. The switch redraws only when the menu's enabled value changes.
                sendConfig(0, 0, true);
                // Returning true keeps the click from also reaching slot handling.
                return true;
            }
            // Store 1 HP point
            if (isHovering(BTN_HP1_X, BUTTON_Y1, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                sendConfig(1, 0, false);
                return true;
            }
            // Store 5 HP points
            if (isHovering(BTN_HP5_X, BUTTON_Y1, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                sendConfig(5, 0, false);
                return true;
            }
            // Store 1 food point
            if (isHovering(BTN_FL1_X, BUTTON_Y1, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                sendConfig(0, 1, false);
                return true;
            }
            // Store 5 food points
            if (isHovering(BTN_FL5_X, BUTTON_Y1, BUTTON_W, BUTTON_H, mouseX, mouseY)) {
                sendConfig(0, 5, false);
                return true;
            }
        }
        // Clicks outside every control fall through to normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Send a configuration packet to the server.
     *
     * @param hpToSave       health points to save (0 if not changing HP)
     * @param flToSave       food points to save (0 if not changing FL)
     * @param toggleEnabled  whether to toggle the enable/disable state
     */
    private void sendConfig(int hpToSave, int flToSave, boolean toggleEnabled) {
        // Sends one packet per click. Zero amounts mean "leave that stat alone", and only the
        // toggle button sets the flag.
        PacketDistributor.sendToServer(
                new ServerboundStatusRecorderConfigPayload(hpToSave, flToSave, toggleEnabled));
    }

    // ── Tooltips ────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and slots first. Item tooltips come next, then the
        // energy tooltip, which is drawn last so it appears on top.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);

        // Energy bar tooltip (hover over the full energy bar range)
        if (isHovering(8, 18, 14, 50, mx, my)) {
            // %,d groups digits by the default locale. For example, 12345 and 50000 show as
            // "12,345 / 50,000 FE".
            g.renderTooltip(font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mx, my);
        }
    }
}
