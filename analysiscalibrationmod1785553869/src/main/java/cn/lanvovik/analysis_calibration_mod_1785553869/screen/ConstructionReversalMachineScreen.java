/*
 * Draws the client-side screen for the construction reversal machine menu and turns clicks on its
 * two drawn buttons into serverbound action payloads. renderBg paints a bordered white panel from
 * stretched textures, then the energy bar, the slot frames, a faded preview of the selected
 * product, the upgrade panel, a progress arrow and the two buttons, reading all live values from
 * the menu. mouseClicked and render hit-test the same button rectangles relative to
 * leftPos/topPos, so moving a button means changing the numbers in renderBg, mouseClicked and
 * render together. Selection and crafting state are only read here; the server decides what
 * actions 0 and 1 do.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundConstructionReversalActionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import java.util.ArrayList;
import java.util.List;

public class ConstructionReversalMachineScreen extends AbstractContainerScreen<ConstructionReversalMachineMenu> {
    private static final String NS = "autoforge_bricks";
    /**
     * Builds a texture path under textures/gui in the NS namespace, so tex("slot_default")
     * resolves to autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT  = tex("slot_default");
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
    private static final ResourceLocation TEX_ARROW = tex("result_arrow");

    /**
     * The energy bar rectangle is in GUI-relative pixels; renderBg adds leftPos/topPos itself,
     * while render passes these values unchanged to isHovering, which applies the same offset.
     */
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 50;

    public ConstructionReversalMachineScreen(ConstructionReversalMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The panel is 220 by 169 pixels; the border and split bar in renderBg are sized from
        // these values, and the inventory label at y 78 sits just above the split bar drawn at y
        // 80.
        imageWidth = 220;
        imageHeight = 169;
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = 78;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // The white fill is inset by 5 pixels on every side so the 5-pixel corners and edges drawn
        // after it cover the rest; the edge textures are 1 pixel along their long axis and are
        // stretched across W-10 or H-10.
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // 白色填充
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 边框 - 四角
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 边框 - 四边
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 能量条
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 输入/输出槽
        for (int i = 0; i < 2; i++) {
            // Indices 0 and 1 are the input and output slots; each 18-pixel frame is drawn one
            // pixel up and to the left so the 16-pixel item sits inside it.
            var slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
        }

        // 输出槽为空时显示当前选中产物的预览
        Slot outSlot = menu.slots.get(1);
        // The preview only appears while the output slot is empty and the selected index falls
        // inside the product list, so an out-of-range selection draws nothing.
        if (outSlot.getItem().isEmpty() && !menu.getProducts().isEmpty()) {
            int idx = menu.getSelectedIndex();
            if (idx >= 0 && idx < menu.getProducts().size()) {
                ItemStack ghost = menu.getProducts().get(idx);
                if (!ghost.isEmpty()) {
                    renderGhostItem(g, ghost, x + outSlot.x, y + outSlot.y);
                }
            }
        }

        // 升级面板背景
        renderUpgradePanel(g, x, y);

        float progress = menu.getProgressPercent();
        if (progress > 0) {
            // The arrow width scales with progress over its 22-pixel texture and is truncated, so
            // 0.5 gives 11 pixels; a progress of 0 skips the draw entirely.
            int arrowFill = (int) (22 * progress);
            g.blit(TEX_ARROW, x + 60, y + 36, 0, 0, arrowFill, 15, 22, 15);
        }

        // 按钮：切换
        renderActionButton(g, x, y, 89, 49, 40, 14, switchLabel(), false);
        // 按钮：确定
        renderActionButton(g, x, y, 89, 69, 40, 14, trans("construction_reversal_ok"), menu.isCrafting());

        // 分割条
        g.blit(TEX_SPLIT, x + 5, y + 80, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包底板
        g.blit(TEX_PSLOT, x + 7 - 1, y + 88 - 1, 0, 0, 162, 76, 162, 76);
    }

    /**
     * Appends a 1-based position to the switch text: selected index 1 with three products shows
     * the switch text followed by 2/3, and with no products only the plain translated text is
     * shown.
     */
    private Component switchLabel() {
        if (menu.getProducts().isEmpty()) return trans("construction_reversal_switch");
        int idx = menu.getSelectedIndex();
        return Component.literal(trans("construction_reversal_switch").getString() + " " + (idx + 1) + "/" + menu.getProducts().size());
    }

    private void renderGhostItem(GuiGraphics g, ItemStack stack, int sx, int sy) {
        g.renderItem(stack, sx, sy);
        // The translucent white overlay (alpha 0xA0) fades the item so it reads as a preview, not
        // real contents. renderItem draws the item at depth 150, so the overlay is lifted above it.
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.fill(sx, sy, sx + 16, sy + 16, 0xA0FFFFFF);
        g.pose().popPose();
    }

    private void renderActionButton(GuiGraphics g, int x, int y, int bx, int by, int w, int h, Component label, boolean active) {
        // The active flag only swaps the fill and outline colours; the outline is four 1-pixel
        // strips drawn over the filled rectangle.
        int base = active ? 0xFF2E8B57 : 0xFF3A3A3A;
        int border = active ? 0xFF3BFF3B : 0xFF555555;
        int rx = x + bx, ry = y + by;
        g.fill(rx, ry, rx + w, ry + h, base);
        g.fill(rx, ry, rx + w, ry + 1, border);
        g.fill(rx, ry + h - 1, rx + w, ry + h, border);
        g.fill(rx, ry, rx + 1, ry + h, border);
        g.fill(rx + w - 1, ry, rx + w, ry + h, border);
        int tw = font.width(label);
        // The text is centred horizontally and placed 3 pixels down, so a 20-pixel label in a
        // 40-pixel button starts 10 pixels in.
        g.drawString(font, label, rx + (w - tw) / 2, ry + 3, 0xFFFFFF);
    }

    private static Component trans(String key) {
        return Component.translatable("gui.analysis_calibration_mod_1785553869." + key);
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // 面板背景
        int px = x + 184 - 5, py = y + 18 - 5;
        // The panel starts 5 pixels above and to the left of x 184, y 18 and measures 28 by 62
        // with a 1-pixel black outline; the frames for menu slots 2 and 3 are drawn on top of it.
        g.fill(px, py, px + 28, py + 62, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 61, px + 28, py + 62, 0xFF000000);
        g.fill(px, py, px + 1, py + 62, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 62, 0xFF000000);

        Slot speed = menu.slots.get(2);
        Slot energy = menu.slots.get(3);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0, 0, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0, 0, 18, 18, 18, 18);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // The ratio falls back to 0 when the maximum is not positive, which avoids a division by
        // zero; for example 250 of 1000 gives 0.25, which truncates to 12 filled rows.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);

        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        if (fillHeight > 0) {
            int color = 0xFF00C0FF;
            int top = barY + ENERGY_H - fillHeight;
            // Rows are filled bottom-up to fillHeight, and each is coloured from t, its fraction
            // down the bar: at t=0 the components are 0x14, 0xD2, 0xE6, and toward t=1 they
            // approach 0x00, 0x50, 0xFF, which gives a vertical gradient.
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (0x00 + (0x14) * (1 - t));
                int gr = (int) (0x50 + (0x82) * (1 - t));
                int bl = (int) (0xE6 + (0x19) * t);
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine translucent tick lines mark each tenth of the bar, at 5, 10, up to 45 pixels from
        // its top; they are drawn last so they lie over the fill.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Left clicks inside the two button rectangles, tested in GUI-relative coordinates, send
        // action 0 for switch or 1 for confirm and are consumed; every other click goes to the
        // normal slot handling.
        if (button == 0) {
            double lx = mx - leftPos, ly = my - topPos;
            if (inRect(lx, ly, 89, 49, 40, 14)) {
                sendAction(0);
                return true;
            }
            if (inRect(lx, ly, 89, 69, 40, 14)) {
                sendAction(1);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private boolean inRect(double lx, double ly, int rx, int ry, int w, int h) {
        // The test is half-open: left and top edges count as inside and right and bottom edges do
        // not, so a 40-wide button covers offsets 0 through 39.
        return lx >= rx && lx < rx + w && ly >= ry && ly < ry + h;
    }

    private void sendAction(int action) {
        PacketDistributor.sendToServer(new ServerboundConstructionReversalActionPayload(action));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The custom tooltips are drawn after super.render and the item tooltip so they appear
        // above the slots; the upgrade hints use 18-pixel squares at x 184.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            // The values are shown with grouping separators, for example 12000 of 100000 as 12,000
            // / 100,000 FE, in the default locale's format.
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        if (isHovering(89, 49, 40, 14, mx, my)) {
            g.renderComponentTooltip(font, switchHint(), mx, my);
        }
        if (isHovering(89, 69, 40, 14, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.construction_reversal_ok_hint"), mx, my);
        }
        if (isHovering(184, 18, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }
        if (isHovering(184, 44, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }

    /**
     * Lists every product as a numbered line starting at 1, using its hover name, or returns a
     * single translated notice when the product list is empty.
     */
    private List<Component> switchHint() {
        if (menu.getProducts().isEmpty()) {
            return List.of(Component.translatable("gui.analysis_calibration_mod_1785553869.construction_reversal_switch_empty"));
        }
        List<Component> lines = new ArrayList<>();
        for (int i = 0; i < menu.getProducts().size(); i++) {
            lines.add(Component.literal((i + 1) + ". " + menu.getProducts().get(i).getHoverName().getString()));
        }
        return lines;
    }
}
