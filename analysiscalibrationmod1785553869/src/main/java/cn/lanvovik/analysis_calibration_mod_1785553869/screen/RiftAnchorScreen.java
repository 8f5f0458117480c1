/*
 * Draws the rift anchor screen from the menu's synced data: a textured 5-pixel frame, a
 * blue-to-cyan vertical energy bar, a clickable on/off switch and the player inventory grid. A
 * left click inside the switch rectangle sends an empty serverbound payload rather than changing
 * anything locally, so the switch's color and label change only when the synced enabled flag does.
 * render adds hovered-item tooltips and an energy readout when the mouse is over the bar.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundRiftAnchorConfigPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 裂隙锚点客户端界面。
 * <p>
 * 包含能量条和开关按钮。使用预设纹理 PNG 资源。
 * 所有纹理位于 {@code assets/autoforge_bricks/textures/gui/}。
 */
public class RiftAnchorScreen extends AbstractContainerScreen<RiftAnchorMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Maps a short name to textures/gui/<name>.png under the NS namespace.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS,
                "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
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

    public RiftAnchorScreen(RiftAnchorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // With 176×199 the inventory label at y 108 sits just above the split bar, which starts at
        // y 114.
        this.imageWidth = 176;
        this.imageHeight = 199;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 108;
    }

    // ================================================================
    // 背景渲染
    // ================================================================

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Screen-space origin; the player slot texture is drawn 1 pixel up and left of the menu's
        // slot origin (7, 118) so its 18-pixel frames surround each slot, and the split bar starts
        // 4 pixels above that origin.
        int x = leftPos, y = topPos;
        // The interior fill is inset by the 5-pixel border, 166×189 here, and the frame pieces
        // drawn next cover its edges.
        int W = imageWidth, H = imageHeight;

        // 面板填充
        g.blit(TEX_FILL, x + 5, y + 5, 0f, 0f, W - 10, H - 10, 1, 1);

        // 边框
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

        // 能量条
        renderEnergyBar(g, x + 8, y + 18);

        // 开关按钮
        renderSwitch(g, x, y);

        // 分隔条
        g.blit(TEX_SPLIT, x + 5, y + 118 - 4, 0f, 0f, W - 10, 14, 1, 14);

        // 玩家物品栏槽位
        g.blit(TEX_PSLOT, x + 7 - 1, y + 118 - 1, 0f, 0f, 162, 76, 162, 76);
    }

    // ================================================================
    // 能量条
    // ================================================================

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int w = 14, h = 50;
        // A max energy of zero gives an empty bar instead of a division by zero; 250 of 1000 FE
        // gives fill 0.25 and fillHeight (int)12.5 = 12 rows.
        float fill = this.menu.getMaxEnergy() > 0
                ? (float) this.menu.getEnergy() / this.menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (h * fill);

        // 边框和背景
        g.fill(barX, barY, barX + w, barY + h, 0xFF3D3D3D);
        // Only top and bottom black lines are drawn, each 2 pixels tall and overlapping the
        // background's first and last row.
        g.fill(barX - 1, barY - 1, barX + w + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + h - 1, barX + w + 1, barY + h + 1, 0xFF000000);

        // 能量填充（传送蓝青色渐变）
        if (fillHeight > 0) {
            // The fill grows upward from the bottom: 12 rows start at barY+38.
            int top = barY + h - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is the row's height within the whole bar: the top row gives 0,210,255 and the
                // bottom row (t 0.98) gives 29,121,220, so a partly full bar shows only the lower,
                // darker part of the gradient.
                float t = (float) (py - barY) / h;
                // 从底部深蓝到顶部亮青
                int r = (int) (0 + 30 * t);
                int gr = (int) (120 + 90 * (1f - t));
                int bl = (int) (220 + 35 * (1f - t));
                // Each row is a 1-pixel line inset one pixel on both sides, colored opaque ARGB by
                // shifting r, g and b into their bytes.
                g.fill(barX + 1, py, barX + w - 1, py + 1,
                        0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // 刻度线
        for (int i = 1; i < 10; i++) {
            // Nine marks at every tenth of the height, barY+5 through barY+45, in 0x66-alpha
            // black, drawn after the fill so they show over it.
            int py = barY + h * i / 10;
            g.fill(barX, py, barX + w, py + 1, 0x66000000);
        }
    }

    // ================================================================
    // 开关按钮
    // ================================================================

    private void renderSwitch(GuiGraphics g, int x, int y) {
        // The flag is read fresh every frame; the screen keeps no state of its own.
        boolean on = this.menu.isEnabled();
        // These must match the click test in mouseClicked (28 ≤ x < 88, 28 ≤ y < 40) and the
        // menu's SWITCH_ constants.
        int sx = x + 28, sy = y + 28;
        int sw = 60, sh = 12;

        // 背景
        g.fill(sx, sy, sx + sw, sy + sh, on ? 0xFF2E8B57 : 0xFF3A3A3A);
        // 边框
        g.fill(sx, sy, sx + sw, sy + 1, on ? 0xFF3BFF3B : 0xFF555555);
        // Four 1-pixel border lines in bright green when on and grey when off.
        g.fill(sx, sy + sh - 1, sx + sw, sy + sh, on ? 0xFF3BFF3B : 0xFF555555);
        g.fill(sx, sy, sx + 1, sy + sh, on ? 0xFF3BFF3B : 0xFF555555);
        g.fill(sx + sw - 1, sy, sx + sw, sy + sh, on ? 0xFF3BFF3B : 0xFF555555);

        // 文字
        g.drawString(this.font,
                Component.translatable(on
                        ? "gui.analysis_calibration_mod_1785553869.rift_anchor_on"
                        : "gui.analysis_calibration_mod_1785553869.rift_anchor_off"),
                sx + 4, sy + 2, 0xFFFFFF);
    }

    // ================================================================
    // 输入处理
    // ================================================================

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is checked; other buttons fall through to vanilla handling.
        if (button == 0) {
            double lx = mx - leftPos;
            double ly = my - topPos;
            // Panel-relative, half-open bounds that cover exactly the 60×12 switch drawn by
            // renderSwitch.
            if (lx >= 28 && lx < 88 && ly >= 28 && ly < 40) {
                // 点击开关 — 通知服务端切换
                PacketDistributor.sendToServer(
                        new ServerboundRiftAnchorConfigPayload());
                // Returning true consumes the click, so super never handles it as a slot click;
                // the payload carries no fields.
                return true;
            }
        }
        // Clicks outside the switch, or with other buttons, go to the normal container handling.
        return super.mouseClicked(mx, my, button);
    }

    // ================================================================
    // 渲染循环
    // ================================================================

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Vanilla drawing and slot item tooltips first, so the energy tooltip is drawn after them
        // and appears on top.
        super.render(g, mx, my, pt);
        this.renderTooltip(g, mx, my);

        // 能量条悬浮提示
        if (isHovering(8, 18, 14, 50, mx, my)) {
            // isHovering takes panel-relative coordinates matching the bar at x+8, y+18; %,d
            // groups digits by the default locale, e.g. 1,500 / 10,000 FE.
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            this.menu.getEnergy(), this.menu.getMaxEnergy())), mx, my);
        }
    }
}
