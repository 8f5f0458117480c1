/*
 * Draws the sample block's container screen: a textured 5-pixel frame around a tall 176×257 panel,
 * an 8-row by 9-column grid of slot frames, a split bar and the player inventory slot texture. The
 * slot frame positions are computed from fixed offsets rather than read from the menu's slots, so
 * they line up only while the menu places its slots on the same grid. render adds hovered-item
 * tooltips after the vanilla drawing.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * 采样方块 GUI 界面。
 * <p>
 * 使用预设纹理 PNG 资源进行渲染。
 * 所有纹理位于 {@code assets/autoforge_bricks/textures/gui/}。
 */
public class SampleBlockScreen extends AbstractContainerScreen<SampleBlockMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Maps a short name to textures/gui/<name>.png under the NS namespace.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS,
                "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_FILL   = tex("fill_white");
    private static final ResourceLocation TEX_TL     = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR     = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL     = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR     = tex("border_corner_br");
    private static final ResourceLocation TEX_ET     = tex("border_edge_top");
    private static final ResourceLocation TEX_EB     = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL     = tex("border_edge_left");
    private static final ResourceLocation TEX_ER     = tex("border_edge_right");
    private static final ResourceLocation TEX_SLOT   = tex("slot_default");
    private static final ResourceLocation TEX_SPLIT  = tex("split_bar");
    private static final ResourceLocation TEX_PSLOT  = tex("player_slots_9x4");

    public SampleBlockScreen(SampleBlockMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        // The height of 257 fits the 8-row grid (frames from y 17 to 161) and the player area from
        // y 175; the inventory label at 166 falls between them.
        this.imageHeight = 257;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 166;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // The interior fill is inset by the 5-pixel border, 166×247 here, and the frame pieces
        // drawn next cover its edges.
        int W = imageWidth, H = imageHeight;

        // 面板填充色
        g.blit(TEX_FILL, x + 5, y + 5, 0f, 0f, W - 10, H - 10, 1, 1);

        // 边框（5px）
        g.blit(TEX_TL, x, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0f, 0f, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0f, 0f, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0f, 0f, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0f, 0f, 5, H - 10, 5, 1);

        // ── 容器槽位网格（8×9）──
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 9; col++) {
                // Column 8 gives x+152 and row 7 gives y+144; each frame is drawn 1 pixel up and
                // left, so the 72 frames span x+7 to x+169 and y+17 to y+161.
                int sx = x + 8 + col * 18;
                int sy = y + 18 + row * 18;
                g.blit(TEX_SLOT, sx - 1, sy - 1, 0f, 0f, 18, 18, 18, 18);
            }
        }

        // 分隔条
        g.blit(TEX_SPLIT, x + 5, y + 176 - 4, 0f, 0f, W - 10, 14, 1, 14);

        // 玩家物品栏槽位
        g.blit(TEX_PSLOT, x + 7 - 1, y + 176 - 1, 0f, 0f, 162, 76, 162, 76);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super draws the background, slots and labels first, so the item tooltip drawn next
        // appears on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

}
