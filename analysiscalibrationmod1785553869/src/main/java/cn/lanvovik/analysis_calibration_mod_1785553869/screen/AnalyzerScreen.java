/*
 * Draws the analyzer screen in code: a bordered panel made from small textures, frames for the
 * menu's first four slots, a two-state AE pull switch, a progress arrow and a gradient energy bar.
 * All of these are read from the AnalyzerMenu on each frame. A click on the switch sends the
 * opposite of the shown state to the server and changes nothing locally. The switch and tooltip
 * rectangles are GUI-relative, so moving a widget means editing renderBg, mouseClicked and render
 * together.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundToggleAePullPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

public class AnalyzerScreen extends AbstractContainerScreen<AnalyzerMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Builds a location in the NS namespace under textures/gui with a .png suffix, so
     * tex("slot_default") gives autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT = tex("slot_default");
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
    private static final ResourceLocation TEX_ARROW = tex("result_arrow");

    /**
     * GUI-relative positions of the speed and energy upgrade slots. The panel and the hint
     * tooltips use these constants, but the slot frames use the menu's slots 2 and 3, so the two
     * must agree.
     */
    private static final int UPGRADE_X = 184;
    private static final int UPGRADE_SPEED_Y = 18;
    private static final int UPGRADE_ENERGY_Y = 54;

    public AnalyzerScreen(AnalyzerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 220;
        this.imageHeight = 184;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // Fill background
        g.blit(TEX_FILL, x + 5, y + 5, 0.0F, 0.0F, W - 10, H - 10, 1, 1);

        // Borders
        g.blit(TEX_TL, x, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        // The edges fill the span of W-10 or H-10 pixels between the 5-pixel corners, so with W =
        // 220 the top and bottom strips are 210 pixels long.
        g.blit(TEX_ET, x + 5, y, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);

        // Machine slots
        for (int i = 0; i < 2; i++) {
            // Only slots 0 and 1 are framed here. The frame is offset by one pixel because a
            // slot's x,y is the 16x16 item area inside the 18x18 frame.
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
        }

        // Upgrade slots panel
        renderUpgradePanel(g, x, y);

        // AE pull toggle
        int tx = x + 100, ty = y + 56;
        boolean enabled = menu.isAePullEnabled();
        // The track is green when the switch is on and red when it is off. The knob sits at
        // x+9..15 when on and at x+1..7 when off. The 16x8 rectangle at (100,56) must match
        // mouseClicked and the hover test in render.
        g.fill(tx, ty, tx + 16, ty + 8, enabled ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (enabled) { g.fill(tx + 9, ty + 1, tx + 15, ty + 7, 0xFF8FE88F); }
        else { g.fill(tx + 1, ty + 1, tx + 7, ty + 7, 0xFFA0A0A0); }
        g.drawString(font, "AE", tx + 18, ty, 0xFF55_55_55);

        // Split bar
        int splitY = y + 88;
        g.blit(TEX_SPLIT, x + 5, splitY, 0.0F, 0.0F, W - 10, 14, 1, 14);

        // Player inventory
        g.blit(TEX_PSLOT, x + 7, y + 101, 0.0F, 0.0F, 162, 76, 162, 76);

        // Progress arrow
        float progress = menu.getProgressPercent();
        if (progress > 0) {
            // The arrow width follows progress across its 22-pixel texture, so 0.5 draws 11
            // pixels. The cast truncates, so any progress below 1/22 draws nothing.
            int arrowFill = (int)(22 * progress);
            g.blit(TEX_ARROW, x + 64, y + 36, 0.0F, 0.0F, arrowFill, 15, 22, 15);
        }

        // Energy bar
        renderEnergyBar(g, x + 8, y + 18);
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // The panel starts 5 pixels above and to the left of the speed slot and is 72 pixels tall,
        // covering y 13..85. That encloses the energy slot frame at y 54..72, and four 1-pixel
        // black fills outline it.
        int px = x + UPGRADE_X - 5, py = y + UPGRADE_SPEED_Y - 5, PW = 28, PH = 72;
        g.fill(px, py, px + PW, py + PH, 0xFF2A2A2A);
        g.fill(px, py, px + PW, py + 1, 0xFF000000);
        g.fill(px, py + PH - 1, px + PW, py + PH, 0xFF000000);
        g.fill(px, py, px + 1, py + PH, 0xFF000000);
        g.fill(px + PW - 1, py, px + PW, py + PH, 0xFF000000);

        Slot speed = menu.slots.get(2);
        Slot energy = menu.slots.get(3);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
    }

    // Energy bar with per-row gradient (bright red at the top, darker toward the bottom)
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 50;
        // A max energy of zero gives 0 instead of a division by zero. With 25 of 100 FE the
        // fraction is 0.25, and fillHeight is (int)12.5 = 12 rows.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0;
        int fillHeight = (int)(barHeight * fill);

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        if (fillHeight > 0) {
            int color = 0xFFCC0000, top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is measured over the whole bar, not just the filled part, so a row keeps its
                // colour as the level changes. The top row is 255,0,0 and the bottom row (t =
                // 0.98) is 201,49,49.
                float t = (float)(py - barY) / barHeight;
                int r = (int)(200 + 55 * (1 - t)), gr = (int)(50 * t), bl = (int)(50 * t);
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine translucent dividers are drawn every tenth of the height, which is every 5 pixels
        // on a 50-pixel bar.
        for (int div = 1; div < 10; div++) {
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int x = leftPos, y = topPos;
            int tx = x + 100, ty = y + 56;
            if (mouseX >= tx && mouseX < tx + 16 && mouseY >= ty && mouseY < ty + 8) {
                // The menu state is not changed here, so the drawn switch follows whatever
                // isAePullEnabled reports afterwards.
                PacketDistributor.sendToServer(new ServerboundToggleAePullPayload(!menu.isAePullEnabled()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        int x = leftPos, y = topPos;
        if (isHovering(8, 18, 14, 50, mx, my))
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        if (isHovering(100, 56, 16, 8, mx, my))
            g.renderTooltip(font, Component.translatable(menu.isAePullEnabled() ? "gui.analysis_calibration_mod_1785553869.ae_extract_enabled" : "gui.analysis_calibration_mod_1785553869.ae_extract_disabled"), mx, my);
        if (isHovering(UPGRADE_X, UPGRADE_SPEED_Y, 18, 18, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        if (isHovering(UPGRADE_X, UPGRADE_ENERGY_Y, 18, 18, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
    }
}
