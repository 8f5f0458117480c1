/*
 * Draws and drives a container screen for an energy divider: a vertical fill bar of the menu's
 * energy against its maximum, a searchable, scrollable target list read from the menu, range
 * adjust buttons, two on/off switches and the player inventory panel. Displayed values are read
 * from the menu on every frame. Clicks on buttons, switches and row toggles never change menu
 * values locally; they only send payloads to the server through PacketDistributor. The search text
 * filters the targets, and drawing, hit-testing, scrolling and tooltips all use that same filtered
 * list, so a row index always refers to it. Local state is only the search box, its focus flag and
 * the first visible row.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnergyDividerConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundEnergyDividerTogglePayload;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Energy Divider Screen: a buffered energy bar on the left, and a
 * search box plus a scrollable target list with per-row toggles.
 *
 * <p>UI labels are localized via language keys under
 * {@code gui.analysis_calibration_mod_1785553869.*}; target row text is the
 * target block's own translated name.
 */
public class EnergyDividerScreen extends AbstractContainerScreen<EnergyDividerMenu> {

    /**
     * Namespace for every texture built by tex(), so the name fill_white resolves to
     * textures/gui/fill_white.png under it.
     */
    private static final String NS = "autoforge_bricks";

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    /**
     * Four 5x5 corners and four 5-pixel edge strips form the panel frame drawn in renderBg, with
     * the edges spanning the gap between corners.
     */
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    // ---- Layout constants (relative to GUI origin) ----
    // Vertical energy bar on the left side.
    private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 60;

    /**
     * These positions are relative to leftPos/topPos; the mouse handlers subtract those origins so
     * they can compare against the same constants.
     */
    private static final int SEARCH_X = 28, SEARCH_Y = 16, SEARCH_W = 230, SEARCH_H = 12; // search box
    private static final int LIST_X = 28, LIST_Y = 30, LIST_W = 230, LIST_H = 108;        // target list
    private static final int ROW_H = 18;
    private static final int RANGE_TEXT_Y = 142;                                       // range info line
    private static final int BTN_Y = 150;                                              // adjust buttons row
    private static final int BTN_W = 46, BTN_H = 14;
    /**
     * BTN_XS, BTN_DELTAS and BTN_LABELS are parallel arrays, so button i sits at BTN_XS[i], sends
     * BTN_DELTAS[i] and shows BTN_LABELS[i], and all three must keep the same length and order.
     * With BTN_W 46 the buttons cover x 28-74, 80-126, 132-178 and 184-230, leaving 6-pixel gaps.
     */
    private static final int[] BTN_XS = {28, 80, 132, 184};
    private static final int[] BTN_DELTAS = {1, 10, -1, -10};
    private static final String[] BTN_LABELS = {"+1", "+10", "-1", "-10"};
    /**
     * The show switch spans y 150-158 and the work switch y 163-171, both at x 232-248, clear of
     * the last adjust button, which ends at 230.
     */
    private static final int SHOW_X = 232, SHOW_Y = 150, SHOW_W = 16, SHOW_H = 8;     // show-range toggle (right, red/green)
    private static final int WORK_X = 232, WORK_Y = 163, WORK_W = 16, WORK_H = 8;     // work on/off toggle (right, under show)
    private static final int SPLIT_Y = 168;                                          // toolbar/inventory divider
    private static final int INV_X = 69, INV_Y = 172;

    /**
     * 108 / 18 = 6 rows are drawn at once, and the list can scroll by at most its size minus 6.
     */
    private static final int VISIBLE_ROWS = LIST_H / ROW_H;
    private static final int TOGGLE_W = 10, TOGGLE_H = 10;

    // Text scales for small labels and row names.
    private static final float SMALL_TEXT_SCALE = 0.6F;
    private static final float NAME_TEXT_SCALE = 0.6F;

    /**
     * Created in init, so code that can run before init checks it for null.
     */
    private EditBox searchBox;
    /**
     * Focus is kept here rather than in the box; render copies it into the box on every frame.
     */
    private boolean searchFocused = false;
    /**
     * First visible row of the filtered list; clamped in renderList and mouseScrolled, and reset
     * to 0 whenever the search text changes.
     */
    private int scrollRow = 0;

    public EnergyDividerScreen(EnergyDividerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The base class init centres the panel from these sizes by setting leftPos/topPos.
        this.imageWidth = 300;
        this.imageHeight = 256;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = INV_X;
        this.inventoryLabelY = INV_Y - 2;
    }

    @Override
    protected void init() {
        super.init();
        // The box uses absolute screen coordinates, so it is built after super.init sets
        // leftPos/topPos. It is not added to the screen's widgets, so render draws it and the key
        // and char handlers forward input to it.
        searchBox = new EditBox(font, leftPos + SEARCH_X, topPos + SEARCH_Y, SEARCH_W, SEARCH_H,
                Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_search"));
        searchBox.setMaxLength(64);
        searchBox.setCanLoseFocus(true);
    }

    private List<ClientboundEnergyDividerSyncPayload.TargetEntry> currentTargets() {
        // Before init the box is null, and the filter falls back to an empty query.
        String query = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();
        List<ClientboundEnergyDividerSyncPayload.TargetEntry> all = menu.getTargets();
        // A blank query returns the menu's list itself. Otherwise an entry matches when its
        // lower-cased translated name or description key contains the trimmed, lower-cased query.
        if (query.isEmpty()) return all;
        List<ClientboundEnergyDividerSyncPayload.TargetEntry> filtered = new ArrayList<>();
        for (var e : all) {
            String name = displayName(e).toLowerCase();
            if (name.contains(query) || e.blockDescId().toLowerCase().contains(query)) filtered.add(e);
        }
        return filtered;
    }

    /**
     * Resolved through the client's current language, so filtering, truncation and tooltips follow
     * the active locale.
     */
    private String displayName(ClientboundEnergyDividerSyncPayload.TargetEntry e) {
        return Component.translatable(e.blockDescId()).getString();
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;

        // The interior fill is drawn first and the frame pieces around it, then the widgets; the
        // split bar and inventory panel come last, on top.
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderList(g, x, y);
        renderRangeText(g, x, y);
        renderRangeButtons(g, x, y);
        renderShowRangeToggle(g, x, y);
        renderWorkToggle(g, x, y);

        // A 14-pixel divider at y 168, directly above the inventory slots at 172.
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);
        g.blit(TEX_PSLOT, x + INV_X - 1, y + INV_Y - 1, 0, 0, 162, 76, 162, 76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        long max = menu.getMaxEnergy();
        // A maximum of zero or less gives an empty bar instead of a ratio from a zero divisor. For
        // 250 of 1000, fill is 0.25 and fillHeight is (int)(60 * 0.25) = 15.
        float fill = max > 0 ? (float) menu.getEnergy() / (float) max : 0f;
        int fillHeight = (int) (ENERGY_H * fill);
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        if (fillHeight > 0) {
            // The fill grows upward from the bottom of the bar.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is the row's depth in the whole bar, not in the filled part, so a given height
                // always gets the same colour: t = 0 at the top gives rgb(0,210,255), and the
                // bottom row, t = 59/60, gives about rgb(29,121,220).
                float t = (py - barY) / (float) ENERGY_H;
                int r = (int) (0 + 30 * t), gr = (int) (120 + 90 * (1 - t)), bl = (int) (220 + 35 * (1 - t));
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // Nine translucent ticks at offsets 6, 12, ..., 54 mark tenths of the bar and are drawn
        // over the fill.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    private void renderList(GuiGraphics g, int x, int y) {
        int bx = x + LIST_X, by = y + LIST_Y;
        g.fill(bx, by, bx + LIST_W, by + LIST_H, 0xFF2A2A2A);
        g.fill(bx + 1, by + 1, bx + LIST_W - 1, by + LIST_H - 1, 0xFF121212);

        List<ClientboundEnergyDividerSyncPayload.TargetEntry> list = currentTargets();
        // When nothing matches, only a placeholder is drawn and scrollRow is left alone; the next
        // non-empty frame clamps it.
        if (list.isEmpty()) {
            drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_empty").getString(),
                    bx + 8, by + LIST_H / 2 - 4, 0.7F, 0xFF808080);
            return;
        }
        // Clamps scrollRow when the list has shrunk since the last frame, as after a search edit
        // or a new sync; 10 entries give maxScroll 4.
        int maxScroll = Math.max(0, list.size() - VISIBLE_ROWS);
        if (scrollRow > maxScroll) scrollRow = maxScroll;

        // Clips icons and names to the list interior so scaled items or long text cannot spill
        // over the frame.
        g.enableScissor(bx + 1, by + 1, bx + LIST_W - 1, by + LIST_H - 1);
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int idx = scrollRow + r;
            if (idx >= list.size()) break;
            var e = list.get(idx);
            int rowY = by + r * ROW_H;
            // icon first at the left
            if (!e.icon().isEmpty()) renderItemScaled(g, e.icon(), bx + 3, rowY + 2, 0.72F);
            // single-line localized name shifted right; width is in unscaled font units
            int maxTextWidth = 326;
            // 326 unscaled units at scale 0.6 is about 196 pixels, so a name starting at 20 ends
            // near 216, where the toggle mark begins at LIST_W - TOGGLE_W - 5 = 215.
            drawTextScaled(g, truncate(displayName(e), maxTextWidth), bx + 20, rowY + 5, NAME_TEXT_SCALE, 0xFFC0C0C0);

            // toggle on the right: green check when excluded, red X otherwise
            if (e.excluded()) {
                renderGreenCheck(g, bx + LIST_W - TOGGLE_W - 5, rowY + 4);
            } else {
                renderRedX(g, bx + LIST_W - TOGGLE_W - 5, rowY + 4);
            }
        }
        // Clipping ends before the scroll track so the track can cover the full list height, frame
        // rows included.
        g.disableScissor();

        // scroll indicator
        int barX = bx + LIST_W - 4;
        g.fill(barX, by, barX + 3, by + LIST_H, 0xFF3D3D3D);
        if (maxScroll > 0) {
            int track = LIST_H - 4;
            // Thumb height is the visible share of a 104-pixel track, at least 6. With 12 entries
            // it is 104*6/12 = 52, and at scrollRow 3 of maxScroll 6 its top sits 2 + 26 = 28
            // pixels below the list top.
            int thumbH = Math.max(6, track * VISIBLE_ROWS / list.size());
            int thumbY = by + 2 + (int) ((track - thumbH) * ((float) scrollRow / maxScroll));
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFFB8B8B8);
        }
    }

    private void renderRangeText(GuiGraphics g, int x, int y) {
        // The radius is passed as a translation argument, so the language entry decides where the
        // number goes.
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_range", menu.getRangeRadius()),
                x + LIST_X, y + RANGE_TEXT_Y, 0xFF404040);
    }

    private void renderRangeButtons(GuiGraphics g, int x, int y) {
        for (int i = 0; i < BTN_LABELS.length; i++) {
            int bx = x + BTN_XS[i], by = y + BTN_Y;
            boolean plus = BTN_DELTAS[i] > 0;
            // Positive deltas get a green face, negative ones red.
            int bg = plus ? 0xFF2F4F2F : 0xFF4F2F2F;
            g.fill(bx, by, bx + BTN_W, by + BTN_H, 0xFF2B2B2B);
            g.fill(bx + 1, by + 1, bx + BTN_W - 1, by + BTN_H - 1, bg);
            var pose = g.pose();
            pose.pushPose();
            // The origin moves to the button centre before scaling, so x = -width/2 centres the
            // label and y = -4 lifts it about half a line at any scale.
            pose.translate(bx + BTN_W / 2f, by + BTN_H / 2f, 0);
            pose.scale(0.6F, 0.6F, 1F);
            g.drawString(font, BTN_LABELS[i], -font.width(BTN_LABELS[i]) / 2, -4, 0xFFE0E0E0);
            pose.popPose();
        }
    }

    private void renderShowRangeToggle(GuiGraphics g, int x, int y) {
        boolean on = menu.isShowRange();
        int sx = x + SHOW_X, sy = y + SHOW_Y;
        // The track is green when on and reddish when off; the knob sits at the right edge when on
        // and at the left edge when off.
        g.fill(sx, sy, sx + SHOW_W, sy + SHOW_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + SHOW_W - 7, sy + 1, sx + SHOW_W - 1, sy + SHOW_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SHOW_H - 1, 0xFFA0A0A0);
        }
        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_show_range");
        // Label centred 10 pixels above the switch, at full text size.
        g.drawString(font, label, sx + SHOW_W / 2 - font.width(label) / 2, sy - 10, 0xFF555555);
    }

    private void renderWorkToggle(GuiGraphics g, int x, int y) {
        // Drawn like the show switch, but it reads menu.isEnabled() and puts a scaled label to its
        // right.
        boolean on = menu.isEnabled();
        int sx = x + WORK_X, sy = y + WORK_Y;
        g.fill(sx, sy, sx + WORK_W, sy + WORK_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + WORK_W - 7, sy + 1, sx + WORK_W - 1, sy + WORK_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + WORK_H - 1, 0xFFA0A0A0);
        }
        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_work_toggle");
        drawTextScaled(g, label.getString(), sx + WORK_W + 3, sy + 1, SMALL_TEXT_SCALE, 0xFF555555);
    }

    /**
     * Only left clicks are handled here. Hit tests run in panel coordinates in a fixed order:
     * search box, adjust buttons, show switch, work switch, row toggle. A handled click returns
     * true and never reaches the base class.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            double lx = mouseX - leftPos, ly = mouseY - topPos;
            if (lx >= SEARCH_X && lx < SEARCH_X + SEARCH_W && ly >= SEARCH_Y && ly < SEARCH_Y + SEARCH_H) {
                searchFocused = true; return true;
            }
            // Any left click outside the search box drops its focus, even one that then falls
            // through to slot handling.
            searchFocused = false;
            int delta = deltaFromMouse(lx, ly);
            if (delta != 0) {
                // A range change fills only the first argument; a show-range click sets the second
                // boolean and a work click sets the third. New values appear only once the menu
                // reports them.
                PacketDistributor.sendToServer(new ServerboundEnergyDividerConfigPayload(delta, false, false));
                return true;
            }
            if (lx >= SHOW_X && lx < SHOW_X + SHOW_W && ly >= SHOW_Y && ly < SHOW_Y + SHOW_H) {
                PacketDistributor.sendToServer(new ServerboundEnergyDividerConfigPayload(0, true, false));
                return true;
            }
            if (lx >= WORK_X && lx < WORK_X + WORK_W && ly >= WORK_Y && ly < WORK_Y + WORK_H) {
                PacketDistributor.sendToServer(new ServerboundEnergyDividerConfigPayload(0, false, true));
                return true;
            }
            // Resolved against the filtered list, so the payload carries the position of the entry
            // shown under the cursor.
            int targetIdx = toggleIndexAt(lx, ly);
            if (targetIdx >= 0) {
                var e = currentTargets().get(targetIdx);
                PacketDistributor.sendToServer(new ServerboundEnergyDividerTogglePayload(e.pos()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Zero means no hit, which works because no button has a zero delta; lx 100, ly 155 lands in
     * the 80-126 button and yields +10.
     */
    private int deltaFromMouse(double lx, double ly) {
        if (ly < BTN_Y || ly >= BTN_Y + BTN_H) return 0;
        for (int i = 0; i < BTN_XS.length; i++) {
            if (lx >= BTN_XS[i] && lx < BTN_XS[i] + BTN_W) return BTN_DELTAS[i];
        }
        return 0;
    }

    private int toggleIndexAt(double lx, double ly) {
        // clickable column around the row toggle, slightly wider than the drawn mark
        if (lx < LIST_X + LIST_W - 17 || lx >= LIST_X + LIST_W - 5) return -1;
        if (ly < LIST_Y || ly >= LIST_Y + LIST_H) return -1;
        // The clickable column is x 241-252, around the mark at 243-249. ly 70 gives row
        // (70-30)/18 = 2, so the index is scrollRow + 2.
        int row = (int) ((ly - LIST_Y) / ROW_H);
        int idx = scrollRow + row;
        // Rows below the last entry of a short list return -1.
        if (idx < 0 || idx >= currentTargets().size()) return -1;
        return idx;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // A character the box accepts changes the filter, so the list restarts from the top.
        if (searchFocused && searchBox != null && searchBox.charTyped(codePoint, modifiers)) {
            scrollRow = 0; return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            // The inventory key is swallowed while typing so its letter does not close the screen.
            if (minecraft != null && minecraft.options.keyInventory.isActiveAndMatches(InputConstants.getKey(keyCode, scanCode))) {
                return true;
            }
            if (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers)) {
                scrollRow = 0; return true;
            }
            // Other keys except escape are swallowed while typing, so hotbar and drop keys don't
            // act on the hovered slot.
            if (keyCode != InputConstants.KEY_ESCAPE) return true;
        }
        // Escape, and every key while the box is unfocused, go to the base handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        double lx = mouseX - leftPos, ly = mouseY - topPos;
        // Scrolling acts only over the list. A positive dy (wheel up) moves toward the top, and
        // the result is clamped to 0..maxScroll.
        if (lx >= LIST_X && lx < LIST_X + LIST_W && ly >= LIST_Y && ly < LIST_Y + LIST_H) {
            List<ClientboundEnergyDividerSyncPayload.TargetEntry> list = currentTargets();
            int maxScroll = Math.max(0, list.size() - VISIBLE_ROWS);
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) dy));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    // ---- Helpers ----

    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        // Translating before scaling keeps x,y as the text's top-left in screen pixels while the
        // glyphs shrink; push/pop restores the pose for later draws.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1F);
        g.drawString(font, text, 0, 0, color);
        pose.popPose();
    }

    /**
     * At 0.72 a 16-pixel item draws about 11.5 pixels, which fits the 18-pixel row with its
     * 2-pixel offset.
     */
    private void renderItemScaled(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1F);
        g.renderItem(stack, 0, 0);
        pose.popPose();
    }

    /** Small red X cross. */
    private void renderRedX(GuiGraphics g, int x, int y) {
        // Two diagonals of six 1-pixel squares, from (0,0) to (5,5) and from (5,0) to (0,5).
        int cross = 0xFFFF3B3B;
        for (int i = 0; i < 6; i++) {
            g.fill(x + i, y + i, x + i + 1, y + i + 1, cross);
            g.fill(x + 5 - i, y + i, x + 5 - i + 1, y + i + 1, cross);
        }
    }

    /** Small green check mark. */
    private void renderGreenCheck(GuiGraphics g, int x, int y) {
        // A 3-pixel stroke down-right from (1,2) to (3,4), then a 4-pixel stroke up-right from
        // (3,4) to (6,1), sharing the corner pixel.
        int check = 0xFF3BFF3B;
        for (int i = 0; i < 3; i++) g.fill(x + 1 + i, y + 2 + i, x + 1 + i + 1, y + 2 + i + 1, check);
        for (int i = 0; i < 4; i++) g.fill(x + 3 + i, y + 4 - i, x + 3 + i + 1, y + 4 - i + 1, check);
    }

    private String truncate(String text, int maxWidth) {
        // Trailing characters are dropped one at a time until the text plus an ellipsis fits. If
        // even the ellipsis alone is too wide, the loop empties the text and only the ellipsis is
        // returned.
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        while (!text.isEmpty() && font.width(text + ellipsis) > maxWidth) text = text.substring(0, text.length() - 1);
        return text + ellipsis;
    }

    /**
     * Uses the largest unit the value reaches, with one decimal: 1,500,000 gives 1.5M and 999
     * stays 999. String.format follows the default locale, so the separator may be a comma.
     */
    private String formatEnergy(long v) {
        if (v >= 1_000_000_000_000_000_000L) return String.format("%.1fE", v / 1e18);
        if (v >= 1_000_000_000_000_000L) return String.format("%.1fP", v / 1e15);
        if (v >= 1_000_000_000_000L) return String.format("%.1fT", v / 1e12);
        if (v >= 1_000_000_000L) return String.format("%.1fG", v / 1e9);
        if (v >= 1_000_000L) return String.format("%.1fM", v / 1e6);
        if (v >= 1_000L) return String.format("%.1fK", v / 1e3);
        return String.valueOf(v);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        // The base render draws the background, slots and labels; the search box and tooltips come
        // after it so they sit on top.
        super.render(g, mx, my, partialTick);
        renderTooltip(g, mx, my);
        if (searchBox != null) {
            // Focus is pushed from searchFocused on every frame, which keeps the box's cursor
            // display in step with the click handler.
            searchBox.setFocused(searchFocused);
            searchBox.render(g, mx, my, partialTick);
        }
        // Energy bar tooltip
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            g.renderTooltip(font, Component.literal(formatEnergy(menu.getEnergy()) + " / " + formatEnergy(menu.getMaxEnergy()) + " FE"), mx, my);
        }
        // Target row tooltip (localized name, plus excluded marker)
        double lx = mx - leftPos, ly = my - topPos;
        // The tooltip row comes from the toggle column first, then from anywhere in the list.
        // scrollRow + row can pass the end of the list, and the bounds check below drops such
        // rows.
        int idx = toggleIndexAt(lx, ly);
        if (idx < 0 && lx >= LIST_X && lx < LIST_X + LIST_W && ly >= LIST_Y && ly < LIST_Y + LIST_H) {
            int row = (int) ((ly - LIST_Y) / ROW_H);
            idx = scrollRow + row;
        }
        if (idx >= 0 && idx < currentTargets().size()) {
            var e = currentTargets().get(idx);
            Component tooltip = Component.translatable(e.blockDescId());
            if (e.excluded()) {
                // Excluded entries get a dash and the translated excluded label appended; copy()
                // gives a mutable component to append to.
                tooltip = tooltip.copy().append(" — ").append(Component.translatable("gui.analysis_calibration_mod_1785553869.energy_divider_excluded"));
            }
            g.renderTooltip(font, tooltip, mx, my);
        }
    }
}
