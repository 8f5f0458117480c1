/*
 * Draws the client-side screen for a container menu with an energy bar, a progress bar, two input
 * slot frames, an upgrade panel and a scrollable grid of item records with counts, all read from
 * the menu on every frame. renderBg lays out the framed panel and calls the bar, box and panel
 * helpers. renderDisplayBox clamps the shared scrollOffset before drawing. mouseScrolled and
 * hoveredSlotIndex move or read that same offset, so the grid, scrolling and tooltips agree on
 * which record sits in each cell. Record item ids become item stacks through the client level's
 * item registry, and only while a level is loaded.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 数据库 GUI：左侧能量条 + 进度条 + 2 个物品槽，中部 100×118 记录显示盒（15 格，超过 15 条可用滚轮滚动），
 * 右侧升级槽面板，下方原版 9×4 玩家物品栏。
 */
public class DataLibraryScreen extends AbstractContainerScreen<DataLibraryMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds texture paths under the fixed namespace: "slot_default" becomes
     * textures/gui/slot_default.png.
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

    // 左侧大方块能量条
    private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 60;
    // 进度条
    private static final int PROGRESS_X = 26, PROGRESS_Y = 62, PROGRESS_W = 40, PROGRESS_H = 6;
    // 记录显示盒：15 个无标签格子，3 列×5 行（单元 32×20）；顶部 14px 留给标题
    private static final int BOX_X = 70, BOX_Y = 16, BOX_W = 100, BOX_H = 118;
    /**
     * The grid shows at most GRID_SLOTS records at once. Three columns by five rows gives those
     * 15, and both the scroll limit and the hover lookup depend on this product.
     */
    private static final int GRID_COLS = 3, GRID_ROWS = 5, GRID_SLOTS = 15;
    /**
     * Grid origin and cell pitch are relative to the box corner. The last row ends at 14 + 5 × 20
     * = 114, inside the 118-pixel box.
     */
    private static final int GRID_X = 2, GRID_Y = 14, CELL_W = 32, CELL_H = 20;
    // 格内 ×N 数量文字相对格子的纵向偏移
    private static final int COUNT_Y = 18;
    /**
     * Index of the record drawn in the top-left cell. It is clamped to 0..max(0, records − 15)
     * both when scrolling and on each draw, so it stays valid when the record list shrinks.
     */
    private int scrollOffset = 0;
    // 分隔条 / 下半卡槽区
    private static final int SPLIT_Y = 136;

    /**
     * The panel is 231 high so the 76-pixel player inventory drawn at 150 ends at 226, inside the
     * 5-pixel border. The inventory label at 140 falls on the split bar that starts at 136.
     */
    public DataLibraryScreen(DataLibraryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 220;
        this.imageHeight = 231;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 140;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos, y = this.topPos;
        int W = this.imageWidth, H = this.imageHeight;
        // The panel is a nine-slice frame: a 1×1 fill texture stretched over the interior, 5×5
        // corners, and 1-pixel edge textures stretched along each side, so the frame fits any
        // imageWidth and imageHeight.
        g.blit(TEX_FILL, x + 5, y + 5, 0f, 0f, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0f, 0f, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0f, 0f, 5, H - 10, 5, 1);

        // 能量条 + 进度条
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderProgressBar(g, x + PROGRESS_X, y + PROGRESS_Y);
        // 进度条上方 2 个物品槽
        g.blit(TEX_SLOT, x + PROGRESS_X - 1, y + 18 - 1, 0f, 0f, 18, 18, 18, 18);
        // Both frames start 1 pixel up and left of (26, 18) and (26, 40), so each 18-pixel frame
        // surrounds a 16-pixel area at those points.
        g.blit(TEX_SLOT, x + PROGRESS_X - 1, y + 40 - 1, 0f, 0f, 18, 18, 18, 18);

        // 记录显示盒（灰色外框 + 深色内底），内为 15 个无标签格子
        renderDisplayBox(g, x, y);
        // 右侧升级面板：加速槽 + 节能槽
        renderUpgradePanel(g, x, y);

        // 分隔条
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0f, 0f, W - 10, 14, 1, 14);
        // 下半：原版 9×4 玩家物品栏（同时显示 hotbar）
        g.blit(TEX_PSLOT, x + 7, y + 150, 0f, 0f, 162, 76, 162, 76);
    }

    /** 右侧升级面板：深灰外框 + 2 个槽框 */
    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // 外框：从 (184-5, 18-5) 起，28×72，1px 黑边
        int px = x + 184 - 5, py = y + 18 - 5;
        // The background starts 5 pixels up and left of the speed tooltip area at (184, 18) and
        // spans 28×72. Four 1-pixel black borders are then drawn over it.
        g.fill(px, py, px + 28, py + 72, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 71, px + 28, py + 72, 0xFF000000);
        g.fill(px, py, px + 1, py + 72, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 72, 0xFF000000);
        // 加速槽（slot index 2）+ 节能槽（slot index 3）。
        // 槽框底图（slot_default）把每个真槽包成 18×18：底板 (sx-1, sy-1)。
        Slot speed = menu.slots.get(2);
        // Menu slots 2 and 3 are read by index, so the frames follow wherever the menu places
        // them. The menu needs at least four slots or get() throws.
        Slot energy = menu.slots.get(3);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0f, 0f, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0f, 0f, 18, 18, 18, 18);
    }

    /** 大方块能量条：深灰底条 + 蓝色渐变填充 + 9 道半透明黑色水平分割线 */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // The fill ratio is energy over max energy, and a max of zero gives an empty bar instead
        // of dividing by zero. For example, 500 of 1000 FE gives 0.5, which is a 30-row fill.
        float fill = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);
        // 深灰底条 0xFF3D3D3D
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // 黑边
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        // 蓝色渐变填充（从底往上，逐行插值）
        if (fillHeight > 0) {
            // Rows are drawn from the fill top down to the bar bottom, each coloured by its
            // absolute height. A partly full bar therefore shows only the lower, darker part of
            // the gradient.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // For a full bar the top row (t = 0) is r 0, g 210, b 255, and the bottom row (t =
                // 59/60) is about r 29, g 121, b 220.
                float t = (float)(py - barY) / ENERGY_H;  // 0=顶 1=底
                int r = (int)(0 + 30 * t);
                int gr = (int)(120 + 90 * (1f - t));
                int bl = (int)(220 + 35 * (1f - t));
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // 9 道半透明黑色水平分割线
        for (int div = 1; div < 10; div++) {
            // Integer division places the nine dividers at 6, 12, … 54 pixels, splitting the
            // 60-pixel bar into ten equal bands.
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    /** 进度条：深灰底框 + 青色填充 */
    private void renderProgressBar(GuiGraphics g, int barX, int barY) {
        // 底框（外扩 1px）
        g.fill(barX - 1, barY - 1, barX + PROGRESS_W + 1, barY + PROGRESS_H + 1, 0xFF2B2B2B);
        int max = menu.getMaxProgress();
        float fill = max > 0 ? (float) menu.getProgress() / max : 0f;
        // The ratio is clamped to 0..1, so progress above max never draws past the 40-pixel bar.
        // For example, 30 of 60 gives 20 pixels.
        int w = (int) (PROGRESS_W * Math.min(1f, Math.max(0f, fill)));
        if (w > 0) {
            g.fill(barX, barY, barX + w, barY + PROGRESS_H, 0xFF30C0E0);
        }
    }

    /** 记录显示盒（外框 + 内底色）+ 左上角小字 + 3×5=15 个格子 + 格内物品 + ×N */
    private void renderDisplayBox(GuiGraphics g, int x, int y) {
        int bx = x + BOX_X, by = y + BOX_Y;
        g.fill(bx, by, bx + BOX_W, by + BOX_H, 0xFF2A2A2A);             // 外边框
        g.fill(bx + 1, by + 1, bx + BOX_W - 1, by + BOX_H - 1, 0xFF121212);  // 内底色

        // 左上角小字标题（缩放 0.6）
        drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.data_library_record").getString(),
                bx + 3, by + 2, 0.60f, 0xFF909090);

        // An empty record list shows the placeholder and returns before clamping, leaving
        // scrollOffset unchanged.
        List<ClientboundDataLibraryRecordPayload.Entry> records = menu.getRecords();
        if (records.isEmpty()) {
            drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.data_library_no_record").getString(),
                    bx + 3, by + 20, 0.60f, 0xFF606060);
            return;
        }
        // Clamping here, in the background pass, keeps the offset in range when records arrive or
        // disappear between scrolls.
        clampScroll(records.size());
        int start = scrollOffset;
        // Cell i holds record scrollOffset + i and the loop stops when the list runs out, so the
        // last page may show fewer than 15 cells.
        for (int i = 0; i < GRID_SLOTS && start + i < records.size(); i++) {
            ClientboundDataLibraryRecordPayload.Entry e = records.get(start + i);
            int row = i / GRID_COLS, col = i % GRID_COLS;
            // Cells fill row by row: i = 4 gives row 1, column 1, at box + (34, 34).
            int cx = bx + GRID_X + col * CELL_W, cy = by + GRID_Y + row * CELL_H;
            // 单格 18px 槽底：贴在格子左上锚点
            g.blit(TEX_SLOT, cx, cy, 0f, 0f, 18, 18, 18, 18);
            // An unresolved id leaves the cell without an item icon, but its count is still
            // printed.
            ItemStack stack = resolveStack(e.itemId());
            if (!stack.isEmpty()) g.renderItem(stack, cx + 1, cy + 1);
            // ×N 数量显示在物品下方
            drawTextScaled(g, "×" + e.count(), cx + 1, cy + COUNT_Y, 0.50f, 0xFFD0A040);
        }
    }

    private ItemStack resolveStack(String id) {
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        // tryParse yields null for a malformed id, and without a client level there is no registry
        // to search. Both cases fall back to the empty stack, which the tooltip treats as the cue
        // to show the raw id.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null || minecraft == null || minecraft.level == null) return ItemStack.EMPTY;
        Item item = minecraft.level.registryAccess()
                .registryOrThrow(Registries.ITEM).get(loc);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * The upper bound is total minus 15. With 20 records the offset ranges from 0 to 5, and the
     * last page shows records 5 to 19.
     */
    private void clampScroll(int total) {
        int max = Math.max(0, total - GRID_SLOTS);
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only scrolling over the record box moves the grid; elsewhere the event goes to the
        // default handling. isHovering takes the area relative to the panel origin.
        if (isHovering(BOX_X, BOX_Y, BOX_W, BOX_H, mouseX, mouseY)) {
            int total = menu.getRecords().size();
            // Wheel up moves back one row of three and wheel down moves forward one row. The
            // result is clamped, so with 17 records a downward scroll stops at offset 2 instead of
            // 3.
            int step = scrollY > 0 ? -3 : 3;
            int max = Math.max(0, total - GRID_SLOTS);
            scrollOffset = Math.max(0, Math.min(scrollOffset + step, max));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render runs the background pass first, which clamps scrollOffset, so the hovered
        // index below uses the clamped value.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);
        // 能量条 tooltip
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            g.renderTooltip(this.font, Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        // 盒内格子 tooltip：物品名 + 总量
        int hoverIdx = hoveredSlotIndex(mx, my);
        // The index already includes scrollOffset, so it points straight into the full record
        // list. Cells past the end of the list get no tooltip.
        if (hoverIdx >= 0) {
            List<ClientboundDataLibraryRecordPayload.Entry> records = menu.getRecords();
            if (hoverIdx < records.size()) {
                ClientboundDataLibraryRecordPayload.Entry e = records.get(hoverIdx);
                ItemStack stack = resolveStack(e.itemId());
                g.renderTooltip(this.font,
                        Component.translatable("gui.analysis_calibration_mod_1785553869.data_library_tip",
                                stack.isEmpty() ? Component.literal(e.itemId()) : stack.getHoverName(),
                                String.valueOf(e.count())),
                        mx, my);
            }
        }
        // 升级槽 tooltip
        if (isHovering(184, 18, 18, 18, mx, my))
            g.renderTooltip(this.font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        // The upgrade tooltips use fixed areas at (184, 18) and (184, 54), not the positions of
        // menu slots 2 and 3.
        if (isHovering(184, 54, 18, 18, mx, my))
            g.renderTooltip(this.font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
    }

    /** 把鼠标坐标映射到盒内格子索引；不在任何格子 → -1 */
    private int hoveredSlotIndex(double mx, double my) {
        // The mouse position is made relative to the grid origin, and the integer cast truncates
        // fractional coordinates.
        int localX = (int) mx - (leftPos + BOX_X + GRID_X);
        int localY = (int) my - (topPos + BOX_Y + GRID_Y);
        if (localX < 0 || localY < 0) return -1;
        int col = localX / CELL_W, row = localY / CELL_H;
        if (col >= GRID_COLS || row >= GRID_ROWS) return -1;
        // Each hit area covers the whole 32×20 cell pitch, not just the 18-pixel frame. For
        // example, the mouse at grid-local (40, 25) gives column 1, row 1, which is index
        // scrollOffset + 4.
        return scrollOffset + row * GRID_COLS + col;
    }

    /** 缩放文字绘制（pose push → scale → draw → pop）。 */
    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translating before scaling keeps the given position in unscaled screen units while the
        // text shrinks. pushPose and popPose restore the pose so later drawing is not scaled.
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(this.font, text, 0, 0, color);
        pose.popPose();
    }
}
