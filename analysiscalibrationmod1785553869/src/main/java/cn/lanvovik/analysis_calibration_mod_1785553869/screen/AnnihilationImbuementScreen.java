/*
 * Draws a two-section machine configuration screen over a container menu and turns left clicks on
 * its switches, show-range toggles and ± buttons into config packets sent to the server. renderBg
 * paints a texture frame, then the energy bar, slot plates, switches, toggles, button rows, range
 * text, card slot, split bar and player inventory image, reading every displayed value from the
 * menu. mouseClicked tests the same layout constants against panel-relative coordinates, so drawn
 * positions and click areas must be changed together. render adds item tooltips and hover tooltips
 * for energy, the toggles and the card slot. A click changes nothing locally; the screen only
 * shows a new state once the menu's getters return it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundAnnihilationImbuementConfigPayload;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 湮灭铭刻机界面。
 * <p>
 * 背景由纹理 blit 渲染：
 *   slot_default.png    — 18×18 槽位底板
 *   split_bar.png       — 1×14 分隔区域填充
 *   fill_white.png      — 1×1 填充，用于 GUI 外框内部
 *   border_corner_*.png — 5×5 角落
 *   border_edge_*.png   — 边缘线段（拉伸铺满）
 *   player_slots_9x4.png— 162×76 玩家物品区域整图
 * <p>
 * 外框由此类直接渲染（无独立 9-patch 框纹理）：
 *   - 白色填充矩形（fill_white）
 *   - 4 个 5×5 角落 blit（border_corner_*）
 *   - 4 条边缘线段（border_edge_*）
 * <p>
 * 能量柱和开关/按钮由代码绘制。
 */
public class AnnihilationImbuementScreen extends AbstractContainerScreen<AnnihilationImbuementMenu> {

    /**
     * Namespace that every GUI texture is loaded from; the translation keys below use a different
     * namespace, so changing one does not move the other.
     */
    private static final String NS = "autoforge_bricks";

    // GUI 纹理
    private static ResourceLocation tex(String name) {
        // For example tex("slot_default") resolves to textures/gui/slot_default.png inside NS.
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT     = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT    = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL     = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT    = tex("split_bar");
    private static final ResourceLocation TEX_TL       = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR       = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL       = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR       = tex("border_corner_br");
    private static final ResourceLocation TEX_ET       = tex("border_edge_top");
    private static final ResourceLocation TEX_EB       = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL       = tex("border_edge_left");
    private static final ResourceLocation TEX_ER       = tex("border_edge_right");

    // 能量柱
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 60;

    // 上区域
    private static final int UPPER_SLOT_X = 28;
    private static final int UPPER_SLOT_Y = 18;
    private static final int UPPER_SW_X   = 106;
    private static final int UPPER_SW_Y   = 24;
    private static final int UPPER_SW_W   = 16;
    private static final int UPPER_SW_H   = 8;
    private static final int UPPER_SHOW_X   = 132;
    private static final int UPPER_SHOW_Y   = 20;
    private static final int UPPER_SHOW_SIZE = 16;
    private static final int UPPER_BTN_Y   = 58;
    private static final int UPPER_BTN_W   = 20;
    private static final int UPPER_BTN_H   = 12;
    /**
     * BTN_XS, BTN_DELTAS and BTN_LABELS are parallel arrays read with the same index.
     * renderRangeButtons loops over the labels and deltaFromMouse loops over the x positions, so
     * all three must keep the same length. Buttons are 20 px wide at a 24 px pitch, which leaves 4
     * px gaps where a click hits nothing.
     */
    private static final int[] BTN_XS = {28, 52, 76, 100};
    /**
     * Every delta must be non-zero, because deltaFromMouse uses 0 to mean no button was hit. The
     * sign also picks the green (positive) or red (negative) button fill.
     */
    private static final int[] BTN_DELTAS = {1, 10, -1, -10};
    private static final String[] BTN_LABELS = {"+1", "+10", "-1", "-10"};
    private static final int UPPER_TEXT_Y = 74;
    // 下区域
    private static final int LOWER_SLOT_X = 28;
    /**
     * Lower-area positions are the upper ones shifted down by 74 px, for example slot row 18 to 92
     * and button row 58 to 132.
     */
    private static final int LOWER_SLOT_Y = 92;
    private static final int LOWER_SW_X   = 106;
    private static final int LOWER_SW_Y   = 98;
    private static final int LOWER_SW_W   = 16;
    private static final int LOWER_SW_H   = 8;
    private static final int LOWER_SHOW_X   = 132;
    private static final int LOWER_SHOW_Y   = 94;
    private static final int LOWER_SHOW_SIZE = 16;
    private static final int LOWER_BTN_Y   = 132;
    private static final int LOWER_BTN_W   = 20;
    private static final int LOWER_BTN_H   = 12;
    private static final int LOWER_TEXT_Y = 148;

    // 分隔线（split_bar 纹理 y=160 处单次 blit 覆盖整个分隔区域）
    private static final int SPLIT_Y = 160;

    // 小字（开关标签、按钮文字）缩小至 0.6 缩放
    private static final float SMALL_TEXT_SCALE = 0.6f;
    // 更小字（Show Range 标签、卡槽标签）缩小至 0.5 缩放
    private static final float MINI_TEXT_SCALE  = 0.5f;

    public AnnihilationImbuementScreen(AnnihilationImbuementMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The base class centres the panel from these sizes to get leftPos and topPos. The
        // inventory label at y 164 falls inside the split bar, which covers 160 to 174.
        this.imageWidth  = 176;
        this.imageHeight = 255;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 164;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Screen position of the panel's top-left corner; every layout constant is added to it.
        int x = leftPos, y = topPos;
        // The white fill is inset 5 px on each side, so a 176×255 panel gets a 166×245 fill drawn
        // from a 1×1 texture.
        int W = imageWidth, H = imageHeight;

        // 白色填充 — 外框以内的区域
        g.blit(TEX_FILL,
               x + 5, y + 5, 0, 0,
               W - 10, H - 10, 1, 1);

        // 外框 — 渲染在白色填充之上
        // 角落 5×5 + 顶/底/左/右边缘线段
        g.blit(TEX_TL, x,            y,             0, 0, 5, 5, 5, 5);
        // Corners are drawn 1:1 from 5×5 textures. The edges below use 1-px-wide or 1-px-tall
        // textures drawn over W-10 or H-10 px, so that single column or row covers the whole side.
        g.blit(TEX_TR, x + W - 5,    y,             0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,            y + H - 5,     0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5,    y + H - 5,     0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5,        y,             0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5,        y + H - 5,     0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x,            y + 5,         0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5,    y + 5,         0, 0, 5, H - 10, 5, 1);

        // 能量柱（代码）
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 槽位底板 — 上下区域各 4×2
        renderSlotBackgrounds(g, x, y, 28, 18);  // 上区域槽位
        renderSlotBackgrounds(g, x, y, 28, 92);  // 下区域槽位

        // 开关按钮（代码）— 上下区域各一个
        renderUpperSwitch(g, x, y);
        renderLowerSwitch(g, x, y);

        // Show Range 按钮（代码）— 上下区域各一个
        renderShowRangeButton(g, x + UPPER_SHOW_X, y + UPPER_SHOW_Y,
            menu.isUpperShowRange(), true, "gui.analysis_calibration_mod_1785553869.annihilation_imbuement_upper_show_range",
            y + UPPER_SHOW_Y + UPPER_SHOW_SIZE + 3);
        // The upper toggle passes green=true and the lower one false, so the upper toggle is drawn
        // green and the lower red. Each label sits 3 px under its box; for the lower one that is
        // 94 + 16 + 3 = 113 panel-relative.
        renderShowRangeButton(g, x + LOWER_SHOW_X, y + LOWER_SHOW_Y,
            menu.isLowerShowRange(), false, "gui.analysis_calibration_mod_1785553869.annihilation_imbuement_lower_show_range",
            y + LOWER_SHOW_Y + LOWER_SHOW_SIZE + 3);

        // ± 按钮（代码）— 上下区域各一行
        renderRangeButtons(g, x, y + UPPER_BTN_Y);
        // Both rows share BTN_XS, so only their y position differs.
        renderRangeButtons(g, x, y + LOWER_BTN_Y);

        // 范围文本（代码）
        renderRangeTexts(g, x, y);

        // 卡槽（代码）
        renderCardSlot(g, x, y);

        // 分隔线 14px（split_bar 纹理）
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);

        // 玩家物品区域 — player_slots_9x4 整图（162×76）
        g.blit(TEX_PSLOT, x + 7, y + 174, 0, 0, 162, 76, 162, 76);
    }

    /**
     * 能量柱 — 按能量比例自下而上渐变填充，带 10 等分刻度线。
     */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // The guard on max > 0 avoids dividing by zero and leaves the bar empty. For 2500 of 10000
        // FE, fill is 0.25 and 15 of the 60 rows are coloured.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D); // 背景
        // Two-px black strips across the top and bottom edges, each extending 1 px past the sides.
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        if (fillHeight > 0) {
            // Each row's colour depends on its absolute height in the bar, not on the fill level.
            // At the top (t=0) it is r0 g210 b255, and near the bottom (t≈1) about r30 g120 b220,
            // so a low fill shows only the darker lower end of the gradient.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (0 + t * 30);
                int gr = (int) (120 + (1.0f - t) * 90);
                int b = (int) (220 + (1.0f - t) * 35);
                // Inset by 1 px on each side, so the grey background shows as a thin rim beside
                // the fill.
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1,
                       0xFF000000 | (r << 16) | (gr << 8) | b);
            }
        }
        // Nine divider lines at 6, 12 … 54 px (60·div/10) in translucent black. They are drawn
        // after the fill so they stay visible over it.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    /**
     * 槽位底板 × 8 — 4 列 × 2 行，间距 18。
     */
    private void renderSlotBackgrounds(GuiGraphics g, int x, int y, int slotX, int slotY) {
        // Draws a 2×4 grid at an 18 px pitch. Each plate is drawn 1 px up and left so its border
        // frames the 16×16 position at (sx, sy).
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 4; col++) {
                int sx = x + slotX + col * 18;
                int sy = y + slotY + row * 18;
                // 槽纹理 — 18×18 全尺寸
                g.blit(TEX_SLOT, sx - 1, sy - 1, 0, 0, 18, 18, 18, 18);
            }
        }
    }

    /**
     * 上区域开关 — 开启时滑块在右侧，关闭时在左侧。
     */
    private void renderUpperSwitch(GuiGraphics g, int x, int y) {
        // The knob sits at x+9..15 when on and x+1..7 when off, inset 1 px top and bottom. The
        // label is centred on the switch midpoint (sx+8), 10 px above it.
        boolean on = menu.isUpperEnabled();
        int sx = x + UPPER_SW_X;
        int sy = y + UPPER_SW_Y;
        g.fill(sx, sy, sx + UPPER_SW_W, sy + UPPER_SW_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) g.fill(sx + 9, sy + 1, sx + 15, sy + UPPER_SW_H - 1, 0xFF8FE88F);
        else    g.fill(sx + 1, sy + 1, sx + 7,  sy + UPPER_SW_H - 1, 0xFFA0A0A0);
        drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_upper_switch").getString(), sx + 8, sy - 10, SMALL_TEXT_SCALE, 0xFF555555);
    }

    /**
     * 下区域开关（与上区域对称）。
     */
    private void renderLowerSwitch(GuiGraphics g, int x, int y) {
        // Same drawing as the upper switch, driven by the lower flag and LOWER_SW constants.
        boolean on = menu.isLowerEnabled();
        int sx = x + LOWER_SW_X;
        int sy = y + LOWER_SW_Y;
        g.fill(sx, sy, sx + LOWER_SW_W, sy + LOWER_SW_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) g.fill(sx + 9, sy + 1, sx + 15, sy + LOWER_SW_H - 1, 0xFF8FE88F);
        else    g.fill(sx + 1, sy + 1, sx + 7,  sy + LOWER_SW_H - 1, 0xFFA0A0A0);
        drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_lower_switch").getString(), sx + 8, sy - 10, SMALL_TEXT_SCALE, 0xFF555555);
    }

    /**
     * Show Range 按钮 — 仅开关，带文本标签。
     */
    private void renderShowRangeButton(GuiGraphics g, int bx, int by, boolean on,
                                       boolean green, String labelKey, int labelY) {
        // The 2-px border shows the section colour. The inner square is tinted only when on, with
        // a 4×4 centre dot. UPPER_SHOW_SIZE sizes both boxes, and it equals LOWER_SHOW_SIZE.
        int border = green ? 0xFF3FBF3F : 0xFFBF3F3F;
        g.fill(bx, by, bx + UPPER_SHOW_SIZE, by + UPPER_SHOW_SIZE, border);
        g.fill(bx + 2, by + 2, bx + UPPER_SHOW_SIZE - 2, by + UPPER_SHOW_SIZE - 2,
               on ? (green ? 0xFF2E5422 : 0xFF542222) : 0xFF161616);
        if (on) g.fill(bx + 6, by + 6, bx + 10, by + 10, green ? 0xFF8FE88F : 0xFFE88F8F);
        drawTextScaled(g, Component.translatable(labelKey).getString(), bx + 8, labelY, MINI_TEXT_SCALE, 0xFF909090);
    }

    /**
     * 范围按钮 — 绿/红底（+/-颜色区分）。
     */
    private void renderRangeButtons(GuiGraphics g, int x, int btnY) {
        for (int i = 0; i < BTN_LABELS.length; i++) {
            int bx = x + BTN_XS[i];
            int by = btnY;
            boolean plus = BTN_DELTAS[i] > 0;
            // Both rows use the upper button width and height; the lower constants hold the same
            // values.
            g.fill(bx, by, bx + UPPER_BTN_W, by + UPPER_BTN_H, 0xFF2B2B2B);
            g.fill(bx + 1, by + 1, bx + UPPER_BTN_W - 1, by + UPPER_BTN_H - 1,
                   plus ? 0xFF2F4F2F : 0xFF4F2F2F);
            drawTextCentered(g, BTN_LABELS[i], bx + UPPER_BTN_W / 2.0,
                             by + UPPER_BTN_H / 2.0, SMALL_TEXT_SCALE, 0xFFE0E0E0);
        }
    }

    /**
     * 卡槽 + 标签。
     */
    private void renderCardSlot(GuiGraphics g, int x, int y) {
        // The hover check in render repeats 132, 46 and 18 as literals, so both places must move
        // together.
        int sx = x + 132, sy = y + 46;
        g.blit(TEX_SLOT, sx - 1, sy - 1, 0, 0, 18, 18, 18, 18);
        drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_card_slot").getString(), sx + 9, sy + 20, MINI_TEXT_SCALE, 0xFF909090);
    }

    /**
     * 范围文本 — 上下区域各一行，显示当前范围值。
     */
    private void renderRangeTexts(GuiGraphics g, int x, int y) {
        // Drawn at normal scale, with the range value passed as an argument of the translation
        // key.
        int textColor = 0xFF404040;
        g.drawString(font,
            Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_upper_range", menu.getUpperRange()),
            x + UPPER_SLOT_X, y + UPPER_TEXT_Y, textColor);
        g.drawString(font,
            Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_lower_range", menu.getLowerRange()),
            x + LOWER_SLOT_X, y + LOWER_TEXT_Y, textColor);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Converts the click to panel-relative coordinates. Every test below uses half-open
            // ranges, and the first region hit sends its packet and consumes the click.
            double lx = mouseX - leftPos, ly = mouseY - topPos;
            // 上区域开关
            if (lx >= UPPER_SW_X && lx < UPPER_SW_X + UPPER_SW_W
                && ly >= UPPER_SW_Y && ly < UPPER_SW_Y + UPPER_SW_H) {
                // Each packet carries one change: the first and fourth arguments are the upper and
                // lower deltas. Each boolean is set only by the switch or toggle whose branch
                // sends it.
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(0, true, false, 0, false, false));
                return true;
            }
            // 上区域 Show Range 按钮
            if (lx >= UPPER_SHOW_X && lx < UPPER_SHOW_X + UPPER_SHOW_SIZE
                && ly >= UPPER_SHOW_Y && ly < UPPER_SHOW_Y + UPPER_SHOW_SIZE) {
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(0, false, true, 0, false, false));
                return true;
            }
            // 下区域开关
            if (lx >= LOWER_SW_X && lx < LOWER_SW_X + LOWER_SW_W
                && ly >= LOWER_SW_Y && ly < LOWER_SW_Y + LOWER_SW_H) {
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(0, false, false, 0, true, false));
                return true;
            }
            // 下区域 Show Range 按钮
            if (lx >= LOWER_SHOW_X && lx < LOWER_SHOW_X + LOWER_SHOW_SIZE
                && ly >= LOWER_SHOW_Y && ly < LOWER_SHOW_Y + LOWER_SHOW_SIZE) {
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(0, false, false, 0, false, true));
                return true;
            }
            // 上区域 ± 按钮
            int upperDelta = deltaFromMouse(lx, ly, UPPER_BTN_Y);
            if (upperDelta != 0) {
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(upperDelta, false, false, 0, false, false));
                return true;
            }
            // 下区域 ± 按钮
            int lowerDelta = deltaFromMouse(lx, ly, LOWER_BTN_Y);
            if (lowerDelta != 0) {
                PacketDistributor.sendToServer(new ServerboundAnnihilationImbuementConfigPayload(0, false, false, lowerDelta, false, false));
                return true;
            }
        }
        // Right clicks and clicks outside every control go to the base class, which handles slot
        // interaction.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Checks the row height first, then each button's x span. For the upper row, lx=55 and ly=60
     * fall in 52..72, so the result is +10; clicks in a gap return 0.
     */
    private int deltaFromMouse(double lx, double ly, int btnY) {
        if (ly < btnY || ly >= btnY + UPPER_BTN_H) return 0;
        for (int i = 0; i < BTN_XS.length; i++) {
            if (lx >= BTN_XS[i] && lx < BTN_XS[i] + UPPER_BTN_W)
                return BTN_DELTAS[i];
        }
        return 0;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The base render draws the background and slots, then item tooltips. The custom hover
        // tooltips come after, so they are drawn on top. isHovering takes panel-relative
        // coordinates.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        // The literals 8, 18, 14 and 60 repeat ENERGY_X/Y/W/H, so a moved bar needs both updated.
        if (isHovering(8, 18, 14, 60, mx, my))
            g.renderTooltip(font, Component.literal(
                String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())),
                mx, my);
        if (isHovering(UPPER_SHOW_X, UPPER_SHOW_Y, UPPER_SHOW_SIZE, UPPER_SHOW_SIZE, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_upper_show_range_tip", menu.getUpperRange()), mx, my);
        if (isHovering(LOWER_SHOW_X, LOWER_SHOW_Y, LOWER_SHOW_SIZE, LOWER_SHOW_SIZE, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_lower_show_range_tip", menu.getLowerRange()), mx, my);
        // 卡槽悬停提示
        if (isHovering(132, 46, 18, 18, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.annihilation_imbuement_card_slot_tip"), mx, my);
    }

    /**
     * The text width is measured before scaling, so -width/2 in scaled space centres the label on
     * cx. The -4 lifts it about half a line so it is also centred vertically on cy.
     */
    private void drawTextCentered(GuiGraphics g, String text, double cx, double cy, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, -font.width(text) / 2, -4, color);
        pose.popPose();
    }

    /** 缩放文本 — 以 cx 水平居中，顶边位于 cy。 */
    private void drawTextScaled(GuiGraphics g, String text, double cx, double cy, float scale, int color) {
        // push/pop keeps the translate and scale from affecting later draws.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, -font.width(text) / 2, 0, color);
        pose.popPose();
    }
}
