package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Screen for LivingExtractorMenu: a 220×184 panel built from stretched border textures, with the
 * colloid block input, the spawn egg output, a progress arrow between them, an energy bar and the
 * upgrade slot panel.
 */
public class LivingExtractorScreen extends AbstractContainerScreen<LivingExtractorMenu> {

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
    private static final ResourceLocation TEX_ARROW = tex("result_arrow");

    public LivingExtractorScreen(LivingExtractorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 220;
        this.imageHeight = 184;
        // Places the inventory label inside the split bar drawn from y 88 to 102.
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // Fill background
        g.blit(TEX_FILL, x + 5, y + 5, 0.0F, 0.0F, W - 10, H - 10, 1, 1);

        // Borders: 5×5 corners and 1-pixel edges stretched between them.
        g.blit(TEX_TL, x, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);

        // Input and output slots
        for (int i = 0; i < 2; i++) {
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
        }

        // Upgrade slots panel
        renderUpgradePanel(g, x, y);

        // Split bar
        g.blit(TEX_SPLIT, x + 5, y + 88, 0.0F, 0.0F, W - 10, 14, 1, 14);

        // Player inventory
        g.blit(TEX_PSLOT, x + 7, y + 101, 0.0F, 0.0F, 162, 76, 162, 76);

        // Progress arrow: 0.5 draws 11 of the 22 columns.
        float progress = menu.getProgressPercent();
        if (progress > 0) {
            int arrowFill = (int) (22 * progress);
            g.blit(TEX_ARROW, x + 64, y + 36, 0.0F, 0.0F, arrowFill, 15, 22, 15);
        }

        // Energy bar
        renderEnergyBar(g, x + 8, y + 18);
    }

    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // The panel starts 5 pixels above and left of the speed slot and reaches past the energy
        // slot.
        int px = x + LivingExtractorMenu.UPGRADE_X - 5, py = y + LivingExtractorMenu.UPGRADE_SPEED_Y - 5, PW = 28, PH = 72;
        g.fill(px, py, px + PW, py + PH, 0xFF2A2A2A);
        g.fill(px, py, px + PW, py + 1, 0xFF000000);
        g.fill(px, py + PH - 1, px + PW, py + PH, 0xFF000000);
        g.fill(px, py, px + 1, py + PH, 0xFF000000);
        g.fill(px + PW - 1, py, px + PW, py + PH, 0xFF000000);

        Slot speed = menu.slots.get(LivingExtractorMenu.SPEED_UPGRADE_SLOT);
        Slot energy = menu.slots.get(LivingExtractorMenu.ENERGY_UPGRADE_SLOT);
        g.blit(TEX_SLOT, x + speed.x - 1, y + speed.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energy.x - 1, y + energy.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
    }

    // Energy bar with per-row gradient (bright red at the top, darker toward the bottom)
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        int barWidth = 14, barHeight = 50;
        // A maximum of zero gives an empty bar instead of a division by zero.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0;
        int fillHeight = (int) (barHeight * fill);

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + barWidth + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + barHeight - 1, barX + barWidth + 1, barY + barHeight + 1, 0xFF000000);

        if (fillHeight > 0) {
            // Filling grows upward from the bottom edge.
            int top = barY + barHeight - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                float t = (float) (py - barY) / barHeight;
                int r = (int) (200 + 55 * (1 - t)), gr = (int) (50 * t), bl = (int) (50 * t);
                g.fill(barX + 1, py, barX + barWidth - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine semi-transparent ticks, one every 5 pixels.
        for (int div = 1; div < 10; div++) {
            int py = barY + barHeight * div / 10;
            g.fill(barX, py, barX + barWidth, py + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        if (isHovering(8, 18, 14, 50, mx, my))
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        if (isHovering(LivingExtractorMenu.UPGRADE_X, LivingExtractorMenu.UPGRADE_SPEED_Y, 18, 18, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mx, my);
        if (isHovering(LivingExtractorMenu.UPGRADE_X, LivingExtractorMenu.UPGRADE_ENERGY_Y, 18, 18, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mx, my);
    }
}
