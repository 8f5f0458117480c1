/*
 * Draws and drives the terminal's container screen: a bordered frame, a vertical energy gauge, a
 * four-row scrollable list of bound blocks with a delete cell on each row, a split bar and the
 * player-inventory backdrop. Each frame, renderBg reads the menu's entries and energy and clamps
 * scrollRow. mouseScrolled changes scrollRow, and mouseClicked and hoveredRow use it to turn a
 * cursor Y into an entry index. All of them share one list area, x 30–167 and y 22–93 from the GUI
 * corner. A left click on a delete cell sends that entry's name to the server.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundTerminalDeletePayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 量子终端打开后的主界面:
 *
 *   上半: 左侧竖向能量条 + 绑定列表 (每行: 图标 + 名字, 右端一个 ✖ 删除, 滚轮可翻页)
 *   分割线: 一条分割贴图
 *   下半: 玩家主背包
 *
 * 使用的贴图:
 *   player_slots_9x4.png / slot_default.png / fill_white.png / split_bar.png / border_*.png
 */
public class QuantumTerminalScreen extends AbstractContainerScreen<QuantumTerminalMenu> {

    /* ------ 贴图 ------ */
    private static final String NS = "autoforge_bricks";
    /**
     * Builds a path under textures/gui in the NS namespace, so "split_bar" becomes
     * textures/gui/split_bar.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_SLOT  = tex("slot_default");
    private static final ResourceLocation TEX_FILL  = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_TL    = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR    = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL    = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR    = tex("border_corner_br");
    private static final ResourceLocation TEX_ET    = tex("border_edge_top");
    private static final ResourceLocation TEX_EB    = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL    = tex("border_edge_left");
    private static final ResourceLocation TEX_ER    = tex("border_edge_right");

    /* ------ 布局常量 (相对 GUI 左上角) ------ */
    private static final int LIST_X = 30;            // 列表起点 X
    private static final int LIST_TOP = 22;          // 列表起点 Y

    private static final int ROW_H = 18;             // 列表行高 / 槽位大小
    /**
     * Four rows of 18 px make the list 72 px tall. That height recurs in the scissor box, every
     * hit test and the split-bar position.
     */
    private static final int VISIBLE_ROWS = 4;

    /** 名字列终点 = DELETE_X - 1, 再右边是 ✖ 单元格. */
    private static final int DELETE_X = 150;

    /** 滚动偏移 (行). */
    private int scrollRow = 0;

    public QuantumTerminalScreen(QuantumTerminalMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The frame is 176×194. The inventory label lands at y 100, in the split bar under the list
        // area, which ends at 22 + 4×18 = 94.
        this.imageWidth = 176;
        this.imageHeight = 194;

        // inventory label 使用默认位置 imageHeight - 94
        this.inventoryLabelY = imageHeight - 94;
    }

    /* ============================================================
     *  背景
     * ============================================================ */

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // ---------- 边框: 9-slice, 逐角像素清晰 ----------
        // 白色填充铺满主区 (留出 5 px 边框)
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // 四角
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        // The corners are 5×5 at each extreme. The edges cover the W-10 or H-10 span between them,
        // matching the 5 px inset of the white fill.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        // 四边 (1px × N, 沿单向拉伸)
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // ---------- 能量条 + 标题 ----------
        renderEnergyBar(g, x + 8, y + 18);
        // Right-aligned, so the title ends 8 px in from the frame's right edge, clear of the
        // energy bar on the left.
        Component title = Component.translatable(
                "gui.analysis_calibration_mod_1785553869.terminal_list_title");
        g.drawString(font, title, x + imageWidth - 8 - font.width(title), y + 8, 0x404040);

        // ---------- 上半: 绑定列表 ----------
        List<ModDataComponents.BoundBlockData> entries = menu.getEntries();
        // The list can shrink after a delete, so scrollRow is pulled back here. For example, 6
        // entries allow a scroll of 2; after one delete the limit is 1 and scrollRow 2 becomes 1.
        int maxScroll = Math.max(0, entries.size() - VISIBLE_ROWS);
        if (scrollRow > maxScroll) scrollRow = maxScroll;

        // The right edge is the end of the delete cell, 150 + 18 = 168, so the scissor box spans x
        // 30–167.
        int listRight = DELETE_X + 18;
        // scissor: 列表溢出时由 scissor 裁剪
        g.enableScissor(x + LIST_X, y + LIST_TOP, x + listRight, y + LIST_TOP + VISIBLE_ROWS * ROW_H);
        for (int i = 0; i < entries.size(); i++) {
            int rowY = y + LIST_TOP + (i - scrollRow) * ROW_H;
            // Rows more than one row above the window, or at or below its bottom, are skipped. The
            // scissor clips whatever remains outside.
            if (rowY < y + LIST_TOP - ROW_H || rowY >= y + LIST_TOP + VISIBLE_ROWS * ROW_H) continue;
            ModDataComponents.BoundBlockData b = entries.get(i);

            // 图标槽位背景
            g.blit(TEX_SLOT, x + LIST_X - 1, rowY - 1, 0, 0, 18, 18, 18, 18);
            // 图标
            g.renderItem(b.blockIcon(), x + LIST_X, rowY);
            // 名字
            String display = truncateName(b.name());
            // The name starts at x 52. With truncateName's 94 px cap it ends by x 146, before the
            // delete cell at 150.
            g.drawString(font, display, x + LIST_X + 18 + 4, rowY + 5, 0x404040, false);
            // ✖ 删除标记
            drawDeleteMark(g, x + DELETE_X, rowY);
        }
        g.disableScissor();

        // ---------- 分割线 ----------
        int splitY = y + LIST_TOP + VISIBLE_ROWS * ROW_H + 4; // 列表区域下方 4 px
        // splitY is 22 + 72 + 4 = 98. The 14 px bar ends at 112, exactly where the inventory
        // backdrop starts.
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, W - 10, 14, 1, 14);

        // ---------- 下半: 玩家 9×4 槽位贴图 (162×76) ----------
        int bottomY = y + 112;
        // The 162×76 backdrop spans y 112–187, inside the 5 px bottom border of the 194 px frame.
        g.blit(TEX_PSLOT, x + 7, bottomY, 0, 0, 162, 76, 162, 76);
    }

    /** 竖向能量条: 从底往上填充, 蓝→青渐变. */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 74;
        // A max of zero or less gives an empty bar instead of dividing by zero.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // Truncated toward zero: 500 of 1000 FE fills 37 of the 74 px.
        int fillHeight = (int) (barHeight * fill);

        // 背景: 暗灰 + 上下黑边
        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        // Each black band is 2 px tall and straddles the bar's first or last background row; the
        // sides get no border.
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        // 填充: 蓝→青 渐变 (从底往上)
        if (fillHeight > 0) {
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // The colour depends on the row's position in the whole bar, not in the filled
                // part. A full bar runs from (0,210,255) at the top to about (30,120,220) at the
                // bottom, and a partial fill shows only the lower, bluer part.
                float t = (float) (py - barY) / barHeight;            // 0 (顶) → 1 (底)
                int r = (int) (0x00 + 0x1E * t);                      // 0 → 30
                int gr = (int) (0x78 + 0x5A * (1 - t));                // 210 → 120
                int b = (int) (0xDC + (0xFF - 0xDC) * (1 - t));        // 255 → 220
                // The fill is inset 1 px on each side, so it is 12 px wide.
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | b);
            }
        }

        // 刻度线 (10 等份)
        for (int div = 1; div < 10; div++) {
            // Integer division puts the nine ticks at offsets 7, 14, 22, 29, 37, 44, 51, 59 and
            // 66. Their 0x66 alpha lets the fill show through.
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    /* ============================================================
     *  工具: 名字截断加省略号
     * ============================================================ */

    private String truncateName(String name) {
        int maxWidth = 94;   // 名字列
        if (font.width(name) <= maxWidth) return name;
        String ellipsis = "…";
        // Characters are dropped from the end until the text plus "…" fits. A name that never fits
        // shrinks to empty and returns "…" alone.
        while (!name.isEmpty() && font.width(name + ellipsis) > maxWidth) {
            name = name.substring(0, name.length() - 1);
        }
        return name + ellipsis;
    }

    /** ✖ 删除标记 (18×18 红底, 中间浅色 ✖). */
    private void drawDeleteMark(GuiGraphics g, int dx, int dy) {
        g.fill(dx, dy, dx + 18, dy + 18, 0xFF5A2020);
        // A 1 px dark outline is left around a lighter 16×16 face.
        g.fill(dx + 1, dy + 1, dx + 17, dy + 17, 0xFF8A3030);

        int c = dx + 9, c2 = dy + 9;
        for (int i = -3; i <= 3; i++) {
            // Each step paints a 1×2 px block on both diagonals, covering center ±3 px. At i = 0
            // the two blocks overlap in the center.
            g.fill(c + i, c2 + i - 1, c + i + 1, c2 + i + 1, 0xFFFFE0E0);
            g.fill(c - i, c2 + i - 1, c - i + 1, c2 + i + 1, 0xFFFFE0E0);
        }
    }

    /* ============================================================
     *  交互
     * ============================================================ */

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            List<ModDataComponents.BoundBlockData> entries = menu.getEntries();
            // Coordinates are truncated to ints before the bounds test, so a fractional cursor
            // position counts as its pixel.
            int localX = (int) mouseX - leftPos, localY = (int) mouseY - topPos;
            // 仅在列表区域检查
            if (localX >= LIST_X && localX < DELETE_X + 18
                    && localY >= LIST_TOP && localY < LIST_TOP + VISIBLE_ROWS * ROW_H) {
                // For example, localY 60 with scrollRow 2 gives 2 + 38/18 = 4.
                int row = scrollRow + (localY - LIST_TOP) / ROW_H;
                // The size check covers blank rows under a short list. Clicks on the icon or name
                // fall through to super.
                if (row < entries.size() && localX >= DELETE_X) {
                    // 命中 ✖ 删除
                    PacketDistributor.sendToServer(
                            new ServerboundTerminalDeletePayload(entries.get(row).name()));
                    // The server gets only the name string, not an index or a position.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int maxScroll = Math.max(0, menu.getEntries().size() - VISIBLE_ROWS);
        if (maxScroll > 0
                && mx >= leftPos + LIST_X && mx < leftPos + DELETE_X + 18
                && my >= topPos + LIST_TOP && my < topPos + LIST_TOP + VISIBLE_ROWS * ROW_H) {
            // Wheel-up (positive dy) lowers scrollRow, clamped to 0..maxScroll. The cast
            // truncates, so a delta smaller than 1 moves nothing but still consumes the event.
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) dy));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /* ============================================================
     *  Hover 预览
     * ============================================================ */

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Slot tooltips come first. The energy and list areas don't overlap, so at most one of the
        // two tooltips below appears.
        renderTooltip(g, mx, my);

        // 能量条 hover 提示
        if (isHovering(8, 18, 14, 74, mx, my)) {
            // %,d groups digits by the default locale, e.g. "12,500 / 100,000 FE".
            g.renderTooltip(font, Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }

        int row = hoveredRow(mx, my);
        if (row >= 0 && row < menu.getEntries().size()) {
            ModDataComponents.BoundBlockData b = menu.getEntries().get(row);
            g.renderComponentTooltip(font, List.of(Component.literal(b.name()), Component.literal(
                    b.dimension() + " (" + b.pos().getX() + ", " + b.pos().getY() + ", " + b.pos().getZ() + ")")),
                    mx, my);
        }
    }

    private int hoveredRow(double mx, double my) {
        double localX = mx - leftPos, localY = my - topPos;
        if (localX < LIST_X || localX >= DELETE_X + 18
                || localY < LIST_TOP || localY >= LIST_TOP + VISIBLE_ROWS * ROW_H) {
            return -1;
        }
        // The same bounds and row formula as mouseClicked, kept in doubles and truncated only at
        // the division.
        int row = scrollRow + (int) ((localY - LIST_TOP) / ROW_H);
        return row < menu.getEntries().size() ? row : -1;
    }
}
