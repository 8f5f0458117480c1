/*
 * Draws a fixed 176×205 machine panel on the client, with a stretched, bordered background, a
 * vertical energy gauge, eight labelled buttons in two columns and the player inventory below.
 * Every live value (energy, maximum energy and the master, lock and boost flags) is read from the
 * WeatherCommanderMenu on each frame, so the screen keeps no state of its own. A left click inside
 * a button is turned into an action index from 0 to 7 and sent to the server as a
 * ServerboundWeatherCommanderActionPayload. A button's lit state changes only when the menu's
 * values change.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundWeatherCommanderActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Weather Commander GUI — master switch, energy bar, button panel.
 * Buttons send packets to server to toggle switches.
 */
public class WeatherCommanderScreen extends AbstractContainerScreen<WeatherCommanderMenu> {
    /**
     * Every background texture below is looked up under this namespace, which differs from the mod
     * id used by the translation keys further down.
     */
    private static final String NS = "autoforge_bricks";

    private static final ResourceLocation TEX_PSLOT  = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/player_slots_9x4.png");

    /**
     * This is a 1×1 texture that renderBg stretches over the whole interior; the corner pieces are
     * 5×5 and the edge pieces are 1×5 or 5×1, stretched along their side.
     */
    private static final ResourceLocation TEX_FILL   = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/fill_white.png");
    private static final ResourceLocation TEX_SPLIT  = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/split_bar.png");
    private static final ResourceLocation TEX_TL     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_corner_tl.png");
    private static final ResourceLocation TEX_TR     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_corner_tr.png");
    private static final ResourceLocation TEX_BL     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_corner_bl.png");
    private static final ResourceLocation TEX_BR     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_corner_br.png");
    private static final ResourceLocation TEX_ET     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_edge_top.png");
    private static final ResourceLocation TEX_EB     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_edge_bottom.png");
    private static final ResourceLocation TEX_EL     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_edge_left.png");
    private static final ResourceLocation TEX_ER     = ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/border_edge_right.png");

    public WeatherCommanderScreen(WeatherCommanderMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel is 176 wide and 205 tall. The inventory label at y 114 sits just above the
        // split bar drawn at y 120 and the slot image drawn at y 123.
        this.imageWidth = 176;
        this.imageHeight = 205;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 114;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;
        // The frame is built from the inside out. The fill covers the area 5 px in from each side,
        // then the 5×5 corners and the edge strips (stretched to W−10 or H−10) close the gap. The
        // last two blit arguments are the texture's own size, which is how a 1-pixel texture gets
        // scaled across the whole span.
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // Energy bar
        renderEnergyBar(g, x + 8, y + 18);

        // Button panel (two columns of four buttons)
        renderButtons(g, x, y);

        // Split bar + player inventory area
        g.blit(TEX_SPLIT, x + 5, y + 124 - 4, 0, 0, W - 10, 14, 1, 14);
        g.blit(TEX_PSLOT, x + 7 - 1, y + 124 - 1, 0, 0, 162, 76, 162, 76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barW = 14, barH2 = 50;
        // A zero maximum is guarded so it draws an empty bar instead of dividing by zero. With
        // 2,500 of 10,000 FE the ratio is 0.25, so filledH is (int)(50×0.25) = 12 rows and the
        // fill starts 38 px below barY.
        float ratio = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0;
        int filledH = (int) (barH2 * ratio);
        // The dark track is drawn first, then two 2-pixel black lines straddling the top and
        // bottom edges; the sides get no outline.
        g.fill(barX, barY, barX + barW, barY + barH2, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barH2 - 1, barX + barW + 1, barY + barH2 + 1, 0xFF000000);
        if (filledH > 0) {
            int topY = barY + barH2 - filledH;
            for (int row = 0; row < filledH; row++) {
                int py = topY + row;
                // The colour depends on the row's position in the whole bar, not in the filled
                // part, so the gradient stays fixed while the level moves. At t=0 (the top) the
                // colour is RGB (0,210,255); the bottom row (t=0.98) gives about (29,121,220).
                float t = (float)(py - barY) / barH2;
                int r = (int)(0 + 30 * t);
                int gr = (int)(120 + 90 * (1 - t));
                int b = (int)(220 + 35 * (1 - t));
                g.fill(barX + 1, py, barX + barW - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | b);
            }
        }
        // Nine translucent tick lines mark each tenth. Integer division places them at 5, 10 … 45
        // px down, and they are drawn over the fill.
        for (int div = 1; div < 10; div++) {
            int py = barY + barH2 * div / 10;
            g.fill(barX, py, barX + barW, py + 1, 0x66000000);
        }
    }

    /**
     * These x offsets and the row y values 18, 32, 46 and 60 must match hitAction exactly, or the
     * drawn buttons and the clickable areas drift apart.
     */
    private void renderButtons(GuiGraphics g, int x, int y) {
        int bx = x + 30; // left buttons x
        int rx = x + 100; // right buttons x
        // Left column: toggle switches
        renderButton(g, bx, y + 18, menu.isEnabled(), Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_master"));
        renderButton(g, bx, y + 32, menu.isTimeLocked(), Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_time_lock"));
        // The time-acceleration button is never shown lit, and it is greyed out while time lock is
        // on.
        renderButton(g, bx, y + 46, false, menu.isTimeLocked(), Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_time_accel"));
        renderButton(g, bx, y + 60, menu.isWeatherLocked(), Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_weather_lock"));
        // Right column: weather buttons + thunder boost
        renderButton(g, rx, y + 18, false, Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_sunny"));
        renderButton(g, rx, y + 32, false, Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_rain"));
        renderButton(g, rx, y + 46, false, Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_thunder"));
        renderButton(g, rx, y + 60, menu.isThunderBoost(), Component.translatable("gui.analysis_calibration_mod_1785553869.weather_commander_thunder_boost"));
    }

    private void renderButton(GuiGraphics g, int bx, int by, boolean on, Component label) {
        renderButton(g, bx, by, on, false, label);
    }

    private void renderButton(GuiGraphics g, int bx, int by, boolean on, boolean disabled, Component label) {
        int w = 66, h = 12;
        // Disabled takes priority over on: a disabled button is grey whatever its on flag.
        // Otherwise, on gives a green body with a bright green border.
        int base = disabled ? 0xFF2A2A2A : (on ? 0xFF2E8B57 : 0xFF3A3A3A);
        g.fill(bx, by, bx + w, by + h, base);
        int border = disabled ? 0xFF444444 : (on ? 0xFF3BFF3B : 0xFF555555);
        g.fill(bx, by, bx + w, by + 1, border);
        g.fill(bx, by + h - 1, bx + w, by + h, border);
        g.fill(bx, by, bx + 1, by + h, border);
        g.fill(bx + w - 1, by, bx + w, by + h, border);
        int color = disabled ? 0xFF808080 : 0xFFFFFF;
        g.drawString(this.font, label, bx + 3, by + 2, color);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button (0) is handled. Coordinates are made relative to the panel so they
        // can be compared with the fixed button offsets.
        if (button == 0) {
            double localX = mx - leftPos;
            double localY = my - topPos;
            int action = hitAction(localX, localY);
            if (action >= 0) {
                PacketDistributor.sendToServer(
                        new ServerboundWeatherCommanderActionPayload(action));
                // Returning true consumes the click, so the superclass never treats it as a slot
                // click. Misses fall through to the normal container handling.
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private int hitAction(double lx, double ly) {
        int w = 66, h = 12;
        int bx = 30, rx = 100;
        // Indices 0–3 are the left column from top to bottom and 4–7 the right column; the payload
        // carries this numbering as is. A result of −1 means no button was hit.
        if (inRect(lx, ly, bx, 18, w, h)) return 0;
        if (inRect(lx, ly, bx, 32, w, h)) return 1;
        if (inRect(lx, ly, bx, 46, w, h)) return 2;
        if (inRect(lx, ly, bx, 60, w, h)) return 3;
        if (inRect(lx, ly, rx, 18, w, h)) return 4;
        if (inRect(lx, ly, rx, 32, w, h)) return 5;
        if (inRect(lx, ly, rx, 46, w, h)) return 6;
        if (inRect(lx, ly, rx, 60, w, h)) return 7;
        return -1;
    }

    private boolean inRect(double lx, double ly, int rx, int ry, int w, int h) {
        // The rectangle is half-open on the right and bottom, so a 66-wide button starting at 30
        // covers x from 30 up to, but not including, 96.
        return lx >= rx && lx < rx + w && ly >= ry && ly < ry + h;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background, slots and labels. The slot tooltip comes next, and
        // the energy tooltip is drawn last.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);
        // This is the same 14×50 rectangle at (8,18) that renderBg uses for the energy bar. %,d
        // groups digits, so 10000 is shown as 10,000 in an English locale.
        if (isHovering(8, 18, 14, 50, mx, my)) {
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE",
                    menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
    }
}
