/*
 * Draws the void trade machine's window and reads all of its state from the synced menu: energy
 * from the split data halves, progress, whether a trade is active, and the demanded item ids.
 * renderBg builds the frame from stretched border textures, then draws the energy bar, the five
 * trade slots with faded ghost items, the upgrade panel, the progress arrow, a waiting hint and
 * the player inventory plate. render lets the base screen draw slots and items, then adds custom
 * tooltips. demandedStack serves both the background and the tooltip pass, so the ghosts and their
 * names always agree.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 虚空贸易机界面：4 个投入槽（menu 0-3）、产出槽（4）、升级槽（5、6）、能量条与进度箭头。
 * 空槽上以半透明图标显示当前题目要求的物品与奖励；题目由服务端同步到菜单。
 */
public class VoidTradeMachineScreen extends AbstractContainerScreen<VoidTradeMachineMenu> {
    private static final String NS = "autoforge_bricks";
    /**
     * Every texture field below goes through this, so all of them resolve to PNGs under
     * textures/gui/ in the NS namespace.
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
    /**
     * Edge textures are one pixel long along their edge and five deep; renderBg stretches them
     * over the whole side between the corners.
     */
    private static final ResourceLocation TEX_ET    = tex("border_edge_top");
    private static final ResourceLocation TEX_EB    = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL    = tex("border_edge_left");
    private static final ResourceLocation TEX_ER    = tex("border_edge_right");
    private static final ResourceLocation TEX_ARROW = tex("result_arrow");

    /**
     * These are relative to the window's corner, like slot positions; render passes them straight
     * to isHovering for the energy tooltip.
     */
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 50;

    private static final int ARROW_X = 108, ARROW_Y = 36;

    /**
     * Width 220 leaves room for the upgrade panel, which spans x 179 to 207. Height 169 covers the
     * player plate, which ends at y 87 + 76 = 163.
     */
    public VoidTradeMachineScreen(VoidTradeMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 220;
        imageHeight = 169;
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = 78;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        // The frame is 5 pixels thick: 5x5 corners, edges spanning W-10 or H-10 between them, and
        // a white fill starting at (5, 5).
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

        // 投入/产出槽，空槽显示题目要求的物品
        for (int i = VoidTradeMachineMenu.INPUT_START; i <= VoidTradeMachineMenu.OUTPUT_SLOT; i++) {
            // The 18x18 frame sits one pixel up and left of the 16x16 item area.
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
            // Ghosts are resolved again each frame from the synced ids and drawn only over empty
            // slots, so real contents are never hidden.
            ItemStack ghost = demandedStack(i);
            if (slot.getItem().isEmpty() && !ghost.isEmpty()) {
                renderGhostItem(g, ghost, x + slot.x, y + slot.y);
            }
        }

        // 升级面板
        renderUpgradePanel(g, x, y);

        // This is data value 4 divided by PRODUCE_TICKS; at zero no arrow is drawn at all.
        float progress = menu.getProgressPercent();
        if (progress > 0) {
            // 0.5 gives an 11-pixel-wide arrow out of 22.
            int arrowFill = (int) (22 * progress);
            // The texture size stays 22x15 while the drawn width shrinks, so the left part of the
            // arrow image is revealed rather than squeezed.
            g.blit(TEX_ARROW, x + ARROW_X, y + ARROW_Y, 0, 0, arrowFill, 15, 22, 15);
        }

        // 没有题目时提示等待
        if (!menu.isTradeActive()) {
            // The hint sits at y 60, below the slot row at y 35, in opaque grey without a shadow.
            g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.void_trade_waiting"),
                    x + VoidTradeMachineMenu.INPUT_X, y + 60, 0xFF555555, false);
        }

        // 分割条
        g.blit(TEX_SPLIT, x + 5, y + 80, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包底板
        g.blit(TEX_PSLOT, x + 7 - 1, y + 88 - 1, 0, 0, 162, 76, 162, 76);
    }

    /**
     * The item the current trade names for menu slot 0-3 (inputs) or 4 (reward), or EMPTY when no
     * trade is synced or the id does not resolve.
     */
    private ItemStack demandedStack(int slotIndex) {
        List<String> inputs = menu.getTradeInputs();
        // Input slots beyond the synced list get an empty id, so a short or empty list shows no
        // ghost instead of throwing.
        String id = slotIndex == VoidTradeMachineMenu.OUTPUT_SLOT ? menu.getTradeOutput()
                : slotIndex < inputs.size() ? inputs.get(slotIndex) : "";
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        // tryParse gives null for a malformed id rather than throwing.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(loc);
        // The item registry answers an unknown id with air, so air counts as no demand.
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private void renderGhostItem(GuiGraphics g, ItemStack stack, int sx, int sy) {
        g.renderItem(stack, sx, sy);
        // The translucent white overlay fades the item so it reads as a demand, not contents.
        // renderItem draws the item at depth 150, so the overlay is lifted above it.
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        // White at alpha 0xA0 (160 of 255) covers the 16x16 item area.
        g.fill(sx, sy, sx + 16, sy + 16, 0xA0FFFFFF);
        g.pose().popPose();
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // The panel starts 5 pixels up and left of the speed slot and ends below the energy slot.
        int px = x + VoidTradeMachineMenu.UPGRADE_X - 5, py = y + VoidTradeMachineMenu.UPGRADE_SPEED_Y - 5;
        // px = 179 and py = 13 relative to the window; the 62-pixel height ends at 75, below the
        // energy slot's bottom edge at 62. The next four fills draw a one-pixel black outline.
        g.fill(px, py, px + 28, py + 62, 0xFF2A2A2A);
        g.fill(px, py, px + 28, py + 1, 0xFF000000);
        g.fill(px, py + 61, px + 28, py + 62, 0xFF000000);
        g.fill(px, py, px + 1, py + 62, 0xFF000000);
        g.fill(px + 27, py, px + 28, py + 62, 0xFF000000);

        Slot speed = menu.slots.get(VoidTradeMachineMenu.SPEED_UPGRADE_SLOT);
        Slot energy = menu.slots.get(VoidTradeMachineMenu.ENERGY_UPGRADE_SLOT);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0, 0, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0, 0, 18, 18, 18, 18);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of 0 gives an empty bar instead of dividing by zero.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // For example, 600,000 of 1,000,000 FE gives 0.6, which is 30 of the 50 rows.
        int fillHeight = (int) (ENERGY_H * fill);

        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // Only the top and bottom borders are drawn; each is 2 pixels tall, straddles the bar edge
        // and sticks out one pixel on each side.
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        if (fillHeight > 0) {
            // The fill grows up from the bottom edge.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t runs from 0 at the top of the bar to almost 1 at the bottom, so each height
                // keeps its colour at any fill level.
                float t = (float) (py - barY) / ENERGY_H;
                // At the top row t = 0 gives (0x80, 0x00, 0xFF). At the last row t = 0.98 gives
                // (0x41, 0x1F, 0xA1).
                int r = (int) (0x40 + 0x40 * (1 - t));
                int gr = (int) (0x20 * t);
                int bl = (int) (0xA0 + 0x5F * (1 - t));
                // Each row is inset by one pixel on both sides.
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine tick lines, one every tenth of the height.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The base render draws the background, slots, items and labels; renderTooltip then covers
        // hovered real items, and the custom tooltips come after.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            // %,d adds grouping separators to both numbers, e.g. 1234567 becomes 1,234,567.
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        // An empty trade slot names the item the trade asks for (or gives).
        for (int i = VoidTradeMachineMenu.INPUT_START; i <= VoidTradeMachineMenu.OUTPUT_SLOT; i++) {
            Slot slot = menu.slots.get(i);
            ItemStack ghost = demandedStack(i);
            // Slot coordinates are already window-relative, which is what isHovering expects.
            if (slot.getItem().isEmpty() && !ghost.isEmpty() && isHovering(slot.x, slot.y, 16, 16, mx, my)) {
                g.renderTooltip(font, ghost.getHoverName(), mx, my);
            }
        }
        // These boxes are 18x18 from the slot position, one pixel larger to the right and down
        // than the 16x16 item area.
        if (isHovering(VoidTradeMachineMenu.UPGRADE_X, VoidTradeMachineMenu.UPGRADE_SPEED_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        }
        if (isHovering(VoidTradeMachineMenu.UPGRADE_X, VoidTradeMachineMenu.UPGRADE_ENERGY_Y, 18, 18, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
        }
    }
}
