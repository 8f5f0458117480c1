/*
 * Draws the replicator's container screen on the client: a textured 5-pixel frame, slot frames for
 * the menu's first five slots, a dark upgrade side panel, a progress arrow and a red vertical
 * energy bar. renderBg takes slot positions from the menu's slots and progress and energy from the
 * menu's getters, so each frame shows whatever state the menu holds at that moment. render lets
 * the vanilla screen draw first, then hovered-item tooltips, then this screen's own energy and
 * upgrade hints on top.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 照相复制机客户端界面。
 * <p>
 * 使用预设纹理 PNG 资源进行渲染。
 * 所有纹理位于 {@code assets/autoforge_bricks/textures/gui/}。
 */
public class PhotoReplicatorScreen extends AbstractContainerScreen<PhotoReplicatorMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Maps a short name to textures/gui/<name>.png under the NS namespace, e.g. tex("split_bar")
     * gives textures/gui/split_bar.png; the constants below call it once when the class loads.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS,
                "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT    = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT   = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL    = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT   = tex("split_bar");
    private static final ResourceLocation TEX_TL      = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR      = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL      = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR      = tex("border_corner_br");
    private static final ResourceLocation TEX_ET      = tex("border_edge_top");
    private static final ResourceLocation TEX_EB      = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL      = tex("border_edge_left");
    private static final ResourceLocation TEX_ER      = tex("border_edge_right");
    private static final ResourceLocation TEX_ARROW   = tex("result_arrow");

    // 升级面板布局
    private static final int UPGRADE_X      = 184;
    /**
     * The upgrade column sits at x 184 with the speed row at y 18 and the energy row at y 54;
     * render's hover boxes repeat these numbers as literals, so changing the constants alone does
     * not move the tooltips.
     */
    private static final int UPGRADE_SPEED_Y = 18;
    private static final int UPGRADE_ENERGY_Y = 54;

    public PhotoReplicatorScreen(PhotoReplicatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // W and H in renderBg come from these fields, so for 220×184 the right corners land at
        // x+215 and the bottom corners at y+179.
        this.imageWidth = 220;
        // With 184 the player inventory label sits at y 90, inside the 14-pixel split bar drawn
        // from y 88.
        this.imageHeight = 184;
        // 玩家物品栏标签 Y = imageHeight - 94
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Screen-space origin of the panel; every draw below offsets from it, and slot.x and
        // slot.y are relative to this same origin.
        int x = leftPos, y = topPos;
        // The interior fill is inset by exactly the 5-pixel border width, 210×174 here, leaving
        // the band that the corner and edge pieces cover.
        int W = imageWidth, H = imageHeight;

        // 整体填充（内部区域）
        g.blit(TEX_FILL, x + 5, y + 5, 0f, 0f, W - 10, H - 10, 1, 1);

        // 边框（5px，在内容之上绘制）
        g.blit(TEX_TL, x, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        // Edge strips run between the corners: top and bottom are W−10 wide with a 1-pixel texture
        // width, the sides H−10 tall with a 1-pixel texture height.
        g.blit(TEX_ET, x + 5, y, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0f, 0f, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0f, 0f, 5, H - 10, 5, 1);

        // ── 机械槽位 ──
        for (int i = 0; i < 3; i++) {
            // Indices 0 to 2 are drawn as machine slots; the 18×18 frame starts one pixel up and
            // left of the slot so it surrounds the 16×16 item area.
            Slot slot = this.menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0f, 0f, 18, 18, 18, 18);
        }

        // 升级面板
        renderUpgradePanel(g, x, y);

        // 分隔线
        int splitY = y + 88;
        // The split bar spans y+88 to y+102, ending just above the player slot texture at y+101.
        g.blit(TEX_SPLIT, x + 5, splitY, 0f, 0f, W - 10, 14, 1, 14);

        // 玩家物品栏槽位
        g.blit(TEX_PSLOT, x + 7, y + 101, 0f, 0f, 162, 76, 162, 76);

        // 箭头进度
        float progress = this.menu.getProgressPercent();
        if (progress > 0) {
            int arrowFill = (int)(22 * progress);
            // Passing arrowFill as the width while the texture width stays 22 crops the arrow from
            // its left instead of scaling it; progress 0.5 gives (int)11.0 = 11 pixels, and the
            // progress > 0 check skips a zero-width draw.
            g.blit(TEX_ARROW, x + 86, y + 36, 0f, 0f, arrowFill, 15, 22, 15);
        }

        // 能量条
        renderEnergyBar(g, x + 8, y + 18);
    }

    // ================================================================
    // 升级面板
    // ================================================================

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // 面板背景
        int px = x + UPGRADE_X - 5;
        // The panel starts 5 pixels up and left of the speed row, at x+179 and y+13, and its 28×72
        // size reaches y+85, so it also encloses the energy row at 54.
        int py = y + UPGRADE_SPEED_Y - 5;
        // Dark background first, then four 1-pixel black lines for the top, bottom, left and right
        // edges drawn over it.
        g.fill(px, py, px + 28, py + 72, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 71, px + 28, py + 72, 0xFF000000);
        g.fill(px, py, px + 1, py + 72, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 72, 0xFF000000);

        // 速度升级槽位
        Slot speed = this.menu.slots.get(3);
        // Slot 3 is the speed upgrade and slot 4 the energy upgrade; their frames follow the
        // slots' own coordinates, not UPGRADE_X or the Y constants.
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0f, 0f, 18, 18, 18, 18);

        // 能量升级槽位
        Slot energy = this.menu.slots.get(4);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0f, 0f, 18, 18, 18, 18);
    }

    // ================================================================
    // 能量条
    // ================================================================

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 50;
        // A max energy of zero gives an empty bar instead of a division by zero; 500 of 1000 FE
        // gives fill 0.5 and fillHeight 25 of 50 rows.
        float fill = this.menu.getMaxEnergy() > 0
                ? (float) this.menu.getEnergy() / this.menu.getMaxEnergy() : 0f;
        int fillHeight = (int)(barHeight * fill);

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        // Only top and bottom black lines are drawn, each 2 pixels tall and overlapping the
        // background's first and last row.
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        if (fillHeight > 0) {
            // The fill grows upward from the bottom: with fillHeight 25, rows run from barY+25
            // down to barY+49.
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is measured against the whole bar, not the filled part, so a row's color
                // depends only on its height: the top row (t 0) is 255,0,0 and the bottom row (t
                // 0.98) is 201,49,49.
                float t = (float)(py - barY) / barHeight;
                int r = (int)(200 + 55 * (1f - t));
                int gr = (int)(50 * t);
                int bl = (int)(50 * t);
                // Each row is a 1-pixel line inset one pixel on both sides, colored opaque ARGB by
                // shifting r, g and b into their bytes.
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1,
                        0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        for (int i = 1; i < 10; i++) {
            // Nine marks at every tenth of the height, barY+5 through barY+45, in 0x66-alpha
            // black, drawn after the fill so they show over it.
            int py = barY + barHeight * i / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    // ================================================================
    // 渲染循环 — 悬浮提示
    // ================================================================

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Vanilla drawing and slot item tooltips come first, so the custom tooltips below are
        // drawn later and appear above them.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);

        int x = leftPos, y = topPos;

        // 能量条悬浮
        if (isHovering(8, 18, 14, 50, mx, my)) {
            // isHovering takes panel-relative coordinates, so this box matches the bar drawn at
            // x+8, y+18; %,d groups digits by the default locale, e.g. 12345 and 100000 show as
            // 12,345 / 100,000 FE.
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            this.menu.getEnergy(), this.menu.getMaxEnergy())), mx, my);
        }

        // 速度升级悬浮
        if (isHovering(184, 18, 18, 18, mx, my)) {
            // If the speed slot holds an item, both its item tooltip and this hint are drawn for
            // the same mouse position.
            g.renderTooltip(this.font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }

        // 能量升级悬浮
        if (isHovering(184, 54, 18, 18, mx, my)) {
            g.renderTooltip(this.font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }
}
