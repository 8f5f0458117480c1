/*
 * Draws the remote container window from separately stretched textures: a white fill with a
 * five-pixel border, one frame per container slot at that slot's own menu position, a divider,
 * then the player slot plate. The window height and the inventory label both follow the menu's
 * getPlayerInventoryY, so a container with more rows gives a taller window. The render override
 * draws the hovered-slot tooltip last.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 远程容器界面：按菜单的槽位数画出 9 列的容器网格，下方为玩家背包。
 * 标题是被绑定容器自己的名字。
 */
public class RemoteContainerScreen extends AbstractContainerScreen<RemoteContainerMenu> {

    private static final String NS = "autoforge_bricks";

    /**
     * Builds paths such as tex("split_bar"), which becomes NS:textures/gui/split_bar.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT   = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT  = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL   = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT  = tex("split_bar");
    private static final ResourceLocation TEX_TL     = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR     = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL     = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR     = tex("border_corner_br");
    private static final ResourceLocation TEX_ET     = tex("border_edge_top");
    private static final ResourceLocation TEX_EB     = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL     = tex("border_edge_left");
    private static final ResourceLocation TEX_ER     = tex("border_edge_right");

    public RemoteContainerScreen(RemoteContainerMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Nine 18-px columns take 162 px, and a 7-px margin on each side makes 176.
        this.imageWidth = 176;
        // The hotbar ends 74 px below the top of the player inventory; 8 more leave room for the
        // bottom border. Three container rows put the inventory at 86, so the height is 168.
        this.imageHeight = menu.getPlayerInventoryY() + 82;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // The label sits 12 px above the main rows, inside the 14-px gap; with three container
        // rows that is 86 - 12 = 74.
        this.inventoryLabelY = menu.getPlayerInventoryY() - 12;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // 窗口背景（自定义九宫格）
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, w - 10, h - 10, 1, 1);
        // The corners are drawn 5x5 at full texture size; the edges below stretch a texture that
        // is one pixel thick over the span between the corners.
        g.blit(TEX_TL, x,         y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + w - 5, y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,         y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + w - 5, y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5,     y,         0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5,     y + h - 5, 0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EL, x,         y + 5,     0, 0, 5, h - 10, 5, 1);
        g.blit(TEX_ER, x + w - 5, y + 5,     0, 0, 5, h - 10, 5, 1);

        // 容器槽位
        for (int i = 0; i < menu.getContainerSlots(); i++) {
            // Menu slots 0..n-1 are the container. The 18x18 frame sits one pixel up and left of
            // the 16x16 item area.
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
        }

        // 分隔线 + 玩家背包
        int invY = menu.getPlayerInventoryY();
        // The divider is 14 px tall and starts 4 px above the main rows.
        g.blit(TEX_SPLIT, x + 5, y + invY - 4, 0, 0, w - 10, 14, 1, 14);
        // The plate is 162 = 9 x 18 wide and 76 = 3 x 18 + 4 + 18 tall, so it covers the hotbar
        // too, which sits 58 px lower.
        g.blit(TEX_PSLOT, x + 7, y + invY - 1, 0, 0, 162, 76, 162, 76);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The base render draws the background, slots and labels first.
        super.render(g, mouseX, mouseY, partial);
        // tooltip 置于其它渲染之上
        this.renderTooltip(g, mouseX, mouseY);
    }
}
