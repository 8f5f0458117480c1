/*
 * Client-side screen for the generator container that draws its background and its energy and burn
 * readouts from values synced by the menu. renderBg draws the bordered panel, the energy bar, a
 * frame behind slot 0, a flame cropped by the remaining burn time, and the player inventory
 * backdrop. render adds an FE tooltip over the bar. No input is handled here, so clicks go through
 * the base container screen.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 初代火苗发电机界面。
 *
 * 包含：能量条（右侧）、燃料槽 + 火焰动画、底部玩家物品栏。
 */
public class CombustionGeneratorScreen extends AbstractContainerScreen<CombustionGeneratorMenu> {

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

    /**
     * These coordinates are relative to the panel, so render can pass them directly to isHovering.
     */
    private static final int ENERGY_X = 135;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 50;

    /**
     * The vanilla furnace flame sprite, 14×14, is reused and drawn partially to show how much burn
     * time is left.
     */
    private static final ResourceLocation LIT_PROGRESS_SPRITE = ResourceLocation.withDefaultNamespace("container/furnace/lit_progress");
    private static final int FLAME_X = 63;
    private static final int FLAME_Y = 28;

    /**
     * The 149 px height fits the fuel area above the player inventory label at y = 58.
     */
    public CombustionGeneratorScreen(CombustionGeneratorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.imageWidth = 176;
        this.imageHeight = 149;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 58;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = this.leftPos, y = this.topPos;
        int W = this.imageWidth, H = this.imageHeight;

        // ---- 面板背景 + 边框 ----
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // Same nine-slice border as the other screens: 5×5 corners, stretched 1-pixel edges and a
        // stretched 1×1 fill.
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // ================================================================
        //  右侧：能量条（FE 存储，纯色渐变）
        // ================================================================
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // ================================================================
        //  中部：单个燃料槽 + 火焰动画
        // ================================================================
        Slot fuelSlot = this.menu.slots.get(0);
        // Slot 0 is treated as the fuel slot. The 18 px frame starts 1 px up and left of the slot
        // position so it surrounds the 16 px item.
        g.blit(TEX_SLOT, x + fuelSlot.x - 1, y + fuelSlot.y - 1, 0, 0, 18, 18, 18, 18);

        // 火焰动画：燃料剩余时间
        int total = menu.getBurnTimeTotal();
        // The total > 0 check prevents a division by zero, and the remaining > 0 check hides the
        // flame when nothing is burning.
        if (total > 0 && menu.getBurnTimeRemaining() > 0) {
            float progress = (float) menu.getBurnTimeRemaining() / total;
            // l ranges from 1 to 14. For example, 100 of 200 ticks left gives ceil(6.5) + 1 = 8.
            int l = Mth.ceil(progress * 13f) + 1;
            // Only the bottom l rows of the sprite are drawn, moved down by 14 − l, so the flame
            // shrinks from the top as fuel runs out.
            g.blitSprite(LIT_PROGRESS_SPRITE, 14, 14, 0, 14 - l, x + FLAME_X, y + FLAME_Y + 14 - l, 14, l);
        }

        // ================================================================
        //  底部：分界线 + 玩家物品栏（9×4）
        // ================================================================
        g.blit(TEX_SPLIT, x + 5, y + 60, 0, 0, W - 10, 14, 1, 14);
        // The 9×4 slot image is drawn 1 px up and left of the first slot at (7, 68) so it lines up
        // with the slot frames.
        g.blit(TEX_PSLOT, x + 7 - 1, y + 68 - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 能量条渲染（纯色渐变：红→黄） */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A max of 0 or less shows an empty bar. For example, 250 of 1000 FE fills 12 of the 50
        // rows.
        float fill = (menu.getMaxEnergy() > 0) ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);

        // 背景槽
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        // 填充条（从底部到顶部渐变：红→黄）
        if (fillHeight > 0) {
            // The colour depends on the row's absolute height: the top comes out as (255, 210, 30)
            // and the bottom as about (240, 80, 50), so a partial fill shows only the redder lower
            // part.
            for (int row = 0; row < fillHeight; row++) {
                int py = barY + ENERGY_H - fillHeight + row;
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (240 + 15 * (1f - t));
                int gr = (int) (80 + 130 * (1f - t));
                int bl = (int) (30 + 20 * t);
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // 刻度
        for (int div = 1; div < 10; div++) {
            // With a height of 50 the nine ticks are spaced 5 px apart.
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // The energy tooltip is drawn after the item tooltip, so it appears above anything else
        // under the cursor.
        this.renderTooltip(g, mx, my);

        // 能量条悬停
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            // %,d groups thousands using the default locale, for example 12,500 / 50,000 FE.
            g.renderTooltip(this.font,
                    Component.literal(String.format("%,d / %,d FE",
                            menu.getEnergy(), menu.getMaxEnergy())),
                    mx, my);
        }
    }
}
