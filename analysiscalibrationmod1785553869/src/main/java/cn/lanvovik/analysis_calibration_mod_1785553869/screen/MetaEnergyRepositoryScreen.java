/*
 * Shows one 10 × 6 page of the repository menu, a row with page buttons, a page label and a search
 * box, and the player inventory. setIndex stores the server's list of non-empty slots. Each edit
 * of the box runs onSearchChanged, which may turn the page, and renderBg highlights the matching
 * slots on the shown page. setPage only changes the local page number and sends it to the server;
 * the slot contents arrive later through menu sync, so the local page and the server's window have
 * to move together. While the box is focused, the key and character handlers send input to it.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MetaEnergyRepositoryBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMetaEnergyRepositoryIndexPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMetaEnergyRepositoryPagePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 元能源仓库界面：一页 10 × 6 格、翻页按钮与页码、物品搜索框，下方为玩家背包。
 *
 * <p>打开时服务端发来全部非空格的索引（页、格、物品 ID）。搜索框按物品 ID 查找，
 * 跳到第一个含匹配物品的页并高亮本页的匹配格。翻页只向服务端发送页码，格子内容随菜单同步。
 */
public class MetaEnergyRepositoryScreen extends AbstractContainerScreen<MetaEnergyRepositoryMenu> {

    /**
     * Textures load from this namespace, while translation keys use the mod id.
     */
    private static final String NS = "autoforge_bricks";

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

    /** Panel-relative positions of the page row under the grid. */
    private static final int ROW_Y = 129;
    /**
     * The next button spans x 178–190 and ends at the grid's right edge. The label starts after
     * the previous button, which ends at 22.
     */
    private static final int PREV_X = 10, NEXT_X = 178, BTN_W = 12, BTN_H = 12;
    private static final int PAGE_LABEL_X = 26;
    /**
     * The box spans x 70–170 and stops 8 pixels short of the next button.
     */
    private static final int SEARCH_X = 70, SEARCH_W = 100;

    private EditBox searchBox;
    /** The page shown, 0–99; the server menu starts on page 0 as well. */
    private int page = 0;
    /**
     * Stays empty until setIndex runs, so until then a search finds nothing and no slot is
     * highlighted.
     */
    private List<ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry> index = new ArrayList<>();
    /**
     * Holds the trimmed, lower-cased query. An empty value matches nothing.
     */
    private String search = "";

    public MetaEnergyRepositoryScreen(MetaEnergyRepositoryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The grid spans x 10–190 and y 18–126. The player slots start at y 156 and the hotbar
        // ends at 230, so 236 leaves room for the bottom border.
        this.imageWidth = 200;
        this.imageHeight = 236;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = MetaEnergyRepositoryMenu.PLAYER_INV_X;
        this.inventoryLabelY = 144;
    }

    @Override
    protected void init() {
        super.init();
        // Built in screen coordinates, so each init builds a new box at the current
        // leftPos/topPos, as tall as the page buttons.
        this.searchBox = new EditBox(this.font, leftPos + SEARCH_X, topPos + ROW_Y, SEARCH_W, BTN_H,
                Component.translatable("gui.analysis_calibration_mod_1785553869.meta_energy_repository_search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setResponder(this::onSearchChanged);
        // addWidget registers the box only for input and focus, not for drawing, so renderBg draws
        // it itself.
        this.addWidget(this.searchBox);
    }

    /** Index of every non-empty slot, sent by the server when the menu opens. */
    public void setIndex(List<ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry> entries) {
        // Copies the entries so that later changes to the caller's list do not reach the screen.
        this.index = new ArrayList<>(entries);
    }

    private void onSearchChanged(String text) {
        // Locale.ROOT keeps the lower-casing the same whatever the player's language.
        search = text.trim().toLowerCase(Locale.ROOT);
        // Clearing the box keeps the current page; the highlights go away because matches now
        // fails.
        if (search.isEmpty()) return;
        // Jumps to the first page (in index order) that holds a matching item, unless the page
        // shown already holds one.
        int firstPage = -1;
        for (ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry e : index) {
            if (!matches(e)) continue;
            // Example: matches on pages 3 and 0 while page 0 is shown: the loop returns and the
            // page stays. With page 5 shown, it moves to page 3, the first match in index order.
            if (e.page() == page) return;
            if (firstPage < 0) firstPage = e.page();
        }
        if (firstPage >= 0) setPage(firstPage);
    }

    private boolean matches(ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry e) {
        // A plain substring test, so "iron" matches both "minecraft:iron_ingot" and
        // "minecraft:raw_iron".
        return !search.isEmpty() && e.itemId().contains(search);
    }

    private void setPage(int next) {
        // Rejects -1 and PAGES, so the buttons do nothing on the first and last page. Choosing the
        // same page sends no packet.
        if (next < 0 || next >= MetaEnergyRepositoryBlockEntity.PAGES || next == page) return;
        // Set before sending, so the label and highlights move at once, ahead of the slot
        // contents.
        page = next;
        PacketDistributor.sendToServer(new ServerboundMetaEnergyRepositoryPagePayload(next));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;

        // 窗口背景（自定义九宫格）
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, w - 10, h - 10, 1, 1);
        g.blit(TEX_TL, x,         y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + w - 5, y,         0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,         y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + w - 5, y + h - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5,     y,         0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5,     y + h - 5, 0, 0, w - 10, 5, 1, 5);
        g.blit(TEX_EL, x,         y + 5,     0, 0, 5, h - 10, 5, 1);
        g.blit(TEX_ER, x + w - 5, y + 5,     0, 0, 5, h - 10, 5, 1);

        // 当前页 60 格
        for (int i = 0; i < MetaEnergyRepositoryMenu.PAGE_SLOTS; i++) {
            // The 18x18 frame sits one pixel up and left of the 16x16 item area.
            Slot slot = menu.slots.get(i);
            g.blit(TEX_SLOT, x + slot.x - 1, y + slot.y - 1, 0, 0, 18, 18, 18, 18);
        }
        // 搜索命中的格子
        for (ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry e : index) {
            // A slot outside 0–59 would index the player's slots in menu.slots, so such entries
            // are skipped.
            if (e.page() != page || !matches(e) || e.slot() < 0 || e.slot() >= MetaEnergyRepositoryMenu.PAGE_SLOTS) continue;
            Slot slot = menu.slots.get(e.slot());
            // A half-transparent 16 × 16 fill over the item area. It is drawn in the background
            // pass, so the items render on top of it.
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0x8040C0FF);
        }

        // 翻页行：◀ 页码 搜索框 ▶
        renderButton(g, x + PREV_X, y + ROW_Y, "<", page > 0);
        renderButton(g, x + NEXT_X, y + ROW_Y, ">", page < MetaEnergyRepositoryBlockEntity.PAGES - 1);
        // Page numbers are shown from 1, so the last page reads as PAGES / PAGES.
        g.drawString(font, (page + 1) + " / " + MetaEnergyRepositoryBlockEntity.PAGES,
                x + PAGE_LABEL_X, y + ROW_Y + 2, 0x404040, false);
        if (searchBox != null) {
            searchBox.render(g, mouseX, mouseY, partialTick);
        }

        // 分隔线 + 玩家背包
        g.blit(TEX_SPLIT, x + 5, y + 152, 0, 0, w - 10, 14, 1, 14);
        g.blit(TEX_PSLOT, x + MetaEnergyRepositoryMenu.PLAYER_INV_X - 1, y + MetaEnergyRepositoryMenu.PLAYER_INV_Y - 1,
                0, 0, 162, 76, 162, 76);
    }

    private void renderButton(GuiGraphics g, int bx, int by, String label, boolean active) {
        // Inactive buttons get a darker fill and a grey label but still take clicks, which setPage
        // then ignores.
        int base = active ? 0xFF3A3A3A : 0xFF2A2A2A;
        int border = active ? 0xFF555555 : 0xFF444444;
        g.fill(bx, by, bx + BTN_W, by + BTN_H, base);
        g.fill(bx, by, bx + BTN_W, by + 1, border);
        g.fill(bx, by + BTN_H - 1, bx + BTN_W, by + BTN_H, border);
        g.fill(bx, by, bx + 1, by + BTN_H, border);
        g.fill(bx + BTN_W - 1, by, bx + BTN_W, by + BTN_H, border);
        // Centres the label in the 12-pixel button; the division rounds down, so an odd gap puts
        // the extra pixel on the right.
        g.drawString(font, label, bx + (BTN_W - font.width(label)) / 2, by + 2, active ? 0xFFFFFF : 0x808080);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The box gets the click first and takes focus. A click anywhere else clears focus, so
        // keys go back to the screen.
        if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
            searchBox.setFocused(true);
            return true;
        }
        if (searchBox != null) searchBox.setFocused(false);
        // isHovering takes panel-relative positions, the same offsets renderBg adds to
        // leftPos/topPos.
        if (button == 0) {
            // The buttons only ask the server to turn the page; the slots refill with its sync.
            if (isHovering(PREV_X, ROW_Y, BTN_W, BTN_H, mouseX, mouseY)) {
                setPage(page - 1);
                return true;
            }
            if (isHovering(NEXT_X, ROW_Y, BTN_W, BTN_H, mouseX, mouseY)) {
                setPage(page + 1);
                return true;
            }
        }
        // All other clicks reach the slots.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean charTyped(char c, int mod) {
        // While the box is focused every typed character goes to it.
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(c, mod);
        }
        return super.charTyped(c, mod);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mod) {
        // While focused, every key except Escape goes to the box, so typing "e" does not close
        // the screen.
        if (searchBox != null && searchBox.isFocused()
                && key != com.mojang.blaze3d.platform.InputConstants.KEY_ESCAPE) {
            // Escape skips the box and reaches super, which closes the screen even while the box
            // has focus.
            return searchBox.keyPressed(key, scanCode, mod);
        }
        return super.keyPressed(key, scanCode, mod);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // super.render draws the background, the box and the slots; the tooltip is drawn after it
        // so that it stays on top.
        super.render(g, mouseX, mouseY, partial);
        // tooltip 置于其它渲染之上
        this.renderTooltip(g, mouseX, mouseY);
    }
}
