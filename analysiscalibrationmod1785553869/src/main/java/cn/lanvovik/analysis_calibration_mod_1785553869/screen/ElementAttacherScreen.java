/*
 * Draws the element attacher's panel on the client and shows hint tooltips over its empty slots.
 * renderBg stacks layers in order: the fill, the border pieces, the slot frames, the progress
 * arrow sized from menu.getProgressPercent, then the split bar and the player slot grid. render
 * lets the superclass draw the background, slots and items, then adds the hovered item's tooltip
 * and the hints. Slot frames and hint areas are read from the menu's slots, so they follow the
 * positions set in ElementAttacherMenu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Screen for ElementAttacherMenu: the element crystal slot, a progress arrow and the weapon slot
 * above the player inventory, on a 176×166 panel built from stretched border textures.
 */
public class ElementAttacherScreen extends AbstractContainerScreen<ElementAttacherMenu> {

    /**
     * Every texture resolves under this namespace, which differs from the one in the translation
     * keys, so the PNGs are looked up there.
     */
    private static final String NS = "autoforge_bricks";

    /**
     * For example, tex("slot_default") gives NS:textures/gui/slot_default.png.
     */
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

    /**
     * Sits between the crystal slot at x 44 and the weapon slot at x 98, matching the position
     * noted in ElementAttacherMenu.
     */
    private static final int ARROW_X = 68;
    private static final int ARROW_Y = 36;
    private static final int SPLIT_Y = 70;

    public ElementAttacherScreen(ElementAttacherMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 166;
        // Places the inventory label inside the split bar drawn from y 70 to 84.
        this.inventoryLabelY = SPLIT_Y + 2;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // leftPos and topPos are the panel's screen origin, so every blit below is offset from
        // them.
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // Fill background
        g.blit(TEX_FILL, x + 5, y + 5, 0.0F, 0.0F, W - 10, H - 10, 1, 1);

        // Borders: 5×5 corners and 1-pixel edges stretched between them.
        g.blit(TEX_TL, x, y, 0.0F, 0.0F, 5, 5, 5, 5);
        // The arguments are texture, x, y, u, v, width, height, texture width, texture height;
        // this corner lands at x + 171.
        g.blit(TEX_TR, x + W - 5, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);

        // Weapon and crystal slots
        for (int i = 0; i < 2; i++) {
            Slot slot = menu.slots.get(i);
            // Slot x and y mark the 16×16 item area, so the 18×18 frame starts one pixel up and
            // left.
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);
        }

        // Progress arrow: 0.5 draws 11 of the 22 columns.
        float progress = menu.getProgressPercent();
        if (progress > 0) {
            // Truncation means 0.99 gives 21 columns; the arrow is full only at 1.0.
            int arrowFill = (int) (22 * progress);
            g.blit(TEX_ARROW, x + ARROW_X, y + ARROW_Y, 0.0F, 0.0F, arrowFill, 15, 22, 15);
        }

        // Split bar and player inventory
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0.0F, 0.0F, W - 10, 14, 1, 14);
        // The 162×76 grid starts at x 7, one pixel left of the first slot column at 8; 76 covers
        // the three rows plus the 58-pixel hotbar offset and its 18-pixel row.
        g.blit(TEX_PSLOT, x + 7, y + ElementAttacherMenu.PLAYER_INV_Y - 1, 0.0F, 0.0F, 162, 76, 162, 76);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        // Hints for the empty slots; a filled slot shows its item's tooltip instead.
        Slot weapon = menu.slots.get(ElementAttacherMenu.WEAPON_SLOT_INDEX);
        Slot crystal = menu.slots.get(ElementAttacherMenu.CRYSTAL_SLOT_INDEX);
        // isHovering adds leftPos and topPos itself, so slot-relative coordinates are passed.
        if (!weapon.hasItem() && isHovering(weapon.x, weapon.y, 16, 16, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.element_attacher_weapon_hint"), mx, my);
        if (!crystal.hasItem() && isHovering(crystal.x, crystal.y, 16, 16, mx, my))
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.element_attacher_crystal_hint"), mx, my);
    }
}
