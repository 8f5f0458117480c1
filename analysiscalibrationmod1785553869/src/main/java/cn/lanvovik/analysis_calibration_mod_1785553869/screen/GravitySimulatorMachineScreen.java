/*
 * Client screen for the gravity simulator menu: it draws a bordered panel, an energy gauge, two
 * value rows with −1/+1 buttons, two toggle buttons and an enable switch, then the player
 * inventory. It keeps no state of its own, and every frame reads the menu's synced getters. A
 * shown value therefore changes only after the server applies a change and syncs it back. Drawing
 * and click hit-testing both use the layout constants from the menu, relative to leftPos/topPos,
 * so a widget moved in the menu constants moves its hit area too. Each left click on a widget
 * sends one serverbound config payload.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGravitySimulatorConfigPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class GravitySimulatorMachineScreen extends AbstractContainerScreen<GravitySimulatorMachineMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds a texture location under "textures/gui/<name>.png" in the NS namespace.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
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

    /**
     * Scale applied to the small −1/+1 button labels inside renderDeltaButton's pushed pose.
     */
    private static final float SMALL_TEXT_SCALE = 0.6f;

    public GravitySimulatorMachineScreen(GravitySimulatorMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        // Total height is 199; the inventory label sits 10 pixels above the first inventory row,
        // at 108.
        this.imageHeight = 118 + 76 + 5; // background(118) + player inv(76) + gap(5)
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = GravitySimulatorMachineMenu.PLAYER_INV_Y - 10;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;
        g.blit(TEX_FILL, x+5, y+5, 0, 0, W-10, H-10, 1, 1);
        g.blit(TEX_TL, x, y, 0,0, 5,5, 5,5);
        g.blit(TEX_TR, x+W-5, y, 0,0, 5,5, 5,5);
        g.blit(TEX_BL, x, y+H-5, 0,0, 5,5, 5,5);
        g.blit(TEX_BR, x+W-5, y+H-5, 0,0, 5,5, 5,5);
        g.blit(TEX_ET, x+5, y, 0,0, W-10,5, 1,5);
        g.blit(TEX_EB, x+5, y+H-5, 0,0, W-10,5, 1,5);
        g.blit(TEX_EL, x, y+5, 0,0, 5,H-10, 5,1);
        g.blit(TEX_ER, x+W-5, y+5, 0,0, 5,H-10, 5,1);

        // === 机器主体区 UI ===
        renderEnergyBar(g, x + GravitySimulatorMachineMenu.ENERGY_X,
                         y + GravitySimulatorMachineMenu.ENERGY_Y);
        renderRangeRow(g, x, y);
        renderShowRangeButton(g, x, y);
        renderAccelRow(g, x, y);
        renderReverseButtonAndSwitch(g, x, y);

        // === 分界线（distinct 配色）===
        int splitY = y + GravitySimulatorMachineMenu.PLAYER_INV_Y - 4;
        // The split bar starts 4 pixels above the inventory row and is 14 pixels tall, so it runs
        // underneath the first inventory row.
        g.blit(TEX_SPLIT, x+5, splitY, 0,0, W-10,14, 1,14);

        // === 玩家主背包 9×4 ===
        int invX = x + GravitySimulatorMachineMenu.PLAYER_INV_X - 1;
        int invY = y + GravitySimulatorMachineMenu.PLAYER_INV_Y - 1;
        // The slot texture is offset one pixel up and left so the 18-pixel cell frames surround
        // slot positions starting at (7, 118).
        g.blit(TEX_PSLOT, invX, invY, 0,0, 162,76, 162,76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int h = GravitySimulatorMachineMenu.ENERGY_H;
        // A zero max energy gives an empty bar and avoids dividing by zero; for example, 25000 of
        // 100000 with a 50-pixel bar fills (int)(50 × 0.25) = 12 rows.
        float fill = menu.getMaxEnergy() > 0
                ? (float)menu.getEnergy()/menu.getMaxEnergy() : 0;
        int fillHeight = (int)(h * fill);

        // 槽背景
        g.fill(barX, barY, barX+GravitySimulatorMachineMenu.ENERGY_W, barY+h, 0xFF3D3D3D);
        // 外边框
        g.fill(barX-1, barY-1, barX+GravitySimulatorMachineMenu.ENERGY_W+1, barY+1, 0xFF000000);
        g.fill(barX-1, barY+h-1, barX+GravitySimulatorMachineMenu.ENERGY_W+1, barY+h+1, 0xFF000000);
        // 填充（垂直渐变）
        if (fillHeight > 0) {
            int top = barY + h - fillHeight;
            // The bar fills from the bottom up, one 1-pixel line per row. t is the line's offset
            // from the bar top divided by the height, so t = 1 at the bottom row. Red grows toward
            // the bottom while green and blue grow toward the top; the bottom row gets r=0x1E,
            // g=0x78, b=0xDC.
            for (int row = 0; row < fillHeight; row++) {
                int py = barY + h - row;
                float t = (float)(py - barY) / h;
                int r = (int)(0x00 + 0x1E * t);
                int gr = (int)(0x78 + 0x5A * (1 - t));
                int bl = (int)(0xDC + 0x23 * (1 - t));
                g.fill(barX+1, py-1, barX+GravitySimulatorMachineMenu.ENERGY_W-1, py,
                        0xFF000000 | (r<<16) | (gr<<8) | bl);
            }
        }
        // Nine translucent tick lines at tenths of the height; with h = 50 they fall at offsets 5,
        // 10, …, 45.
        for (int div = 1; div < 10; div++) {
            int py = barY + h * div / 10;
            g.fill(barX, py, barX+GravitySimulatorMachineMenu.ENERGY_W, py+1, 0x66000000);
        }
    }

    private void renderRangeRow(GuiGraphics g, int x, int y) {
        int ly = y + GravitySimulatorMachineMenu.RANGE_Y;
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.gravity_range"),
                x + GravitySimulatorMachineMenu.LABEL_X, ly, 0xFFE0E0E0);
        g.drawString(font, String.valueOf(menu.getRangeRadius()),
                x + GravitySimulatorMachineMenu.VALUE_X, ly, 0xFFFFFF);
        // The minus button sits at BTN_X and the plus button one button width to the right, the
        // same columns that inDeltaButton tests.
        renderDeltaButton(g, x + GravitySimulatorMachineMenu.BTN_X, ly, "-1");
        renderDeltaButton(g, x + GravitySimulatorMachineMenu.BTN_X + GravitySimulatorMachineMenu.BTN_W, ly, "+1");
    }

    /**
     * The fill colour shows the current show-range state, and a 1-pixel outline is drawn on all
     * four sides.
     */
    private void renderShowRangeButton(GuiGraphics g, int x, int y) {
        boolean on = menu.isShowRange();
        int sx = x + GravitySimulatorMachineMenu.LABEL_X;
        int sy = y + GravitySimulatorMachineMenu.SHOW_Y;
        g.fill(sx, sy, sx + GravitySimulatorMachineMenu.SHOW_W, sy + GravitySimulatorMachineMenu.SHOW_H,
                on ? 0xFF2E8B57 : 0xFF3A3A3A);
        // 边框（比底色稍亮）
        g.fill(sx, sy, sx + GravitySimulatorMachineMenu.SHOW_W, sy+1, 0xFF3BFF3B);
        g.fill(sx, sy+GravitySimulatorMachineMenu.SHOW_H-1,
               sx+GravitySimulatorMachineMenu.SHOW_W, sy+GravitySimulatorMachineMenu.SHOW_H, 0xFF3BFF3B);
        g.fill(sx, sy, sx+1, sy+GravitySimulatorMachineMenu.SHOW_H, 0xFF3BFF3B);
        g.fill(sx+GravitySimulatorMachineMenu.SHOW_W-1, sy,
               sx+GravitySimulatorMachineMenu.SHOW_W, sy+GravitySimulatorMachineMenu.SHOW_H, 0xFF3BFF3B);
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.gravity_show_range"),
                sx + 4, sy + 2, 0xFFFFFF);
    }

    private void renderAccelRow(GuiGraphics g, int x, int y) {
        int ly = y + GravitySimulatorMachineMenu.ACCEL_Y;
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.gravity_accel"),
                x + GravitySimulatorMachineMenu.LABEL_X, ly, 0xFFE0E0E0);
        g.drawString(font, String.valueOf(menu.getAcceleration()),
                x + GravitySimulatorMachineMenu.VALUE_X, ly, 0xFFFFFF);
        renderDeltaButton(g, x + GravitySimulatorMachineMenu.BTN_X, ly, "-1");
        renderDeltaButton(g, x + GravitySimulatorMachineMenu.BTN_X + GravitySimulatorMachineMenu.BTN_W, ly, "+1");
    }

    /**
     * The reverse button only shades its background by state. The enable switch below it splits
     * its 16-pixel width at 8, and the knob fills the right half when enabled and the left half
     * when disabled.
     */
    private void renderReverseButtonAndSwitch(GuiGraphics g, int x, int y) {
        boolean reverse = menu.isReverseGravity();
        int sx = x + GravitySimulatorMachineMenu.LABEL_X;
        int sy = y + GravitySimulatorMachineMenu.REVERSE_Y;
        g.fill(sx, sy, sx + GravitySimulatorMachineMenu.REVERSE_W, sy + GravitySimulatorMachineMenu.REVERSE_H,
                reverse ? 0xFF2E8B57 : 0xFF3A3A3A);
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.gravity_reverse"),
                sx + 4, sy + 2, 0xFFFFFF);

        // 启用开关 —— 直接放在按钮下面
        boolean on = menu.isEnabled();
        int swx = sx; // 与反重力按钮左对齐
        int swy = y + GravitySimulatorMachineMenu.REVERSE_SWITCH_Y;
        g.fill(swx, swy,
               swx + GravitySimulatorMachineMenu.REVERSE_SWITCH_W,
               swy + GravitySimulatorMachineMenu.REVERSE_SWITCH_H,
               on ? 0xFF3F7F3F : 0xFF6B3F3F);
        // 开启：拨动块靠右
        if (on) {
            g.fill(swx + 8, swy + 1,
                    swx + GravitySimulatorMachineMenu.REVERSE_SWITCH_W - 1,
                    swy + GravitySimulatorMachineMenu.REVERSE_SWITCH_H - 1, 0xFF8FE88F);
        } else {
            g.fill(swx + 1, swy + 1, swx + 8,
                    swy + GravitySimulatorMachineMenu.REVERSE_SWITCH_H - 1, 0xFFA0A0A0);
        }
    }

    private void renderDeltaButton(GuiGraphics g, int bx, int by, String label) {
        g.fill(bx, by, bx+GravitySimulatorMachineMenu.BTN_W, by+GravitySimulatorMachineMenu.BTN_H, 0xFF2B2B2B);
        // The inner tint is chosen from the label's leading "+", so plus and minus buttons differ
        // only by that character.
        g.fill(bx+1, by+1, bx+GravitySimulatorMachineMenu.BTN_W-1, by+GravitySimulatorMachineMenu.BTN_H-1,
               label.startsWith("+") ? 0xFF2F4F2F : 0xFF4F2F2F);
        var pose = g.pose();
        pose.pushPose();
        // The label is centred by translating to the button centre, then scaling. It is offset by
        // half its width and by −4 vertically in the scaled space, and popPose restores the
        // transform for later drawing.
        pose.translate(bx + GravitySimulatorMachineMenu.BTN_W / 2f, by + GravitySimulatorMachineMenu.BTN_H / 2f, 0);
        pose.scale(SMALL_TEXT_SCALE, SMALL_TEXT_SCALE, 1.0f);
        g.drawString(font, label, -font.width(label)/2, -4, 0xFFE0E0E0);
        pose.popPose();
    }

    /**
     * Only left clicks are handled, converted to panel-relative coordinates and tested against
     * each widget in turn. The first hit sends one payload whose arguments follow updateConfig's
     * order (range delta, accel delta, reverse, show range, enabled) and consumes the click.
     * Misses fall through to the default slot handling. For example, a click at relative (140, 20)
     * hits the range row's −1 button and sends (−1, 0, false, false, false).
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            double lx = mx - leftPos, ly = my - topPos;
            int x = leftPos, y = topPos;
            if (inDeltaButton(lx, ly, GravitySimulatorMachineMenu.RANGE_Y, -1)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(-1, 0, false, false, false));
                return true;
            }
            if (inDeltaButton(lx, ly, GravitySimulatorMachineMenu.RANGE_Y, 1)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(1, 0, false, false, false));
                return true;
            }
            if (inDeltaButton(lx, ly, GravitySimulatorMachineMenu.ACCEL_Y, -1)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(0, -1, false, false, false));
                return true;
            }
            if (inDeltaButton(lx, ly, GravitySimulatorMachineMenu.ACCEL_Y, 1)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(0, 1, false, false, false));
                return true;
            }
            if (lx >= GravitySimulatorMachineMenu.LABEL_X &&
                lx < GravitySimulatorMachineMenu.LABEL_X + GravitySimulatorMachineMenu.SHOW_W &&
                ly >= GravitySimulatorMachineMenu.SHOW_Y &&
                ly < GravitySimulatorMachineMenu.SHOW_Y + GravitySimulatorMachineMenu.SHOW_H) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(0, 0, false, true, false));
                return true;
            }
            if (lx >= GravitySimulatorMachineMenu.LABEL_X &&
                lx < GravitySimulatorMachineMenu.LABEL_X + GravitySimulatorMachineMenu.REVERSE_W &&
                ly >= GravitySimulatorMachineMenu.REVERSE_Y &&
                ly < GravitySimulatorMachineMenu.REVERSE_Y + GravitySimulatorMachineMenu.REVERSE_H) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(0, 0, true, false, false));
                return true;
            }
            // The switch's 16×8 area at y 94–101 lies below the reverse button's 78–89, so the two
            // hit areas do not overlap.
            if (lx >= GravitySimulatorMachineMenu.LABEL_X &&
                    lx < GravitySimulatorMachineMenu.LABEL_X + GravitySimulatorMachineMenu.REVERSE_SWITCH_W &&
                    ly >= GravitySimulatorMachineMenu.REVERSE_SWITCH_Y &&
                    ly < GravitySimulatorMachineMenu.REVERSE_SWITCH_Y + GravitySimulatorMachineMenu.REVERSE_SWITCH_H) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundGravitySimulatorConfigPayload(0, 0, false, false, true));
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * A positive sign selects the right-hand column. With ACCEL_Y = 58, the rows match ly 58 to
     * just under 70, the −1 button matches lx 132 to under 148, and the +1 button matches lx 148
     * to under 164.
     */
    private boolean inDeltaButton(double lx, double ly, int yRow, int sign) {
        if (ly < yRow || ly >= yRow + GravitySimulatorMachineMenu.BTN_H) return false;
        int col = sign > 0 ? 1 : 0;
        int bx = GravitySimulatorMachineMenu.BTN_X + col * GravitySimulatorMachineMenu.BTN_W;
        return lx >= bx && lx < bx + GravitySimulatorMachineMenu.BTN_W;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background and slots before the item tooltip. The energy tooltip
        // is drawn last, so it appears on top while the cursor is over the gauge; isHovering takes
        // the gauge rectangle in panel-relative coordinates.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        if (isHovering(GravitySimulatorMachineMenu.ENERGY_X, GravitySimulatorMachineMenu.ENERGY_Y,
                       GravitySimulatorMachineMenu.ENERGY_W, GravitySimulatorMachineMenu.ENERGY_H, mx, my)) {
            // %,d adds grouping separators, so 100000 of 200000 shows as "100,000 / 200,000 FE" in
            // a locale that groups with commas.
            g.renderTooltip(font, net.minecraft.network.chat.Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
    }
}
