/*
 * Draws the void dissolver window from flat textures and filled rectangles, and turns clicks into
 * packets sent to the server. Every value shown comes from the VoidDissolverMenu: energy, maximum
 * and both switch states from its synced data, tank fluid from its fields, and upgrade positions
 * from its slots and constants. renderBg paints the frame, energy bar, fluid box, two switches,
 * upgrade panel, split bar and inventory texture, and render then adds tooltips on top. Clicks on
 * the switches or the fluid box change nothing locally, so the display moves only when the menu's
 * values change.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVoidDissolverConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundVoidDissolverFluidClickPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class VoidDissolverScreen extends AbstractContainerScreen<VoidDissolverMenu> {
    /**
     * Textures are loaded from this namespace, not the mod's own. tex maps a name such as
     * "slot_default" to textures/gui/slot_default.png.
     */
    private static final String NS = "autoforge_bricks";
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

    // ---- 左侧能量条 ----
    private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 60;

    // ---- 流体槽口 ----
    private static final int FLUID_SLOT_X = 26, FLUID_SLOT_Y = 18, FLUID_SLOT_SIZE = 18;

    // ---- 显示范围开关 ----
    private static final int SHOW_X = 120, SHOW_Y = 26, SHOW_W = 16, SHOW_H = 8;

    // ---- 工作开关（显示范围开关下方）----
    private static final int WORK_X = 120, WORK_Y = 48, WORK_W = 16, WORK_H = 8;

    // ---- 分割条 / 玩家背包 ----
    private static final int SPLIT_Y = 136;
    /**
     * Same value as VoidDissolverMenu.PLAYER_INV_Y; the 9×4 slot texture must line up with the
     * slots the menu places there.
     */
    private static final int PLAYER_INV_Y = 150;

    // ---- 升级插槽（从 Menu 取值）----
    private static final int UPGRADE_X = VoidDissolverMenu.UPGRADE_X;
    private static final int UPGRADE_SPEED_Y = VoidDissolverMenu.UPGRADE_SPEED_Y;
    private static final int UPGRADE_ENERGY_Y = VoidDissolverMenu.UPGRADE_ENERGY_Y;

    public VoidDissolverScreen(VoidDissolverMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The width of 220 fits the upgrade panel, which spans x 179 to 207. The height of 231 is
        // the inventory texture's end at 150 + 76 = 226 plus the 5 px border.
        this.imageWidth = 220;
        this.imageHeight = 231;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // The inventory label at y 140 sits on the split bar, which is drawn from y 136.
        this.inventoryLabelY = 140;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Drawn in layers: interior fill first, then the 5 px frame, then the widgets, so each
        // later fill covers what is beneath it.
        int x = this.leftPos, y = this.topPos, W = this.imageWidth, H = this.imageHeight;

        // 主体填充（5px 边框内部）
        graphics.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 四角边框（内边4角，构成5px边框）
        graphics.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        graphics.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        graphics.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        graphics.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 四边边框（blit 拉伸填充）
        graphics.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);           // 上（拉伸宽度）
        graphics.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);    // 下（拉伸宽度）
        graphics.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);           // 左（拉伸高度）
        graphics.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);    // 右（拉伸高度）

        // 左侧能量条
        renderEnergyBar(graphics, x + ENERGY_X, y + ENERGY_Y);

        // 流体槽口
        renderFluidSlot(graphics, x, y);

        // 显示范围开关
        renderShowRangeToggle(graphics, x, y);

        // 工作开关
        renderWorkToggle(graphics, x, y);

        // 升级插槽信息框
        renderUpgradePanel(graphics, x, y);

        // 分割条
        graphics.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包（9×4）
        graphics.blit(TEX_PSLOT, x + 7, y + PLAYER_INV_Y, 0, 0, 162, 76, 162, 76);
    }

    // ---- 升级插槽信息框（28×72，深灰）----
    private void renderUpgradePanel(GuiGraphics graphics, int x, int y) {
        // The panel starts 5 px up and left of the speed slot. With UPGRADE_SPEED_Y at 18 it
        // covers y 13 to 85, which encloses the energy slot ending at 54 + 18 = 72.
        int px = x + UPGRADE_X - 5;
        int py = y + UPGRADE_SPEED_Y - 5;
        int pw = 28, ph = 72;
        graphics.fill(px, py, px + pw, py + ph, 0xFF2A2A2A);
        // Four 1 px black strips outline the panel; they come after the grey fill so they cover
        // its edges.
        graphics.fill(px, py, px + pw, py + 1, 0xFF000000);
        graphics.fill(px, py + ph - 1, px + pw, py + ph, 0xFF000000);
        graphics.fill(px, py, px + 1, py + ph, 0xFF000000);
        graphics.fill(px + pw - 1, py, px + pw, py + ph, 0xFF000000);
        // 槽口贴图（坐标取自 Menu 槽位）
        var speedSlot = (Slot) this.menu.slots.get(VoidDissolverMenu.SPEED_UPGRADE_SLOT);
        var energySlot = (Slot) this.menu.slots.get(VoidDissolverMenu.ENERGY_UPGRADE_SLOT);
        // A slot position is the corner of its 16×16 item area, so the 18×18 frame is drawn 1 px
        // up and left.
        graphics.blit(TEX_SLOT, x + speedSlot.x - 1, y + speedSlot.y - 1, 0, 0, 18, 18, 18, 18);
        graphics.blit(TEX_SLOT, x + energySlot.x - 1, y + energySlot.y - 1, 0, 0, 18, 18, 18, 18);
    }

    // ---- 能量条（14×60，蓝色渐变，分格）----
    private void renderEnergyBar(GuiGraphics graphics, int barX, int barY) {
        // The max > 0 test keeps fill at 0 while the data is still blank. Example: 25,000 of
        // 100,000 FE gives 0.25, and 60 × 0.25 = 15 rows lit from the bottom.
        float fill = this.menu.getMaxEnergy() > 0 ? (float) this.menu.getEnergy() / this.menu.getMaxEnergy() : 0;
        int fillHeight = (int) (ENERGY_H * fill);

        graphics.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);

        // 边框
        graphics.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        graphics.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        // 填充（蓝色垂直渐变）
        if (fillHeight > 0) {
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t comes from the row's height in the whole bar, not in the lit part, so each
                // height has a fixed colour. Near the top, t≈0 gives (0, 210, 255); at the bottom,
                // t≈1 gives about (30, 120, 220). Every channel stays within 0 to 255.
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (0 + 30 * t);
                int g = (int) (120 + 90 * (1 - t));
                int b = (int) (220 + 35 * (1 - t));
                // Lit rows leave one pixel clear on each side.
                graphics.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1,
                        0xFF000000 | (r << 16) | (g << 8) | b);
            }
        }

        // 分格线
        for (int div = 1; div < 10; div++) {
            // Nine lines, one every 6 px (60 × div / 10), mark tenths. The 0x66 alpha lets the
            // fill show through.
            int py = barY + ENERGY_H * div / 10;
            graphics.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    // ---- 流体槽口 ----
    private void renderFluidSlot(GuiGraphics graphics, int x, int y) {
        int fsx = x + FLUID_SLOT_X, fsy = y + FLUID_SLOT_Y;

        // 槽口贴图
        graphics.blit(TEX_SLOT, fsx - 1, fsy - 1, 0, 0, 18, 18, 18, 18);

        // 内部填充（16x16 内容区，深蓝渐变）
        int innerX = fsx, innerY = fsy, innerW = 16, innerH = 16;
        FluidStack fs = this.menu.getTankFluid();
        int amt = (fs == null || fs.isEmpty()) ? 0 : fs.getAmount();
        int cap = this.menu.getTankCapacity();

        // Any positive amount fills the whole box, so the level shows only in the text and the
        // tooltip. A zero capacity also takes the empty look, even when fluid is present.
        if (amt > 0 && cap > 0) {
            // 垂直渐变，流体充满整个内容区
            for (int row = 0; row < innerH; row++) {
                int py = innerY + row;
                // t runs from 0 to 15/16 down the box, so the top row is brightest at (0x26, 0x36,
                // 0x96) and lower rows darken toward (0x12, 0x18, 0x3C).
                float t = (float) (py - innerY) / innerH;
                int r = (int) (0x12 + 0x14 * (1 - t));
                int g = (int) (0x18 + 0x1E * (1 - t));
                int b = (int) (0x3C + 0x5A * (1 - t));
                graphics.fill(innerX, py, innerX + innerW, py + 1,
                        0xFF000000 | (r << 16) | (g << 8) | b);
            }
            // 星点装饰
            int[][] stars = {{3,3},{9,5},{13,2},{5,8},{11,9},{7,11}};
            // All star offsets lie between 0 and 15, so every star falls inside the 16×16 box.
            for (int[] s : stars) {
                int ssx = innerX + s[0], ssy = innerY + s[1];
                graphics.fill(ssx, ssy, ssx + 1, ssy + 1, 0xFFFFFFFF);
            }
            // 容量文字（槽口内底部）
            drawTextScaled(graphics, amt + "mb", fsx + 1, fsy + innerH - 3, 0.4f, 0xFFE8E8E8);
        } else {
            // 空槽口：深色
            graphics.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0xFF10142A);
            // "0" 暗色提示
            drawTextScaled(graphics, "0", fsx + 6, fsy + 5, 0.6f, 0xFF3A4A7A);
        }
    }

    // ---- 显示范围开关（红=开，灰=关）----
    private void renderShowRangeToggle(GuiGraphics graphics, int x, int y) {
        boolean on = this.menu.isShowRange();
        int sx = x + SHOW_X, sy = y + SHOW_Y;
        int bgColor = on ? 0xFF6B2F2F : 0xFF3F3F3F;

        graphics.fill(sx, sy, sx + SHOW_W, sy + SHOW_H, bgColor);
        if (on) {
            // The knob sits to the right (x 9 to 15) when on and to the left (x 1 to 7) when off,
            // inside the 16×8 track.
            graphics.fill(sx + 9, sy + 1, sx + SHOW_W - 1, sy + SHOW_H - 1, 0xFFE86060);
        } else {
            graphics.fill(sx + 1, sy + 1, sx + 7, sy + SHOW_H - 1, 0xFFA0A0A0);
        }

        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.void_dissolver_show_range");
        // The label is centred on the switch by half its font width and drawn 10 px above it.
        graphics.drawString(this.font, label, sx + SHOW_W / 2 - this.font.width(label) / 2, sy - 10, 0xFF555555);
    }

    // ---- 工作开关（绿=开，红=关）----
    private void renderWorkToggle(GuiGraphics graphics, int x, int y) {
        boolean on = this.menu.isEnabled();
        int sx = x + WORK_X, sy = y + WORK_Y;
        // Same layout as the range switch, but green when on and red when off.
        int bgColor = on ? 0xFF3F7F3F : 0xFF6B3F3F;

        graphics.fill(sx, sy, sx + WORK_W, sy + WORK_H, bgColor);
        if (on) {
            graphics.fill(sx + 9, sy + 1, sx + WORK_W - 1, sy + WORK_H - 1, 0xFF8FE88F);
        } else {
            graphics.fill(sx + 1, sy + 1, sx + 7, sy + WORK_H - 1, 0xFFA0A0A0);
        }

        Component label = Component.translatable("gui.analysis_calibration_mod_1785553869.void_dissolver_work_toggle");
        graphics.drawString(this.font, label, sx + WORK_W / 2 - this.font.width(label) / 2, sy - 10, 0xFF555555);
    }

    // ---- 点击处理 ----
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are tested. The rectangles are half-open and in GUI-relative
        // coordinates, so lx 120 hits the range switch and lx 136 does not.
        if (button == 0) {
            double lx = mouseX - this.leftPos, ly = mouseY - this.topPos;
            if (lx >= SHOW_X && lx < SHOW_X + SHOW_W && ly >= SHOW_Y && ly < SHOW_Y + SHOW_H) {
                // The range switch sets only the first flag and the work switch only the second.
                // Returning true consumes the click, so the base class does no slot handling for
                // it.
                PacketDistributor.sendToServer(new ServerboundVoidDissolverConfigPayload(true, false));
                return true;
            }
            if (lx >= WORK_X && lx < WORK_X + WORK_W && ly >= WORK_Y && ly < WORK_Y + WORK_H) {
                PacketDistributor.sendToServer(new ServerboundVoidDissolverConfigPayload(false, true));
                return true;
            }
            // 流体槽口点击
            if (lx >= FLUID_SLOT_X && lx < FLUID_SLOT_X + FLUID_SLOT_SIZE
                    && ly >= FLUID_SLOT_Y && ly < FLUID_SLOT_Y + FLUID_SLOT_SIZE) {
                PacketDistributor.sendToServer(new ServerboundVoidDissolverFluidClickPayload());
                return true;
            }
        }
        // Clicks outside the three areas, or with other buttons, fall through to normal slot
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render draws the background and slots, and renderTooltip adds any hovered item
        // tooltip; the custom hints below are drawn after both.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);

        // isHovering takes GUI-relative rectangles, so the same constants serve for drawing and
        // hovering.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mouseX, mouseY)) {
            // %,d adds digit grouping for the default locale; for example, 100000 becomes 100,000
            // in English.
            graphics.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE", this.menu.getEnergy(), this.menu.getMaxEnergy())),
                    mouseX, mouseY);
        }
        // 流体槽口tooltip
        if (isHovering(FLUID_SLOT_X, FLUID_SLOT_Y, FLUID_SLOT_SIZE, FLUID_SLOT_SIZE, mouseX, mouseY)) {
            FluidStack fs = this.menu.getTankFluid();
            int amt = (fs == null || fs.isEmpty()) ? 0 : fs.getAmount();
            graphics.renderTooltip(this.font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.void_dissolver_tank_tip",
                            String.format("%,d / %,d mb", amt, this.menu.getTankCapacity())),
                    mouseX, mouseY);
        }
        // 升级插槽tooltip
        if (isHovering(UPGRADE_X, UPGRADE_SPEED_Y, 18, 18, mouseX, mouseY)) {
            graphics.renderTooltip(this.font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mouseX, mouseY);
        }
        if (isHovering(UPGRADE_X, UPGRADE_ENERGY_Y, 18, 18, mouseX, mouseY)) {
            graphics.renderTooltip(this.font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mouseX, mouseY);
        }
    }

    /**
     * Translating before scaling anchors the text at (x, y); scaling first would shrink the
     * position as well. The push and pop keep the scale from affecting later drawing. At 0.4, a 9
     * px font line is about 3.6 px tall, so the amount text fits at the bottom of the fluid box.
     */
    private void drawTextScaled(GuiGraphics graphics, String text, int x, int y, float scale, int color) {
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        graphics.drawString(this.font, text, 0, 0, color);
        pose.popPose();
    }
}
