/*
 * Draws the accelerator's container screen and turns mouse input into configuration requests for
 * the server. Each frame it reads the enabled flag, multiplier percent and energy from the menu,
 * so the screen keeps no copy of that state. The switch, slider and step buttons each build a new
 * enabled/percent pair and send it as a ServerboundAcceleratorConfigPayload without touching the
 * menu, so the picture changes only once the menu reports new values. The layout constants are
 * offsets from leftPos/topPos and are shared by drawing and hit-testing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAcceleratorConfigPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 加速器 GUI（176x166）：
 *   · 左侧：能量槽
 *   · 右侧：功能开关 + 拖动滑块（控制倍率）+ 微调按钮
 *   · 下半：玩家背包
 *
 * 滑块范围（百分比）100 ~ 1024000。
 */
public class VoidEnergyAcceleratorScreen extends AbstractContainerScreen<VoidEnergyAcceleratorMenu> {

    private static final String NS = "autoforge_bricks";
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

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

    // 右侧面板布局（相对 leftPos/topPos）
    private static final int SWITCH_X = 26,  SWITCH_Y = 18;
    private static final int SWITCH_W = 16,  SWITCH_H = 8;
    private static final int SLIDER_X = 26,  SLIDER_Y = 30;
    private static final int SLIDER_W = 104, SLIDER_H = 6;
    private static final int READOUT_Y = 44;  // 倍率文字在滑块下方

    // 一排 6 个微调按钮（+1 +10 +100 -1 -10 -100）
    // 每个按钮点击立即改变 multiplierPercent
    private static final int BUTTON_Y  = 56;
    private static final int BUTTON_W  = 22, BUTTON_H = 10;
    private static final int BUTTON_GAP = 2;
    /**
     * Buttons 22 wide with a 2-pixel gap repeat every 24 pixels from x 26, so the sixth ends at 26
     * + 5*24 + 22 = 168, inside the 176-wide window; stepFromMouse repeats this spacing.
     */
    private static final int BUTTON_START_X = 26;
    private static final float BUTTON_TEXT_SCALE = 0.6f;

    // 每档 = 100 基单位
    private static final int MIN_PERCENT = 100;        // 1 倍率
    /**
     * These bounds drive both the slider mapping and the step clamping; across the 104-pixel track
     * one pixel of travel covers about 9,845 percent, so exact values need the step buttons.
     */
    private static final int MAX_PERCENT = 1024000;     // 1024 倍率

    // 6 按钮的倍率增量（基单位）
    private static final int[] STEP_DELTAS = {100, 1000, 10000, -100, -1000, -10000};
    private static final String[] STEP_LABELS = {"+1", "+10", "+100", "-1", "-10", "-100"};

    public VoidEnergyAcceleratorScreen(VoidEnergyAcceleratorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // Draws a nine-slice frame: the interior fill and the four edges stretch textures declared
        // 1 pixel long along their run, while the corners stay 5x5. Everything after is painted
        // over it.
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

        // 左侧能量槽
        int barX = x + 8, barY = y + 18;
        // The energy tooltip in render hit-tests this rectangle with literal numbers (8, 18, 14,
        // 50), so the two must change together.
        renderEnergyBar(g, barX, barY);

        // 右侧开关
        renderSwitch(g, x + SWITCH_X, y + SWITCH_Y);

        // 右侧滑块（占右侧大部分宽度）
        renderSlider(g, x + SLIDER_X, y + SLIDER_Y);

        // 能量倍率（右上角）
        Component times = Component.translatable("gui.analysis_calibration_mod_1785553869.accelerator_times",
                multiplier());
        // Right-aligned by subtracting the text width so the text ends at x + 168.
        g.drawString(this.font, times,
                x + 168 - this.font.width(times), y + 18,
                0xFF404040);

        // 右侧倍率文字（滑块下方）
        g.drawString(this.font,
                Component.translatable("gui.analysis_calibration_mod_1785553869.accelerator_multiplier",
                        menu.getMultiplierPercent()),
                x + SLIDER_X, y + READOUT_Y, 0xFF404040);

        // 微调按钮行（6 个）
        renderStepButtons(g, x, y);

        // 分隔线
        int splitY = y + 70;
        int splitH = 14;
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, w - 10, splitH, 1, splitH);

        // 玩家背包 9x4 底板
        int invInsetX = 7;
        g.blit(TEX_PSLOT, x + invInsetX, y + 83, 0, 0, 162, 76, 162, 76);
    }

    /**
     * Divides by 1000, rounds half up, then clamps to 1..1024: 5500 gives 5.5 → 6, 1024000 gives
     * 1024, and 100 gives 0.1 → 0, raised to 1 by the clamp.
     */
    private int multiplier() {
        return Math.max(1, Math.min(1024, Math.round(menu.getMultiplierPercent() / 1000.0f)));
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barW = 14, barH = 50;
        // A maximum of zero or less gives an empty bar instead of a division by zero; the height
        // truncates, so 999 of 1000 over 50 pixels gives 49.
        float ratio = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fh = (int) (barH * ratio);

        g.fill(barX, barY, barX + barW, barY + barH, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + barW + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barH - 1, barX + barW + 1, barY + barH + 1, 0xFF000000);
        if (fh > 0) {
            // The fill grows up from the bottom, but t is measured from the bar's top, so colour
            // follows screen row: the top row is (255, 0, 0) and rows near the bottom approach
            // (200, 50, 50).
            int top = barY + barH - fh;
            for (int yi = 0; yi < fh; yi++) {
                float t = (float) (top + yi - barY) / barH;
                int r = (int) (200 + 55 * (1 - t));
                int gr = (int) (0 + 50 * t);
                int bl = (int) (0 + 50 * t);
                int color = 0xFF000000 | (r << 16) | (gr << 8) | bl;
                g.fill(barX + 1, top + yi, barX + barW - 1, top + yi + 1, color);
            }
        }
        for (int i = 1; i < 10; i++) {
            int tickY = barY + barH * i / 10;
            g.fill(barX, tickY, barX + barW, tickY + 1, 0x66000000);
        }
    }

    private void renderSwitch(GuiGraphics g, int sx, int sy) {
        boolean enabled = menu.isEnabled();
        // 底板
        g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H, enabled ? 0xFF3F7F3F : 0xFF6B3F3F);
        // thumb
        int knobW = (SWITCH_W / 2) - 2;
        // The knob is 16 / 2 - 2 = 6 wide and sits 1 pixel in from the right end (sx + 9) when
        // enabled, or from the left end when disabled.
        int knobX = enabled ? (sx + SWITCH_W - knobW - 1) : (sx + 1);
        g.fill(knobX, sy + 1, knobX + knobW, sy + SWITCH_H - 1,
                enabled ? 0xFF8FE88F : 0xFFA0A0A0);
        // 标签
        g.drawString(this.font,
                Component.translatable("gui.analysis_calibration_mod_1785553869.accelerator_switch"),
                sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    private void renderSlider(GuiGraphics g, int sx, int sy) {
        // 背景槽
        g.fill(sx, sy, sx + SLIDER_W, sy + SLIDER_H, 0xFF2A2A2A);
        // 拖块位置
        float t = (menu.getMultiplierPercent() - MIN_PERCENT)
                / (float)(MAX_PERCENT - MIN_PERCENT);
        // The handle centre moves over 103 pixels: 512050 percent gives t = 0.5 and hx = sx + 51.
        int hx = sx + (int) (t * (SLIDER_W - 1));
        // 绘制一个 5px 宽的拖块
        int hw = 5;
        // The handle spans hx - 2 to hx + 3 and overhangs the track by one pixel above and below;
        // the clamps keep it inside the track at either end.
        g.fill(Math.max(sx, hx - hw / 2), sy - 1,
                Math.min(sx + SLIDER_W, hx + hw / 2 + 1), sy + SLIDER_H + 1,
                0xFFE8E8E8);
    }

    private void renderStepButtons(GuiGraphics g, int x, int y) {
        for (int i = 0; i < STEP_LABELS.length; i++) {
            int bx = x + BUTTON_START_X + i * (BUTTON_W + BUTTON_GAP);
            int by = y + BUTTON_Y;
            boolean plus = STEP_DELTAS[i] > 0;
            int border = 0xFF2B2B2B;
            int fill   = plus ? 0xFF2F4F2F : 0xFF4F2F2F;
            int text   = 0xFFE0E0E0;
            g.fill(bx,              by,              bx + BUTTON_W,     by + BUTTON_H,     border);
            g.fill(bx + 1,          by + 1,          bx + BUTTON_W - 1, by + BUTTON_H - 1, fill);
            // 文本（缩放 BUTTON_TEXT_SCALE）
            PoseStack ps = g.pose();
            ps.pushPose();
            // Label offsets are in scaled units around the button centre, so -tw / 2 centres it
            // horizontally; popPose keeps the 0.6 scale from leaking into the next button.
            ps.translate(bx + BUTTON_W / 2f, by + BUTTON_H / 2f, 0);
            ps.scale(BUTTON_TEXT_SCALE, BUTTON_TEXT_SCALE, 1);
            int tw = this.font.width(STEP_LABELS[i]);
            g.drawString(this.font, STEP_LABELS[i], -tw / 2, -4, text);
            ps.popPose();
        }
    }

    // ─── 输入事件 ────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; the first control hit sends a request and returns true,
        // so the click never reaches slot handling. isHovering takes panel-relative rectangles.
        if (button == 0) {
            // 开关
            if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
                sendConfig(!menu.isEnabled(), menu.getMultiplierPercent());
                return true;
            }
            // 滑块
            if (isHovering(SLIDER_X - 2, SLIDER_Y - 2, SLIDER_W + 4, SLIDER_H + 4, mouseX, mouseY)) {
                sendConfig(menu.isEnabled(), percentFromMouse(mouseX));
                return true;
            }
            // 微调按钮
            int stepDelta = stepFromMouse(mouseX, mouseY);
            if (stepDelta != 0) {
                // Clamped to the range: at 1020000 the "+100" button (delta 10000) gives 1030000,
                // cut to 1024000.
                int next = Math.max(MIN_PERCENT, Math.min(MAX_PERCENT,
                        menu.getMultiplierPercent() + stepDelta));
                sendConfig(menu.isEnabled(), next);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** 鼠标在微调按钮上返回对应增量，否则 0。 */
    private int stepFromMouse(double mouseX, double mouseY) {
        // Tests the row's height first, then each button's column; clicks in the 2-pixel gaps
        // return 0, which mouseClicked treats as no button.
        double lmX = mouseX - leftPos, lmY = mouseY - topPos;
        if (lmY < BUTTON_Y || lmY >= BUTTON_Y + BUTTON_H) return 0;
        for (int i = 0; i < STEP_DELTAS.length; i++) {
            int bx = BUTTON_START_X + i * (BUTTON_W + BUTTON_GAP);
            if (lmX >= bx && lmX < bx + BUTTON_W) {
                return STEP_DELTAS[i];
            }
        }
        return 0;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        // Each drag event inside the padded area sends a payload, so one drag produces many
        // requests; outside it the drag goes to the superclass.
        if (button == 0 && isHovering(SLIDER_X - 2, SLIDER_Y - 2, SLIDER_W + 4, SLIDER_H + 4,
                mouseX, mouseY)) {
            sendConfig(menu.isEnabled(), percentFromMouse(mouseX));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dx, dy);
    }

    private int percentFromMouse(double mouseX) {
        // Maps the pointer across the 104-pixel track and clamps t to 0..1: at leftPos + 26 + 52,
        // t = 0.5 and the result is 100 + round(0.5 * 1023900) = 512050.
        float t = (float) ((mouseX - (leftPos + SLIDER_X)) / (double) SLIDER_W);
        t = Math.max(0f, Math.min(1f, t));
        return MIN_PERCENT + Math.round(t * (MAX_PERCENT - MIN_PERCENT));
    }

    private void sendConfig(boolean enabled, int multiplierPercent) {
        // Always sends the full pair, so a toggle resends the current percent and a slider change
        // resends the current enabled flag.
        PacketDistributor.sendToServer(new ServerboundAcceleratorConfigPayload(enabled, multiplierPercent));
    }

    // ─── Tooltip ─────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Item tooltips first, then energy and switch tooltips; %,d adds locale thousands
        // separators.
        this.renderTooltip(g, mouseX, mouseY);
        if (isHovering(8, 18, 14, 50, mouseX, mouseY)) {
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mouseX, mouseY);
        }
        if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
            g.renderTooltip(this.font,
                    Component.translatable(menu.isEnabled()
                            ? "gui.analysis_calibration_mod_1785553869.accelerator_enabled"
                            : "gui.analysis_calibration_mod_1785553869.accelerator_disabled"),
                    mouseX, mouseY);
        }
    }
}
