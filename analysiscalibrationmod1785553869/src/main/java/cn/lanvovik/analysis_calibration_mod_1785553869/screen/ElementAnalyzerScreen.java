/*
 * Draws the client-side screen for the analyzer container: a nine-slice panel, frames for menu
 * slots 0–7, an upgrade panel framing slots 8 and 9, a split bar, the player inventory, a progress
 * bar and an energy bar. renderBg builds the whole picture each frame from the menu's slot
 * positions and its energy and progress values. render adds the hovered-item tooltip plus
 * fixed-area tooltips for the energy bar and the upgrade slots. The screen keeps no state of its
 * own between frames.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 元素分析机 GUI：
 * 上半 8 个输入/输出槽 + 右侧升级面板（加速槽 + 节能槽），下方分割条与原版 9×4 玩家物品栏；
 * 左侧能量竖条 + 进度条。
 */
public class ElementAnalyzerScreen extends AbstractContainerScreen<ElementAnalyzerMenu> {

    private static final String NS = "autoforge_bricks";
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

    // 右侧升级面板位置
    private static final int UPGRADE_X = 184;
    private static final int UPGRADE_SPEED_Y = 18;
    private static final int UPGRADE_ENERGY_Y = 54;

    public ElementAnalyzerScreen(ElementAnalyzerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 220;
        // This works out to 184 − 94 = 90, placing the label on the split bar drawn from 88 to
        // 102. The player inventory at 101 is 76 high and ends at 177, inside the border.
        this.imageHeight = 184;
        // 库存标签放在 76 高玩家栏正上方预留间隙处
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos, y = this.topPos;
        int W = this.imageWidth, H = this.imageHeight;

        // 9-slice 框
        g.blit(TEX_FILL, x + 5, y + 5, 0f, 0f, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0f, 0f, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0f, 0f, 5, H - 10, 5, 1);

        // 上半：8 个输入/输出槽框
        for (int i = 0; i < 8; i++) {
            Slot s = menu.slots.get(i);
            // Each of menu slots 0–7 gets a frame 1 pixel up and left of its position, so the
            // 18-pixel frame surrounds the 16-pixel slot. Together with the upgrade panel, this
            // needs at least ten menu slots.
            g.blit(TEX_SLOT, x + s.x - 1, y + s.y - 1, 0f, 0f, 18, 18, 18, 18);
        }
        // 右侧升级面板
        renderUpgradePanel(g, x, y);

        // 分隔条（y+88 起，左右各 5 留边框感）
        int splitY = y + 88;
        g.blit(TEX_SPLIT, x + 5, splitY, 0f, 0f, W - 10, 14, 1, 14);
        // 下方玩家物品栏 + hotbar（9×4 贴图）
        g.blit(TEX_PSLOT, x + 7, y + 101, 0f, 0f, 162, 76, 162, 76);

        // 进度条与能量条
        renderProgressBar(g, x + 30, y + 58, 44);
        // The bars are drawn last, on top of the frames and panel.
        renderEnergyBar(g, x + 8, y + 18);
    }

    /** 右侧升级面板：外框包住 2 个槽框（加速 + 节能） */
    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // 外框：x 起点=(UPGRADE_X - 5)，y 起点=(UPGRADE_SPEED_Y - 5) = y+13；宽 28、高 72
        int px = x + UPGRADE_X - 5, py = y + UPGRADE_SPEED_Y - 5;
        g.fill(px, py, px + 28, py + 72, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 71, px + 28, py + 72, 0xFF000000);
        g.fill(px, py, px + 1, py + 72, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 72, 0xFF000000);
        // 2 个槽框：直接贴在 menu slot 的位置
        Slot speedSlot = menu.slots.get(8);
        // Slots 8 and 9 are the upgrade slots. Their frames follow the menu's positions, while the
        // tooltips use the fixed UPGRADE_* areas.
        Slot energySlot = menu.slots.get(9);
        g.blit(TEX_SLOT, x + speedSlot.x - 1, y + speedSlot.y - 1, 0f, 0f, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energySlot.x - 1, y + energySlot.y - 1, 0f, 0f, 18, 18, 18, 18);
    }

    private void renderProgressBar(GuiGraphics g, int barX, int barY, int barWidth) {
        // Progress is taken as a fraction and scaled by barWidth without clamping. A value of 0.5
        // fills 22 of the 44 pixels passed in from renderBg.
        float progress = menu.getProgressPercent();
        g.fill(barX, barY, barX + barWidth, barY + 3, 0xFF3D3D3D);
        if (progress > 0) {
            int fillWidth = (int) (barWidth * progress);
            g.fill(barX, barY, barX + fillWidth, barY + 3, 0xFF44AA44);
        }
    }

    /**
     * 左侧能量竖条：
     * 深灰底条 + 红色渐变填充 + 9 道半透明黑色分割线 + 上下 1px 黑边。
     */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 50;
        // A zero max gives an empty bar instead of dividing by zero. For example, 250 of 1000 FE
        // fills 12 of the 50 rows after truncation.
        float fill = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (barHeight * fill);
        // 底条
        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        // 黑边
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);
        // 红色渐变填充（从底往上）
        if (fillHeight > 0) {
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // Colour depends on the row's absolute height. The top row of a full bar is r 255,
                // g 0, b 0, and the bottom row (t = 0.98) is about r 201, g 49, b 49.
                float t = (float)(py - barY) / barHeight;
                int r = (int)(200 + 55 * (1f - t));
                int gr = (int)(50 * t);
                int bl = (int)(50 * t);
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // 半透明黑色分割线（10 段）
        for (int div = 1; div < 10; div++) {
            // Dividers fall at 5, 10, … 45 pixels of the 50-pixel bar.
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);
        int x = this.leftPos, y = this.topPos;

        // 能量竖条 tooltip
        if (isHovering(8, 18, 14, 50, mx, my)) {
            // The hover area repeats the bar's offset (8, 18) and size 14×50 by hand, so moving
            // the bar in renderBg needs the same change here.
            g.renderTooltip(this.font, Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        // 升级槽 tooltip
        if (isHovering(UPGRADE_X, UPGRADE_SPEED_Y, 18, 18, mx, my)) {
            g.renderTooltip(this.font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }
        if (isHovering(UPGRADE_X, UPGRADE_ENERGY_Y, 18, 18, mx, my)) {
            g.renderTooltip(this.font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }
}
