package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundToggleSlotPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Screen for CalibrationMenu: a row of card slots, each with an on/off switch below it, above the
 * player inventory. A switched-off card takes no part in the bonus drops.
 */
public class CalibrationScreen extends AbstractContainerScreen<CalibrationMenu> {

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

    private static final int SWITCH_W = 16;
    private static final int SWITCH_H = 8;
    private static final int SPLIT_Y = 52;

    public CalibrationScreen(CalibrationMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 148;
        // Places the inventory label inside the split bar drawn from y 52 to 66.
        this.inventoryLabelY = SPLIT_Y + 2;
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

        // Card slots, each with its switch below: the knob sits right when on and left when off.
        for (int i = 0; i < CalibrationMenu.CARD_SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
            int tx = x + slot.x, ty = y + slot.y + CalibrationMenu.SWITCH_DY;
            boolean enabled = menu.isSlotEnabled(i);
            g.fill(tx, ty, tx + SWITCH_W, ty + SWITCH_H, enabled ? 0xFF3F7F3F : 0xFF6B3F3F);
            if (enabled) { g.fill(tx + 9, ty + 1, tx + 15, ty + 7, 0xFF8FE88F); }
            else { g.fill(tx + 1, ty + 1, tx + 7, ty + 7, 0xFFA0A0A0); }
        }

        // Split bar
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0.0F, 0.0F, W - 10, 14, 1, 14);

        // Player inventory
        g.blit(TEX_PSLOT, x + 7, y + CalibrationMenu.PLAYER_INV_Y - 1, 0.0F, 0.0F, 162, 76, 162, 76);
    }

    /** Index of the switch under the mouse, or -1. */
    private int switchAt(double mouseX, double mouseY) {
        for (int i = 0; i < CalibrationMenu.CARD_SLOTS; i++) {
            Slot slot = menu.slots.get(i);
            if (isHovering(slot.x, slot.y + CalibrationMenu.SWITCH_DY, SWITCH_W, SWITCH_H, mouseX, mouseY)) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The shown state changes only when the menu reports the new value. Returning true keeps
        // the click from reaching the slots.
        if (button == 0) {
            int i = switchAt(mouseX, mouseY);
            if (i >= 0) {
                PacketDistributor.sendToServer(new ServerboundToggleSlotPayload(i));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        int i = switchAt(mx, my);
        if (i >= 0)
            g.renderTooltip(font, Component.translatable(menu.isSlotEnabled(i)
                    ? "gui.analysis_calibration_mod_1785553869.calibration_slot_enabled"
                    : "gui.analysis_calibration_mod_1785553869.calibration_slot_disabled"), mx, my);
    }
}
