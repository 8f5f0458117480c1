/*
 * Draws the machine's container screen: a nine-slice frame, an energy bar, a 2x8 grid of slot
 * frames, a divider and the player inventory panel. It reads energy from the menu each frame and
 * shows it as a tooltip over the bar, and handles no input of its own, so slot interaction is left
 * to the container screen it extends.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * 机器 GUI（176x149）：
 *   · 顶部标题（保留默认方式，自己不画）
 *   · 左侧：能量槽（40 高，天蓝色渐变）
 *   · 右侧：2×8 装置槽
 *   · 下半：玩家背包
 */
public class VoidVitalityMachineScreen extends AbstractContainerScreen<VoidVitalityMachineMenu> {

    private static final String NS = "autoforge_bricks";
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT   = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT  = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL   = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT  = tex("split_bar");
    private static final ResourceLocation TEX_TL     = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR     = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL     = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR     = tex("border_corner_br");
    private static final ResourceLocation TEX_ET     = tex("border_edge_top");
    private static final ResourceLocation TEX_EB     = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL     = tex("border_edge_left");
    private static final ResourceLocation TEX_ER     = tex("border_edge_right");

    // 能量槽（宽 14 高 40）
    private static final int ENERGY_X = 8, ENERGY_Y = 18;
    private static final int ENERGY_W = 14, ENERGY_H = 40;

    private static final int SPLIT_Y = 54;

    public VoidVitalityMachineScreen(VoidVitalityMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 149;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // Puts the inventory label at y 58, inside the divider band drawn from y 54 to 68.
        this.inventoryLabelY = 58;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // 窗口背景（自定义九宫格）
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, w - 10, h - 10, 1, 1);
        g.blit(TEX_TL, x,         y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + w - 5, y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,         y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + w - 5, y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5,     y,         0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5,     y + h - 5, 0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EL, x,         y + 5,     0, 0, 5, h - 10, 5, 1);
        g.blit(TEX_ER, x + w - 5, y + 5,     0, 0, 5, h - 10, 5, 1);

        // 能量槽（天蓝色渐变：底深蓝 → 顶亮天蓝）
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 2×8 装置槽
        for (int i = 0; i < 16; i++) {
            int row = i / 8, col = i % 8;
            // Frames sit 18 pixels apart, one pixel up and left of each 16-pixel slot: slot 15
            // (row 1, column 7) is at (x + 151, y + 36), so the grid ends at x + 168 and y + 53,
            // just above the divider.
            int sx = x + 25 + col * 18;
            int sy = y + 18 + row * 18;
            g.blit(TEX_SLOT, sx - 1, sy - 1, 0, 0, 18, 18, 18, 18);
        }

        // 分隔线
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, w - 10, 14, 1, 14);

        // 玩家背包
        g.blit(TEX_PSLOT, x + 7 - 1, y + 68 - 1, 0, 0, 162, 76, 162, 76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of zero or less gives an empty bar instead of a division by zero; the height
        // truncates, so 1 of 3 over 40 pixels gives 13.
        float ratio = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fh = (int) (ENERGY_H * ratio);

        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        if (fh > 0) {
            int top = barY + ENERGY_H - fh;
            // 天蓝色渐变：底深蓝 (30,120,220) → 顶亮天蓝 (0,210,255)
            for (int yi = 0; yi < fh; yi++) {
                float t = (float) (top + yi - barY) / ENERGY_H; // 0 顶 → 1 底
                // Halfway down (t = 0.5) a row is (15, 165, 237); colour follows the row's place
                // in the whole bar, so a part-full bar shows only the lower part of the gradient.
                int r  = (int) (0   + 30 * t);
                int gr = (int) (120 + 90 * (1 - t));
                int bl = (int) (220 + 35 * (1 - t));
                int color = 0xFF000000 | (r << 16) | (gr << 8) | bl;
                g.fill(barX + 1, top + yi, barX + ENERGY_W - 1, top + yi + 1, color);
            }
        }
        for (int i = 1; i < 10; i++) {
            // Ticks fall every 4 pixels, at tenths of the 40-pixel height, and are drawn after the
            // fill so they stay visible over it.
            int tickY = barY + ENERGY_H * i / 10;
            g.fill(barX, tickY, barX + ENERGY_W, tickY + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // tooltip 置于其它渲染之上
        this.renderTooltip(g, mouseX, mouseY);
        // Uses the same ENERGY_* constants as the bar, so the hit area follows the bar if it
        // moves.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mouseX, mouseY)) {
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mouseX, mouseY);
        }
    }
}
