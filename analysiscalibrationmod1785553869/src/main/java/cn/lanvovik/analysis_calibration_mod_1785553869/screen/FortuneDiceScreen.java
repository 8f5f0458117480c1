/*
 * Draws the fortune dice container screen and turns a click on its roll button into a roll request
 * sent to the server. Each frame, every drawing method reads live state from the menu: energy,
 * last dice face and event, roll availability, cooldown and the crystal in slot 0. renderBg draws
 * the textured frame, then the code-drawn energy bar, dice, button and crystal slot, then the
 * split bar and player slot texture. renderLabels adds the text in GUI-local coordinates.
 * mouseClicked sends the payload only while the menu reports that a roll is allowed.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundFortuneDiceRollPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.FortuneDiceEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class FortuneDiceScreen extends AbstractContainerScreen<FortuneDiceMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds "textures/gui/<name>.png" under NS, so each constant below names one GUI texture
     * file.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_FILL     = tex("fill_white");
    private static final ResourceLocation TEX_SLOT     = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT    = tex("player_slots_9x4");
    private static final ResourceLocation TEX_SPLIT    = tex("split_bar");
    private static final ResourceLocation TEX_TL       = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR       = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL       = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR       = tex("border_corner_br");
    private static final ResourceLocation TEX_ET       = tex("border_edge_top");
    private static final ResourceLocation TEX_EB       = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL       = tex("border_edge_left");
    private static final ResourceLocation TEX_ER       = tex("border_edge_right");
    // 左侧：能量条
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 120;

    private static final int DICE_X = 34;
    private static final int DICE_Y = 16;
    private static final int DICE_SIZE = 64;

    private static final int ROLL_X = 120;
    private static final int ROLL_Y = 34;
    private static final int ROLL_W = 50;
    private static final int ROLL_H = 16;

    public FortuneDiceScreen(FortuneDiceMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The layout constants below are offsets inside this 176x239 area, added to leftPos/topPos
        // when drawing.
        this.imageWidth = 176;
        this.imageHeight = 239;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos;
        int y = this.topPos;
        int W = this.imageWidth;
        int H = this.imageHeight;
        // Solid background + border
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);
        // Energy bar (code-drawn gradient)
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        // Dice (code-drawn)
        renderDice(g, x + DICE_X, y + DICE_Y);
        // Button (code-drawn)
        renderRollButton(g, x, y);
        // Crystal slot
        renderCrystalSlot(g, x + 34, y + 104);
        // Split bar
        int bar_y = y + 158 - 8;
        g.blit(TEX_SPLIT, x + 5, bar_y, 0, 0, W - 10, 14, 1, 14);
        // Player inventory area (slot texture)
        g.blit(TEX_PSLOT, x + 7 - 1, y + 158 - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 渲染水晶槽：slot_default + 数量条 */
    private void renderCrystalSlot(GuiGraphics g, int sx, int sy) {
        g.blit(TEX_SLOT, sx, sy, 0, 0, 18, 18, 18, 18);
        // Slot 0 of the menu is read as the crystal slot; its count drives the mini bar here and
        // the "n/16" label.
        ItemStack crystal = this.menu.slots.get(0).getItem();
        int count = crystal.getCount();
        // 迷你数量条：底部 14x2
        int barW = 14;
        // The count is clamped to 0..16, so the bar is never wider than 14 px. For example, 8
        // crystals give 14*8/16 = 7 px, drawn just below the 18-pixel slot.
        int filled = Math.max(0, Math.min(16, count));
        g.fill(sx + 2, sy + 20, sx + 2 + barW * filled / 16, sy + 22, 0xFF33B7E5);
    }

    private void renderEnergyBar(GuiGraphics g, int bx, int by) {
        int barW = ENERGY_W;
        int barH = ENERGY_H;
        // A max energy of zero or less gives ratio 0 and avoids dividing by zero. fillPx
        // truncates, so half of full energy gives 60 of the 120 rows.
        float ratio = this.menu.getMaxEnergy() > 0 ? (float) this.menu.getEnergy() / this.menu.getMaxEnergy() : 0;
        int fillPx = (int)(barH * ratio);
        // 底栏深色
        g.fill(bx, by, bx + barW, by + barH, 0xFF3D3D3D);
        // 边框
        g.fill(bx - 1, by - 1, bx + barW + 1, by + 1, 0xFF000000);
        g.fill(bx - 1, by + barH - 1, bx + barW + 1, by + barH + 1, 0xFF000000);
        // 能量填充（从下往上，渐变效果）
        if (fillPx > 0) {
            int startY = by + barH - fillPx;
            for (int iy = 0; iy < fillPx; iy++) {
                int py = startY + iy;
                // The colour depends on a row's absolute height in the bar, not on the fill level.
                // Rows near the top come out near (0,210,255) and rows near the bottom near
                // (30,120,220), so rising energy reveals brighter rows.
                float row_t = (float) (py - by) / barH;
                int r = (int)(0 + 30 * row_t);
                int gb = (int)(120 + 90 * (1.0f - row_t));
                int b = (int)(220 + 35 * (1.0f - row_t));
                int argb = 0xFF000000 | (r << 16) | (gb << 8) | b;
                // Each row leaves one pixel of the dark base visible on both sides.
                g.fill(bx + 1, py, bx + barW - 1, py + 1, argb);
            }
        }
        // 刻度线
        for (int i = 1; i < 10; i++) {
            int sy = by + barH * i / 10;
            g.fill(bx, sy, bx + barW, sy + 1, 0x66000000);
        }
    }

    private void renderDice(GuiGraphics g, int dx, int dy) {
        // 白色方形
        int s = DICE_SIZE;
        g.fill(dx, dy, dx + s, dy + s, 0xFFFFFFFF);
        // 黑色边框
        g.fill(dx, dy, dx + s, dy + 2, 0xFF000000);
        g.fill(dx, dy + s - 2, dx + s, dy + s, 0xFF000000);
        g.fill(dx, dy, dx + 2, dy + s, 0xFF000000);
        g.fill(dx + s - 2, dy, dx + s, dy + s, 0xFF000000);
        // 绘制点
        int face = Math.max(1, Math.min(6, this.menu.getLastDiceFace()));
        int pipR = 6;
        int margin = s / 4;
        for (int[] p : pipPositions(face)) {
            // Grid coordinates 0..2 map to offsets margin + p*16 at the 64-pixel size, giving 16,
            // 32 or 48 px from the dice edge. Face 1 puts one 12x12 pip centred at dx+32, dy+32.
            int px = dx + margin + (p[0] * (s - 2 * margin)) / 2;
            int py = dy + margin + (p[1] * (s - 2 * margin)) / 2;
            g.fill(px - pipR, py - pipR, px + pipR, py + pipR, 0xFF000000);
        }
    }

    /**
     * Returns pip cells on a 3x3 grid as {column,row}; any face outside 1..6 yields an empty list.
     */
    private List<int[]> pipPositions(int face) {
        List<int[]> pos = new ArrayList<>();
        switch (face) {
            case 1: pos.add(new int[]{1, 1}); break;
            case 2: pos.add(new int[]{0, 0}); pos.add(new int[]{2, 2}); break;
            case 3: pos.add(new int[]{0, 0}); pos.add(new int[]{1, 1}); pos.add(new int[]{2, 2}); break;
            case 4: pos.add(new int[]{0, 0}); pos.add(new int[]{2, 0}); pos.add(new int[]{0, 2}); pos.add(new int[]{2, 2}); break;
            case 5: pos.add(new int[]{0, 0}); pos.add(new int[]{2, 0}); pos.add(new int[]{1, 1}); pos.add(new int[]{0, 2}); pos.add(new int[]{2, 2}); break;
            case 6: pos.add(new int[]{0, 0}); pos.add(new int[]{0, 1}); pos.add(new int[]{0, 2}); pos.add(new int[]{2, 0}); pos.add(new int[]{2, 1}); pos.add(new int[]{2, 2}); break;
        }
        return pos;
    }

    private void renderRollButton(GuiGraphics g, int x, int y) {
        boolean canRoll = this.menu.canRoll();
        int btnX = x + ROLL_X;
        int btnY = y + ROLL_Y;
        // 背景填充：启用绿 / 禁用灰
        int bg = canRoll ? 0xFF2E8B57 : 0xFF3A3A3A;
        drawButton(g, btnX, btnY, ROLL_W, ROLL_H, "投掷骰子", bg);
    }

    private void drawButton(GuiGraphics g, int x, int y, int w, int h, String label, int bg) {
        g.fill(x, y, x + w, y + h, bg);
        // 边框
        g.fill(x, y, x + w, y + 1, 0xFF3BFF3B);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF3BFF3B);
        g.fill(x, y, x + 1, y + h, 0xFF3BFF3B);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF3BFF3B);
        g.drawString(this.font, label, x + 4, y + 4, 0xFFFFFF);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Title
        g.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x404040);
        // 大事件类型（骰子下方）
        String eventName;
        // Both branches call shortName with the same value that isLastPositive returned.
        eventName = menu.isLastPositive()
                ? FortuneDiceEffects.shortName(true, menu.getLastType())
                : FortuneDiceEffects.shortName(false, menu.getLastType());
        g.drawString(this.font, eventName, DICE_X, DICE_Y + DICE_SIZE + 4, 0xFFFFFF);
        // 冷却信息（按钮下方）
        int cd = this.menu.getCooldownRemaining();
        String cdText;
        if (cd > 0) {
            // Remaining ticks are rounded up to whole seconds at 20 per second: 21 ticks show 2s,
            // 20 show 1s and 1 shows 1s, so "0s" is never displayed.
            int sec = (cd + 19) / 20;
            cdText = "冷却: " + sec + "s";
            g.drawString(this.font, cdText, ROLL_X, ROLL_Y + ROLL_H + 6, 0xE8A33D);
        } else {
            cdText = "冷却: 就绪";
            g.drawString(this.font, cdText, ROLL_X, ROLL_Y + ROLL_H + 6, 0x8FBF5E);
        }
        // 消耗信息（按钮下方）
        g.drawString(this.font, "消耗: 50,000 FE", ROLL_X, ROLL_Y + ROLL_H + 16, 0xFFFFFF);
        // 水晶槽标签 + 数量
        int cnt = this.menu.slots.get(0).getItem().getCount();
        g.drawString(this.font, "虚能水晶槽", DICE_X, DICE_Y + DICE_SIZE + 16, 0x9BE6FF);
        g.drawString(this.font, cnt + "/16", DICE_X + 22, DICE_Y + DICE_SIZE + 28, 0xFFFFFF);
        // 重置冷却提示
        if (this.menu.getCooldownRemaining() > 0) {
            g.drawString(this.font, "集满16重置冷却", DICE_X + 20, DICE_Y + DICE_SIZE + 40, 0xE8A33D);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double lx = mx - this.leftPos;
        double ly = my - this.topPos;
        // 投掷按钮
        if (button == 0 && inRect(lx, ly, ROLL_X, ROLL_Y, ROLL_W, ROLL_H)) {
            if (this.menu.canRoll()) {
                PacketDistributor.sendToServer(new ServerboundFortuneDiceRollPayload(0, 0, 0, 0));
            }
            // The click is consumed even when rolling is not allowed, so a click on the button
            // area never reaches the slot handling in super.
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private static boolean inRect(double x, double y, int rx, int ry, int rw, int rh) {
        // The rectangle is half-open: the 50x16 button accepts local x 120..169 and y 34..49.
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Tooltips are drawn after everything else so they sit on top of the screen.
        this.renderTooltip(g, mx, my);
    }
}
