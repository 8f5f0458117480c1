/*
 * Draws the mirror projector panel: a framed background, an energy bar, a scrollable list of
 * mirrors from the menu's cache, two toggles and the player inventory. Clicks on the toggles or on
 * a row's buttons only send serverbound payloads. The visible result arrives later through synced
 * data slots or a refreshed mirror list. The only local state is the scroll offset. Drawing and
 * hit testing use the same layout constants, so changing one constant moves both the graphic and
 * its clickable area.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMirrorProjectorSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorBreakPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMirrorProjectorHighlightPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public class MirrorProjectorScreen extends AbstractContainerScreen<MirrorProjectorMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * For example, tex("split_bar") yields autoforge_bricks:textures/gui/split_bar.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL  = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 60;

    private static final int LIST_X = 28;
    private static final int LIST_Y = 24;
    private static final int LIST_W = 230;
    private static final int LIST_H = 144;
    private static final int ROW_H  = 18;
    private static final int VISIBLE_ROWS = 8;

    private static final int BUTTON_W = 10;
    private static final int BUTTON_H = 10;
    /**
     * These resolve to 224 and 238, relative to the GUI's left edge: 34 and 20 px in from the
     * list's right side.
     */
    private static final int PURPLE_X = LIST_X + LIST_W - 34;
    private static final int REDX_X = LIST_X + LIST_W - 20;

    private static final int SHOW_X = 268;
    private static final int SHOW_Y = 26;
    private static final int SHOW_W = 16;
    private static final int SHOW_H = 8;
    private static final int WORK_X = 268;
    private static final int WORK_Y = 48;
    private static final int WORK_W = 16;
    private static final int WORK_H = 8;

    /** Y position of split bar between upper area and player inventory. */
    private static final int SPLIT_Y = 168;

    /**
     * Index of the first visible mirror. It is clamped to 0..max(0, size-8) both when scrolling
     * and when drawing, since a sync can shrink the list.
     */
    private int scrollRow = 0;

    public MirrorProjectorScreen(MirrorProjectorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 300;
        this.imageHeight = 256;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = MirrorProjectorMenu.PLAYER_INV_X;
        // Places the inventory label 2 px above the first slot row.
        this.inventoryLabelY = MirrorProjectorMenu.PLAYER_INV_Y - 2;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos;
        int y = topPos;
        int W = imageWidth;
        int H = imageHeight;

        // 中央填充
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // 四角
        g.blit(TEX_TL, x,             y,             0, 0, 5, 5, 5, 5);
        // Border pieces are 5 px thick, so the corners sit at W-5 and H-5 and the fill and edges
        // span W-10 between them.
        g.blit(TEX_TR, x + W - 5,    y,             0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,             y + H - 5,     0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5,    y + H - 5,     0, 0, 5, 5, 5, 5);
        // 横向边
        g.blit(TEX_ET, x + 5, y,             0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5,     0, 0, W - 10, 5, 1, 5);
        // 纵向边
        g.blit(TEX_EL, x,         y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5,y + 5, 0, 0, 5, H - 10, 5, 1);

        // The panel contents are drawn after the frame so that they lie on top of the fill.
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderMirrorList(g, x, y);
        renderShowRangeToggle(g, x, y);
        renderWorkToggle(g, x, y);

        // 分隔线
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);

        // 玩家物品槽位
        g.blit(TEX_PSLOT,
            x + MirrorProjectorMenu.PLAYER_INV_X - 1, y + MirrorProjectorMenu.PLAYER_INV_Y - 1,
            0, 0, 162, 76, 162, 76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of 0 gives an empty bar instead of dividing by zero.
        float fill = menu.getMaxEnergy() > 0
            ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // For example, 25000 of 100000 FE gives fill 0.25 and a 15 px column out of 60.
        int fillHeight = (int) (ENERGY_H * fill);
        // 背景槽
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // 边框
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        // 填充（从下往上，紫色渐变）
        if (fillHeight > 0) {
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t depends on the pixel's absolute height in the bar, 0 at the top and near 1 at
                // the bottom, so a row's colour does not change with the fill level. At t=0 the
                // row is 0xFF2 8C8, with red shrinking and green and blue growing toward the
                // bottom.
                float t = (float)(py - barY) / ENERGY_H;
                int r = (int)(0xAA + (0xFF - 0xAA) * (1 - t));
                int gr = (int)(0x28 + (0x46 - 0x28) * t);
                int bl = (int)(0xC8 + (0xFF - 0xC8) * t);
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1,
                    0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // 10% 间隔刻度
        for (int div = 1; div < 10; div++) {
            // Nine ticks every 6 px (60*div/10), starting 6 px below the top.
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    private void renderMirrorList(GuiGraphics g, int x, int y) {
        int bx = x + LIST_X;
        int by = y + LIST_Y;

        g.fill(bx, by, bx + LIST_W, by + LIST_H, 0xFF2A2A2A);
        g.fill(bx + 1, by + 1, bx + LIST_W - 1, by + LIST_H - 1, 0xFF121212);

        var mirrors = menu.getMirrors();

        if (mirrors.isEmpty()) {
            drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.mirror_projector_empty").getString(),
                    bx + 8, by + LIST_H / 2 - 4, 0.7f, 0xFF808080);
            return;
        }

        // For example, 12 mirrors give maxScroll 4, so rows 4..11 are the last page.
        int maxScroll = Math.max(0, mirrors.size() - VISIBLE_ROWS);
        if (scrollRow > maxScroll) scrollRow = maxScroll;

        // The scissor keeps scaled icons and text from spilling past the list's inner border.
        g.enableScissor(bx + 1, by + 1, bx + LIST_W - 1, by + LIST_H - 1);
        for (int r = 0; r < VISIBLE_ROWS; r++) {
            int idx = scrollRow + r;
            if (idx >= mirrors.size()) break;
            var e = mirrors.get(idx);
            int rowY = by + r * ROW_H;

            if (!e.icon().isEmpty()) {
                renderItemScaled(g, e.icon(), bx + 3, rowY + 1, 0.75f);
            }

            // Width in unscaled units: space up to the purple button, divided by the 0.6 text scale
            int maxTextWidth = (int) ((PURPLE_X - LIST_X - 20) / 0.6f);
            drawTextScaled(g, truncate(displayName(e), maxTextWidth), bx + 20, rowY + 5, 0.6f, 0xFFC0C0C0);

            // Subtracting LIST_X turns the GUI-relative button x back into an offset from bx, so
            // the button lands at x+224.
            renderPurpleButton(g, bx + PURPLE_X - LIST_X, rowY + 4, e.highlighted());
            renderRedX(g, bx + REDX_X - LIST_X, rowY + 4);
        }
        g.disableScissor();

        int barX = bx + LIST_W - 4;
        g.fill(barX, by, barX + 3, by + LIST_H, 0xFF3D3D3D);
        if (maxScroll > 0) {
            int trackH = LIST_H - 4;
            // For example, a 140 px track with 12 mirrors gives a 93 px thumb. At scrollRow 2 of 4
            // the thumb sits 23 px down the track.
            int thumbH = Math.max(6, trackH * VISIBLE_ROWS / mirrors.size());
            int thumbY = by + 2 + (int)((trackH - thumbH) * ((float) scrollRow / maxScroll));
            g.fill(barX, thumbY, barX + 3, thumbY + thumbH, 0xFFB8B8B8);
        }
    }

    /**
     * Tries the icon's hover name first, then the item name of the block registered under blockId,
     * and falls back to the raw blockId string.
     */
    private String displayName(ClientboundMirrorProjectorSyncPayload.MirrorEntry e) {
        if (!e.icon().isEmpty()) {
            return e.icon().getHoverName().getString();
        }
        ResourceLocation id = ResourceLocation.tryParse(e.blockId());
        if (id != null) {
            Block b = BuiltInRegistries.BLOCK.get(id);
            if (b != null) return new ItemStack(b).getHoverName().getString();
        }
        return e.blockId();
    }

    private void renderPurpleButton(GuiGraphics g, int x, int y, boolean active) {
        // The highlighted state uses a brighter border and fill, so the button shows whether the
        // server currently highlights that mirror.
        g.fill(x, y, x + BUTTON_W, y + BUTTON_H, active ? 0xFF5F2F6B : 0xFF3B1E46);
        if (active) {
            g.fill(x + 1, y + 1, x + BUTTON_W - 1, y + BUTTON_H - 1, 0xFFC060E8);
        } else {
            g.fill(x + 1, y + 1, x + BUTTON_W - 1, y + BUTTON_H - 1, 0xFF7B3B94);
        }
    }

    private void renderRedX(GuiGraphics g, int x, int y) {
        // Draws two 6-pixel diagonals that form an X inside the 10x10 hit area.
        for (int i = 0; i < 6; i++) {
            g.fill(x + i, y + i, x + i + 1, y + i + 1, 0xFFFF3B3B);
            g.fill(x + 5 - i, y + i, x + 6 - i, y + i + 1, 0xFFFF3B3B);
        }
    }

    private void renderShowRangeToggle(GuiGraphics g, int x, int y) {
        boolean on = menu.isShowRange();
        int sx = x + SHOW_X;
        int sy = y + SHOW_Y;
        g.fill(sx, sy, sx + SHOW_W, sy + SHOW_H, on ? 0xFF5F2F6B : 0xFF3F3F3F);
        // The knob sits in the right half when on and in the left half when off.
        if (on) {
            g.fill(sx + SHOW_W / 2 + 1, sy + 1, sx + SHOW_W - 1, sy + SHOW_H - 1, 0xFFD060E8);
        } else {
            g.fill(sx + 1, sy + 1, sx + SHOW_W / 2 - 1, sy + SHOW_H - 1, 0xFFA0A0A0);
        }
        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.mirror_projector_show_range");
        // The label is centred over the switch, 10 px above it.
        g.drawString(font, label, sx + SHOW_W / 2 - font.width(label) / 2, sy - 10, 0xFF555555);
    }

    private void renderWorkToggle(GuiGraphics g, int x, int y) {
        boolean on = menu.isEnabled();
        int sx = x + WORK_X;
        int sy = y + WORK_Y;
        g.fill(sx, sy, sx + WORK_W, sy + WORK_H, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) {
            g.fill(sx + WORK_W / 2 + 1, sy + 1, sx + WORK_W - 1, sy + WORK_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + WORK_W / 2 - 1, sy + WORK_H - 1, 0xFFA0A0A0);
        }
        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.mirror_projector_work_toggle");
        g.drawString(font, label, sx + WORK_W / 2 - font.width(label) / 2, sy - 10, 0xFF555555);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Anything else, or a click that misses every
        // control, goes to the default slot handling.
        if (button == 0) {
            double lx = mouseX - leftPos;
            double ly = mouseY - topPos;

            if (lx >= SHOW_X && lx < SHOW_X + SHOW_W && ly >= SHOW_Y && ly < SHOW_Y + SHOW_H) {
                PacketDistributor.sendToServer(
                    new ServerboundMirrorProjectorConfigPayload(true, false));
                return true;
            }

            if (lx >= WORK_X && lx < WORK_X + WORK_W && ly >= WORK_Y && ly < WORK_Y + WORK_H) {
                PacketDistributor.sendToServer(
                    new ServerboundMirrorProjectorConfigPayload(false, true));
                return true;
            }

            // Returns 1 for the highlight button, 2 for the break button and 0 for a miss.
            int hit = buttonIndexAt(lx, ly);
            if (hit != 0) {
                var mirrors = menu.getMirrors();
                if (mirrors.isEmpty()) return true;
                // For example, ly=60 gives row (60-24)/18 = 2, so the target is scrollRow+2.
                int row = (int)((ly - LIST_Y) / ROW_H);
                int idx = scrollRow + row;
                // A button can be hit on a row below the last entry, so the index is checked
                // before use.
                if (idx < 0 || idx >= mirrors.size()) return true;
                // The entry stores its position as a packed long, which is unpacked here.
                BlockPos target = BlockPos.of(mirrors.get(idx).pos());
                if (hit == 1) {
                    PacketDistributor.sendToServer(
                        new ServerboundMirrorProjectorHighlightPayload(target));
                } else {
                    PacketDistributor.sendToServer(
                        new ServerboundMirrorProjectorBreakPayload(target));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int buttonIndexAt(double lx, double ly) {
        // SPLIT_Y equals LIST_Y+LIST_H (168), so only rows 0..7 of the list can match.
        if (ly < LIST_Y || ly >= SPLIT_Y) return 0;
        // For example, ly=47 falls in row 1, whose top is 42. The buttons then span y 46..55.
        int rowTop = LIST_Y + (int)((ly - LIST_Y) / ROW_H) * ROW_H;
        int btnTop = rowTop + 4;
        if (ly < btnTop || ly >= btnTop + BUTTON_H) return 0;
        if (lx >= PURPLE_X && lx < PURPLE_X + BUTTON_W) return 1;
        if (lx >= REDX_X && lx < REDX_X + BUTTON_W) return 2;
        return 0;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        double lx = mouseX - leftPos;
        double ly = mouseY - topPos;
        if (lx >= LIST_X && lx < LIST_X + LIST_W && ly >= LIST_Y && ly < LIST_Y + LIST_H) {
            var mirrors = menu.getMirrors();
            int maxScroll = Math.max(0, mirrors.size() - VISIBLE_ROWS);
            // A positive dy (scrolling up) lowers scrollRow. The cast truncates, so a delta below
            // 1 in size scrolls nothing.
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) dy));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        // These literals repeat ENERGY_X, ENERGY_Y, ENERGY_W and ENERGY_H, which are relative to
        // the GUI origin.
        if (isHovering(8, 18, 14, 60, mx, my)) {
            g.renderTooltip(font, Component.literal(
                String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        double lx = mx - leftPos;
        double ly = my - topPos;
        // Shows the full name because the row text may be cut short. The list's empty area past
        // the last entry shows nothing.
        if (lx >= LIST_X && lx < LIST_X + LIST_W && ly >= LIST_Y && ly < LIST_Y + LIST_H) {
            int row = (int)((ly - LIST_Y) / ROW_H);
            int idx = scrollRow + row;
            var mirrors = menu.getMirrors();
            if (idx >= 0 && idx < mirrors.size()) {
                g.renderTooltip(font, Component.literal(displayName(mirrors.get(idx))), mx, my);
            }
        }
    }

    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        var pose = g.pose();
        // The push/pop pair keeps the translate and scale from affecting anything drawn later.
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color);
        pose.popPose();
    }

    private void renderItemScaled(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1);
        g.renderItem(stack, 0, 0);
        pose.popPose();
    }

    /**
     * maxWidth is in unscaled font units. The loop drops one character at a time until text plus
     * the ellipsis fits. If even the ellipsis alone is too wide, only the ellipsis is returned.
     */
    private String truncate(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        while (!text.isEmpty() && font.width(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }
}
