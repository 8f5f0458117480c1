/*
 * Draws the telekinetic generator panel and reads energy from the menu's synced data on every
 * frame. renderBg paints the bordered background, the energy bar with its numeric readout beside
 * it, a divider and the player slot plate. The plate is placed to match TelekineticGeneratorMenu's
 * slot origin. render then adds the standard slot tooltips and, when the cursor is over the bar,
 * an energy tooltip.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * 念力发电机界面。
 *
 * 包含：能量条（左侧）、底部玩家物品栏。
 */
public class TelekineticGeneratorScreen extends AbstractContainerScreen<TelekineticGeneratorMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Builds a texture location under NS, so tex("split_bar") gives
     * autoforge_bricks:textures/gui/split_bar.png.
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

    /**
     * Panel-relative; render passes the same constants to isHovering, so the hover area tracks the
     * drawn bar.
     */
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    /**
     * Tick lines fall at ENERGY_H * div / 10 with integer division, so with 36 they sit at offsets
     * 3, 7, 10, 14, 18, 21, 25, 28 and 32.
     */
    private static final int ENERGY_H = 36;

    public TelekineticGeneratorScreen(TelekineticGeneratorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        // The slot plate spans y 67 to 143, which ends just above the 5-pixel bottom border that
        // starts at 144.
        this.imageHeight = 149;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 58;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos, y = this.topPos;
        int W = this.imageWidth, H = this.imageHeight;

        // ---- 面板背景 + 边框 ----
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // The 5x5 corners fill the margin left by the 5-pixel inset of the white fill, and the
        // four edges span the W-10 or H-10 pixels between them.
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // ---- 能量条 + 数值 ----
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        // The readout starts at x 28, six pixels right of the bar, and at y 32, part way down the
        // 36-pixel bar. It is drawn without a shadow.
        g.drawString(this.font, Component.literal(String.format("%,d / %,d FE",
                menu.getEnergy(), menu.getMaxEnergy())), x + ENERGY_X + ENERGY_W + 6, y + ENERGY_Y + 14, 0x404040, false);

        // ---- 分界线 + 玩家物品栏（9×4）----
        g.blit(TEX_SPLIT, x + 5, y + 60, 0, 0, W - 10, 14, 1, 14);
        // The plate sits one pixel up and left of the menu's slot origin (7, 68). It is 162 wide
        // for nine 18-pixel columns and 76 tall because the hotbar row starts 58 pixels down.
        g.blit(TEX_PSLOT, x + 7 - 1, y + 68 - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 能量条渲染（纯色渐变：紫→青） */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A max of 0 gives an empty bar instead of a division by zero.
        float fill = (menu.getMaxEnergy() > 0) ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // The cast truncates, so 1,000 of 2,000 FE gives 18 rows, and anything under 1/36 of the
        // maximum draws no fill.
        int fillHeight = (int) (ENERGY_H * fill);

        // 背景槽
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // Only the top and bottom get black lines. Each is 2 pixels tall and overlaps the grey
        // trough by one row.
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        // 填充条（从底部到顶部渐变）
        if (fillHeight > 0) {
            for (int row = 0; row < fillHeight; row++) {
                // The fill grows upward from the bottom; with fillHeight 18, py runs from barY +
                // 18 to barY + 35.
                int py = barY + ENERGY_H - fillHeight + row;
                // t is measured from the bar's top, so colour depends on height, not fill level.
                float t = (float) (py - barY) / ENERGY_H;
                // At the top row t is 0, giving (40, 210, 255); t never reaches 1 because the last
                // row is 35/36.
                int r = (int) (40 + 120 * t);
                int gr = (int) (80 + 130 * (1f - t));
                int bl = (int) (220 + 35 * (1f - t));
                // Each row is inset one pixel on both sides, leaving a 12-pixel-wide strip inside
                // the trough.
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // 刻度
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Slot tooltips are drawn after super.render so they appear above the slots and items.
        this.renderTooltip(g, mx, my);

        // 能量条悬停
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mx, my);
        }
    }
}
