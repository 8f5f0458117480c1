/*
 * The analyzer panel is drawn by hand from stretched texture pieces and solid fills placed around
 * the slot positions that StructureAnalyzerMenu defines. Tooltips for the energy bar and the two
 * upgrade slots are then laid over it. Energy, maximum, enabled and auto eject are all read from
 * the menu's synced data every frame, so the screen keeps no state of its own. Left clicks on the
 * two switch rectangles become serverbound toggle payloads; every other click goes to normal slot
 * handling.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundStructureAnalyzerConfigPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 结构分析仪界面：绑定卡槽（menu 0-7）、输出槽（8-15）、升级槽（16、17）、能量条、
 * 启用开关与自动输出开关。开关只向服务端发送切换请求。
 */
public class StructureAnalyzerScreen extends AbstractContainerScreen<StructureAnalyzerMenu> {
    /**
     * Textures resolve under this namespace, not the mod's own, so the images are looked up in
     * assets/autoforge_bricks/textures/gui.
     */
    private static final String NS = "autoforge_bricks";
    /**
     * Example: tex("slot_default") gives autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT  = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    /**
     * The fill and edge textures are tiny sources that blit stretches: the white fill comes from a
     * 1x1 image, and the edges come from 1x5 or 5x1 strips.
     */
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
     * The bar, 14 by 50 at (8, 18) relative to the panel, fills the gap left of the card and
     * output rows.
     */
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 50;

    /**
     * Both switches sit at y 66, below the output row, which ends at y 60; each label is drawn 4
     * pixels right of its switch.
     */
    private static final int SWITCH_X = 30, SWITCH_Y = 66, SWITCH_W = 16, SWITCH_H = 8;
    private static final int EJECT_X = 104, EJECT_Y = 66, EJECT_W = 16, EJECT_H = 8;

    public StructureAnalyzerScreen(StructureAnalyzerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 220;
        // With a 5-pixel border, the inventory plate drawn at y 87 for 76 pixels ends at 163, just
        // above the bottom border at 164.
        imageHeight = 169;
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = 78;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Every position below is leftPos/topPos plus a panel-relative offset, the same offsets
        // the menu gives its slots.
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // 白色填充
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 边框 - 四角
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        // Corners are copied whole from 5x5 textures; the white fill is drawn first so the border
        // and everything after it draw on top.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 边框 - 四边
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        // The top and bottom edges stretch a 1-pixel-wide strip across W - 10 = 210 pixels; the
        // side edges stretch a 1-pixel-tall strip down H - 10 = 159 pixels.
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 能量条
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 绑定卡槽 + 输出槽
        for (int i = StructureAnalyzerMenu.CARD_START; i < StructureAnalyzerMenu.OUTPUT_END; i++) {
            // The 18x18 frame sits one pixel up and left of the 16x16 item area.
            Slot slot = menu.slots.get(i);
            // The loop stops at OUTPUT_END, so upgrade slots 16 and 17 are framed by
            // renderUpgradePanel on its darker panel instead.
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
        }

        // 升级面板
        renderUpgradePanel(g, x, y);

        // 开关
        renderSwitch(g, x + SWITCH_X, y + SWITCH_Y, menu.isEnabled(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.structure_analyzer_switch"));
        renderSwitch(g, x + EJECT_X, y + EJECT_Y, menu.isAutoEject(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.structure_analyzer_eject"));

        // 分割条
        g.blit(TEX_SPLIT, x + 5, y + 80, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包底板
        g.blit(TEX_PSLOT, x + 7 - 1, y + 88 - 1, 0, 0, 162, 76, 162, 76);
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // The panel starts 5 pixels up and left of the speed slot and ends below the energy slot.
        int px = x + StructureAnalyzerMenu.UPGRADE_X - 5, py = y + StructureAnalyzerMenu.UPGRADE_SPEED_Y - 5;
        // The panel covers x 179–207 and y 13–75 relative to the screen; a dark fill comes first,
        // then four 1-pixel black lines form its border.
        g.fill(px, py, px + 28, py + 62, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 61, px + 28, py + 62, 0xFF000000);
        g.fill(px, py, px + 1, py + 62, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 62, 0xFF000000);

        Slot speed = menu.slots.get(StructureAnalyzerMenu.SPEED_UPGRADE_SLOT);
        Slot energy = menu.slots.get(StructureAnalyzerMenu.ENERGY_UPGRADE_SLOT);
        // The slot frames are drawn after the panel so they sit on top of it.
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0, 0, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0, 0, 18, 18, 18, 18);
    }

    private void renderSwitch(GuiGraphics g, int sx, int sy, boolean on, Component label) {
        // On shows a green body with a light knob at the right (sx + 9 to sx + 15); off shows a
        // red body with a grey knob at the left (sx + 1 to sx + 7).
        g.fill(sx, sy, sx + SWITCH_W, sy + SWITCH_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + SWITCH_W - 7, sy + 1, sx + SWITCH_W - 1, sy + SWITCH_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SWITCH_H - 1, 0xFFA0A0A0);
        }
        g.drawString(font, label, sx + SWITCH_W + 4, sy, 0xFF555555);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of 0 gives an empty bar instead of dividing by zero.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // Example: 25,000 of 100,000 gives fill 0.25 and fillHeight (int) 12.5 = 12 rows, drawn
        // from barY + 38 to barY + 49.
        int fillHeight = (int) (ENERGY_H * fill);

        // The black lines are 2 pixels tall and cover only the top and bottom, overlapping the
        // bar's first and last rows.
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        if (fillHeight > 0) {
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t runs from 0 at the top of the bar to almost 1 at the bottom, so each height
                // keeps its colour at any fill level.
                float t = (float) (py - barY) / ENERGY_H;
                // At the top, t = 0 gives red 0, green 0xD2 and blue 0xFF; toward the bottom the
                // colour nears red 0x1E, green 0x78 and blue 0xDC.
                int r = (int) (0x1E * t);
                int gr = (int) (0x78 + 0x5A * (1 - t));
                int bl = (int) (0xDC + 0x23 * (1 - t));
                // The fill rows leave a 1-pixel margin on each side of the 14-pixel bar.
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine tick lines, one every tenth of the height.
        for (int div = 1; div < 10; div++) {
            // Multiplying before dividing keeps integer precision: the ticks land at 5, 10, …, 45
            // pixels down.
            int py = barY + ENERGY_H * div / 10;
            // Alpha 0x66 makes the ticks translucent black, so they darken the fill without hiding
            // it.
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is intercepted. The same toggle request is sent whatever the
        // switch shows; it redraws once the synced menu data changes. Returning true keeps super
        // from also treating the click as a slot click.
        if (button == 0) {
            // isHovering takes panel-relative coordinates and adds leftPos/topPos itself, so it
            // uses the same constants as drawing.
            if (isHovering(SWITCH_X, SWITCH_Y, SWITCH_W, SWITCH_H, mouseX, mouseY)) {
                PacketDistributor.sendToServer(new ServerboundStructureAnalyzerConfigPayload(true, false));
                return true;
            }
            if (isHovering(EJECT_X, EJECT_Y, EJECT_W, EJECT_H, mouseX, mouseY)) {
                PacketDistributor.sendToServer(new ServerboundStructureAnalyzerConfigPayload(false, true));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws the background, slots and labels, and renderTooltip handles the
        // hovered item; the custom tooltips come after so they appear on top.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            // %,d groups digits by the default locale, for example "25,000 / 100,000 FE".
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        // The hint covers the 18x18 area at the slot's position, the same area as its frame drawn
        // in renderUpgradePanel.
        if (isHovering(StructureAnalyzerMenu.UPGRADE_X, StructureAnalyzerMenu.UPGRADE_SPEED_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }
        if (isHovering(StructureAnalyzerMenu.UPGRADE_X, StructureAnalyzerMenu.UPGRADE_ENERGY_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }
}
