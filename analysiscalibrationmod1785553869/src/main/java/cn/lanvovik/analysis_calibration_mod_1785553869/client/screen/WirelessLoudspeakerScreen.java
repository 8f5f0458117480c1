/*
 * Client-side picker that lists terminal bindings passed in from a server payload, with a search
 * box, a five-row scrolling list, an Open button and a delete mark on each row. The constructor
 * copies the entries into allEntries and filtered. Typing in the search box rebuilds filtered
 * through updateFilter. Clicking a row selects it, or removes it and sends a delete payload to the
 * server. Open sends the selected entry to the server and closes the screen. selectedIndex and
 * scrollOffset are both positions in filtered and are shared by rendering, hit-testing and the
 * click handlers.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLoudspeakerOpenPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLoudspeakerDeletePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLoudspeakerOpenPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class WirelessLoudspeakerScreen extends Screen {

    /**
     * Namespace for the panel textures: tex("slot_default") resolves to
     * autoforge_bricks:textures/gui/slot_default.png.
     */
    private static final String NS = "autoforge_bricks";

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT = tex("slot_default");
    private static final ResourceLocation TEX_FILL = tex("fill_white");
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    /**
     * The panel is a 176 by 176 square, centred on the window in init.
     */
    private static final int PANEL_W = 176;
    private static final int PANEL_H = 176;

    private static final int SEARCH_Y = 18;
    private static final int SEARCH_W = 120;
    private static final int SEARCH_H = 12;

    /**
     * The list area starts 12 px in and 36 px down from the panel corner and is 152 px wide; five
     * rows of 20 px make it 100 px tall.
     */
    private static final int LIST_X = 12;
    private static final int LIST_TOP = 36;
    private static final int LIST_W = 152;
    private static final int ROW_H = 20;
    private static final int VISIBLE_ROWS = 5;

    /**
     * The Open button is 56 by 14 and sits 10 px in from the panel's bottom-right corner. The last
     * 18 px of each row are the delete mark's click area.
     */
    private static final int OPEN_W = 56;
    private static final int OPEN_H = 14;
    private static final int DELETE_W = 18;

    /**
     * allEntries is this screen's own copy of every binding, and filtered is the subset currently
     * shown. selectedIndex points into filtered, and -1 means no selection.
     */
    private final List<ClientboundLoudspeakerOpenPayload.TerminalBinding> allEntries;
    private final List<ClientboundLoudspeakerOpenPayload.TerminalBinding> filtered = new ArrayList<>();
    private int scrollOffset = 0;
    private int selectedIndex = -1;
    private int panelX, panelY;
    private EditBox searchField;
    private Button openButton;

    public WirelessLoudspeakerScreen(List<ClientboundLoudspeakerOpenPayload.TerminalBinding> entries) {
        super(Component.translatable("screen.analysis_calibration_mod_1785553869.wireless_loudspeaker"));
        this.allEntries = new ArrayList<>(entries);
        this.filtered.addAll(this.allEntries);
    }

    @Override
    protected void init() {
        // Integer centring: with a window width of 427, panelX = (427 - 176) / 2 = 125.
        panelX = (width - PANEL_W) / 2;
        panelY = (height - PANEL_H) / 2;

        searchField = new EditBox(font, panelX + 28, panelY + SEARCH_Y, SEARCH_W, SEARCH_H,
                Component.translatable("screen.analysis_calibration_mod_1785553869.wireless_loudspeaker_search"));
        searchField.setMaxLength(64);
        // Runs on every edit, so the list narrows as the user types.
        searchField.setResponder(filter -> updateFilter());
        addRenderableWidget(searchField);
        setInitialFocus(searchField);

        openButton = Button.builder(
                Component.translatable("gui.analysis_calibration_mod_1785553869.wireless_loudspeaker_open"),
                btn -> openSelected()
        ).bounds(panelX + PANEL_W - OPEN_W - 10, panelY + PANEL_H - OPEN_H - 10, OPEN_W, OPEN_H).build();
        // Disabled at first because nothing is selected until a row is clicked.
        openButton.active = false;
        addRenderableWidget(openButton);
    }

    private void updateFilter() {
        // The query is trimmed and lower-cased. It matches as a substring of either the item's
        // hover name or the binding name, and both are lower-cased too. For example, "spk" matches
        // a binding named "MySpk".
        String query = searchField.getValue().trim().toLowerCase();
        // Keeps the selected entry itself, because its position changes once filtered is rebuilt.
        var selected = selectedIndex >= 0 && selectedIndex < filtered.size() ? filtered.get(selectedIndex) : null;
        filtered.clear();
        if (query.isEmpty()) {
            filtered.addAll(allEntries);
        } else {
            for (var entry : allEntries) {
                String origName = originalName(entry).toLowerCase();
                String boundName = entry.binding().name().toLowerCase();
                if (origName.contains(query) || boundName.contains(query)) {
                    filtered.add(entry);
                }
            }
        }
        // Indices refer to the filtered list, so scrolling restarts at the top after each change.
        // The selection follows its entry and is dropped when the entry is filtered out.
        scrollOffset = 0;
        selectedIndex = selected == null ? -1 : filtered.indexOf(selected);
        updateOpenButtonState();
    }

    private void updateOpenButtonState() {
        // openButton is null until init builds it, so the guard lets this run before then.
        if (openButton != null) openButton.active = selectedIndex >= 0;
    }

    private void openSelected() {
        // Rejects a missing or stale selection so filtered.get cannot go out of range.
        if (selectedIndex < 0 || selectedIndex >= filtered.size()) return;
        var entry = filtered.get(selectedIndex);
        // The server is told the terminal's dimension and position plus the binding name. The
        // screen then closes without waiting for a reply.
        PacketDistributor.sendToServer(
                new ServerboundLoudspeakerOpenPayload(entry.dimension(), entry.terminalPos(), entry.binding().name())
        );
        onClose();
    }

    private static String originalName(ClientboundLoudspeakerOpenPayload.TerminalBinding entry) {
        var icon = entry.binding().blockIcon();
        // An empty icon stack shows as "?", so rows, tooltips and search still have a name to use.
        return icon.isEmpty() ? "?" : icon.getHoverName().getString();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        int px = panelX, py = panelY, W = PANEL_W, H = PANEL_H;

        // Nine-slice frame: the 1x1 fill texture and the 1-pixel-wide edge strips are stretched
        // over the inner area and sides, while the 5x5 corners are drawn at full size. The
        // arguments after x and y are u, v, the drawn width and height, and the texture's width
        // and height.
        g.blit(TEX_FILL, px + 5, py + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, px, py, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, px + W - 5, py, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, px, py + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, px + W - 5, py + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, px + 5, py, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, px + 5, py + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, px, py + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, px + W - 5, py + 5, 0, 0, 5, H - 10, 5, 1);

        g.drawString(font, Component.translatable("screen.analysis_calibration_mod_1785553869.wireless_loudspeaker"),
                px + 8, py + 6, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Draws the background and the added widgets before the list is painted on top.
        super.render(g, mx, my, pt);

        int px = panelX, py = panelY;
        int listLeft = px + LIST_X, listTop = py + LIST_TOP;
        int listBottom = listTop + VISIBLE_ROWS * ROW_H;

        // Clips drawing to the 100 px list area, so rows outside it are cut off.
        g.enableScissor(listLeft, listTop, listLeft + LIST_W, listBottom);
        for (int i = 0; i < filtered.size(); i++) {
            int rowY = listTop + (i - scrollOffset) * ROW_H;
            // Culls rows that are off-screen. With scrollOffset 2, row 0 lands at listTop - 40 and
            // is skipped. Row 1 lands at listTop - 20 and is drawn but fully clipped. Row 7 lands
            // at listBottom and is skipped.
            if (rowY < listTop - ROW_H || rowY >= listBottom) continue;

            var entry = filtered.get(i);
            if (i == selectedIndex) {
                g.fill(listLeft, rowY, listLeft + LIST_W, rowY + ROW_H, 0x55FFFFFF);
            }

            g.blit(TEX_SLOT, listLeft - 1, rowY - 1, 0, 0, 18, 18, 18, 18);
            g.renderItem(entry.binding().blockIcon(), listLeft, rowY);

            String text = originalName(entry) + " (" + entry.binding().name() + ")";
            // The text gets 152 - 26 - 18 = 108 px, which leaves room for the icon on the left and
            // the delete mark on the right.
            String display = truncateText(text, LIST_W - 26 - DELETE_W);
            g.drawString(font, display, listLeft + 22, rowY + 5, 0x404040, false);

            drawDeleteMark(g, listLeft + LIST_W - DELETE_W, rowY);
        }
        g.disableScissor();

        // When the filter or deletions leave no rows, a grey message appears in place of the list.
        if (filtered.isEmpty()) {
            g.drawString(font,
                    Component.translatable("gui.analysis_calibration_mod_1785553869.wireless_loudspeaker_empty"),
                    px + 8, py + LIST_TOP + 10, 0xAAAAAA);
        }

        // The tooltip's second line shows the binding's own dimension and block position, not the
        // terminal's.
        var hovered = hoveredEntry(mx, my);
        if (hovered != null) {
            var data = hovered.binding();
            g.renderComponentTooltip(font, List.of(Component.literal(originalName(hovered) + " (" + data.name() + ")"),
                    Component.literal(data.dimension() + " (" + data.pos().getX() + ", " + data.pos().getY() + ", " + data.pos().getZ() + ")")),
                    mx, my);
        }
    }

    private String truncateText(String text, int maxWidth) {
        // Cuts one character at a time until the text plus the ellipsis fits. If nothing fits, the
        // ellipsis is returned on its own.
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        while (!text.isEmpty() && font.width(text + ellipsis) > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }

    // Framed square with a diagonal cross drawn pixel by pixel
    private void drawDeleteMark(GuiGraphics g, int dx, int dy) {
        g.fill(dx, dy, dx + 18, dy + 18, 0xFF5A2020);
        g.fill(dx + 1, dy + 1, dx + 18 - 1, dy + 18 - 1, 0xFF8A3030);
        // Dark frame, then a lighter 16x16 interior. The loop then draws 1x2 px dots at offsets -3
        // to 3 around the centre (dx + 9, dy + 9), seven per diagonal.
        int c = dx + 9, c2 = dy + 9;
        for (int i = -3; i <= 3; i++) {
            g.fill(c + i, c2 + i - 1, c + i + 1, c2 + i + 1, 0xFFFFE0E0);
            g.fill(c - i, c2 + i - 1, c - i + 1, c2 + i + 1, 0xFFFFE0E0);
        }
    }

    /**
     * Maps the pointer to a position in filtered, or -1 outside the list or below the last entry.
     * For example, with mouseY = listTop + 45 and scrollOffset 3, the result is 3 + 45 / 20 = 5.
     * The delete column counts as part of the row.
     */
    private int rowAt(double mouseX, double mouseY) {
        int listLeft = panelX + LIST_X, listTop = panelY + LIST_TOP;
        if (mouseX < listLeft || mouseX >= listLeft + LIST_W) return -1;
        if (mouseY < listTop || mouseY >= listTop + VISIBLE_ROWS * ROW_H) return -1;
        int row = scrollOffset + (int) ((mouseY - listTop) / ROW_H);
        return row < filtered.size() ? row : -1;
    }

    private ClientboundLoudspeakerOpenPayload.TerminalBinding hoveredEntry(double mouseX, double mouseY) {
        int row = rowAt(mouseX, mouseY);
        return row >= 0 ? filtered.get(row) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects or deletes rows; other buttons go straight to the default
        // handling.
        if (button == 0) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                int listLeft = panelX + LIST_X;
                int deleteX = listLeft + LIST_W - DELETE_W;
                // The delete column is tested first, so clicking the mark removes the row without
                // selecting it.
                if (mouseX >= deleteX && mouseX < deleteX + DELETE_W) {
                    deleteEntry(row);
                    return true;
                }
                selectedIndex = row;
                updateOpenButtonState();
                return true;
            }
            // Clicks outside the list fall through to the widgets, such as the search box and the
            // Open button.
            if (super.mouseClicked(mouseX, mouseY, button)) return true;
            return false;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void deleteEntry(int filteredIndex) {
        var entry = filtered.get(filteredIndex);
        // The delete request is sent first, and the row is then dropped locally without waiting
        // for the server.
        PacketDistributor.sendToServer(
                new ServerboundLoudspeakerDeletePayload(entry.dimension(), entry.terminalPos(), entry.binding().name())
        );
        // allEntries loses the matching entry and filtered loses it by position. A selection on
        // the deleted row is cleared; one below it moves up with its entry.
        allEntries.remove(entry);
        filtered.remove(filteredIndex);
        if (filteredIndex == selectedIndex) selectedIndex = -1;
        else if (filteredIndex < selectedIndex) selectedIndex--;
        updateOpenButtonState();
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        int listLeft = panelX + LIST_X, listTop = panelY + LIST_TOP;
        if (mx >= listLeft && mx < listLeft + LIST_W
                && my >= listTop && my < listTop + VISIBLE_ROWS * ROW_H) {
            // The offset is clamped to [0, size - 5]; with 8 entries the offset can reach 3. A
            // positive dy moves the list up. The cast truncates fractional deltas, so 0.5 moves
            // nothing.
            int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) dy));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }
}
