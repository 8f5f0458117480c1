/*
 * Client-side screen for a machine menu. It draws a bordered panel with an energy gauge and a
 * scrollable 3×4 grid of the items, fluids and gases the menu reports as stored. A second 3×4 grid
 * shows the outputs of the entry the menu reports as selected, next to a search box, a craft
 * button and up/down buttons. Input becomes serverbound payloads: search text sends the index of
 * the first matching entry, the craft button sends the shift state, and the arrows or a wheel over
 * the outputs send a ±1 switch. The only local state is the display scroll offset and the search
 * box; the selection is always read back from the menu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadCraftPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadSearchPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundMyriadSwitchPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Myriad Simulator GUI.
 */
public class MyriadSimulatorMachineScreen extends AbstractContainerScreen<MyriadSimulatorMachineMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds a location in the NS namespace under textures/gui, e.g. "fill_white" gives
     * autoforge_bricks:textures/gui/fill_white.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    // ─── Textures ───
    private static final ResourceLocation TEX_FILL  = tex("fill_white");
    /**
     * Corners are drawn at their full 5×5 size, while the edge textures are one pixel long along
     * the edge and renderBg stretches them to the panel length.
     */
    private static final ResourceLocation TEX_TL    = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR    = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL    = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR    = tex("border_corner_br");
    private static final ResourceLocation TEX_ET    = tex("border_edge_top");
    private static final ResourceLocation TEX_EB    = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL    = tex("border_edge_left");
    private static final ResourceLocation TEX_ER    = tex("border_edge_right");
    /**
     * The slot frame is 18×18 and is drawn one pixel up and left of each 16×16 item position so it
     * surrounds the item.
     */
    private static final ResourceLocation TEX_SLOT  = tex("slot_default");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");

    // ─── State ───
    private int displayScroll = 0;
    /**
     * Null until init runs, which is why every input handler checks it before use.
     */
    private net.minecraft.client.gui.components.EditBox searchBox;

    // ─── Layout (all coordinates are offsets from top-left corner of the GUI) ───
    private static final int OUTPUT_ROWS = 4;
    private static final int OUTPUT_COLS = 3;
    /**
     * Twelve cells; the stored-entry grid uses the same count as its number of visible cells.
     */
    private static final int OUTPUT_CAPACITY = OUTPUT_ROWS * OUTPUT_COLS;

    /**
     * The panel is 176×199; the inventory label at y 108 sits above the player slot image drawn
     * from y 118.
     */
    public MyriadSimulatorMachineScreen(MyriadSimulatorMachineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 176;
        this.imageHeight = 199;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 108;
    }

    @Override
    protected void init() {
        // super.init sets leftPos and topPos, which the search box position below depends on, so
        // this call must come first.
        super.init();
        // EditBox for search: position relative to leftPos/topPos.
        this.searchBox = new net.minecraft.client.gui.components.EditBox(
                this.font, leftPos + 92, topPos + 2, 54, 12,
                net.minecraft.network.chat.Component.translatable("gui.analysis_calibration_mod_1785553869.myriad_search"));
        this.searchBox.setMaxLength(32);
        // Runs on every text change, so each keystroke can send a new search payload.
        this.searchBox.setResponder(this::onSearchChanged);
        // Registering it as a widget only routes input to it; charTyped and keyPressed below send
        // keys to it while it is focused.
        this.addWidget(this.searchBox);
    }

    /**
     * Entries share one index space with craftables first, then ops. With 3 craftables and 2 ops,
     * a query matching only op 0 sends index 3. An empty query or no match sends nothing, so
     * clearing the box keeps the current selection.
     */
    private void onSearchChanged(String text) {
        String q = text == null ? "" : text.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.isEmpty()) return;
        int total = menu.getCraftables().size() + menu.getCraftableOps().size();
        for (int i = 0; i < total; i++) {
            if (entryName(i).toLowerCase(java.util.Locale.ROOT).contains(q)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundMyriadSearchPayload(i));
                return;
            }
        }
    }

    /**
     * Item indices give the item's name. Op indices give the name of the op's first item, else its
     * first fluid, else its first gas. An out-of-range index or an empty op gives "", which can
     * never contain the non-empty query.
     */
    private String entryName(int index) {
        if (index < menu.getCraftables().size()) {
            return menu.getCraftables().get(index).getHoverName().getString();
        }
        int fi = index - menu.getCraftables().size();
        if (fi >= 0 && fi < menu.getCraftableOps().size()) {
            cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.CraftableFluidOp op = menu.getCraftableOps().get(fi);
            if (!op.items().isEmpty()) return op.items().get(0).getHoverName().getString();
            // Fluids and gases are named by their translated text, as shown in their tooltips.
            if (!op.fluids().isEmpty()) return Component.translatable(op.fluids().get(0).getFluid().getFluidType().getDescriptionId()).getString();
            if (!op.gases().isEmpty()) return Component.translatable(op.gases().get(0).translationKey()).getString();
        }
        return "";
    }

    @Override
    public boolean charTyped(char c, int mod) {
        // Typed characters go only to the focused box, so they never reach slot or hotkey
        // handling.
        if (searchBox != null && searchBox.isFocused()) {
            return searchBox.charTyped(c, mod);
        }
        return super.charTyped(c, mod);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mod) {
        // While focused, every key press except Escape goes to the box, and its result is returned
        // without consulting the screen.
        if (searchBox != null && searchBox.isFocused()
                && key != com.mojang.blaze3d.platform.InputConstants.KEY_ESCAPE) {
            // Sending letters to the box keeps keys such as the inventory key from acting on the
            // container screen while the user types.
            return searchBox.keyPressed(key, scanCode, mod);
        }
        // Escape always reaches the screen, so it can close the screen even while the box is
        // focused.
        return super.keyPressed(key, scanCode, mod);
    }

    /** Combined display entries: items + fluids + gases. */
    @SuppressWarnings("unchecked")
    private java.util.List<Object> displayEntries() {
        // A fresh list is built on each call, in item, fluid, gas order. The display scroll offset
        // indexes into this combined order, so it shifts whenever the number of items changes.
        java.util.List<Object> entries = new java.util.ArrayList<>();
        entries.addAll(menu.getReadItems());
        entries.addAll(menu.getReadFluids());
        entries.addAll(menu.getReadGases());
        return entries;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Draws the panel under the slots. The search box is drawn here too, because it is not
        // registered as a renderable.
        int x = this.leftPos, y = this.topPos, W = this.imageWidth, H = this.imageHeight;

        // Fill
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 5px border: corners, then stretched edges
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        // For W=176 and H=199, the stretched edges below cover 166 pixels across and 189 pixels
        // down between the corners.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // ── 能量条 ──
        renderEnergyBar(g, x + 8, y + 18);

        // ─── 显像区（3 列 × 4 行 = 12 格）───
        renderDisplayFrame(g, x, y);

        // ─── 输出区（4 行 × 3 列）───
        renderOutputAndButtons(g, x, y);

        // ─── 搜索框绘制（通过 addWidget 注册，不会自动渲染）───
        if (searchBox != null) {
            searchBox.render(g, mx, my, partialTick);
        }

        // ─── 分隔条 ───
        int barY = y + 118 - 4;
        // The bar starts 4 pixels above the player slot image at y+118 and is 14 tall, so it
        // overlaps the top of that image.
        g.blit(TEX_SPLIT, x + 5, barY, 0, 0, W - 10, 14, 1, 14);

        // ─── 玩家槽位（整体图一次性画）───
        int psY = y + 118;
        // The 162×76 slot image is placed one pixel up and left of (x+7, y+118), so its frames
        // surround the slots.
        g.blit(TEX_PSLOT, x + 7 - 1, psY - 1, 0, 0, 162, 76, 162, 76);
    }

    // ── Energy bar with inner grid dividers ──
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // The 50-pixel height matches the 14×50 hover area of the energy tooltip in render.
        int h = 50;
        // The zero check avoids dividing by zero when no capacity is reported. For 25,000 of
        // 100,000, fill is 0.25 and fillHeight is 12, since 12.5 is truncated.
        float fill = (menu.getMaxEnergy() > 0) ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (h * fill);

        // Background
        g.fill(barX, barY, barX + 14, barY + h, 0xFF3D3D3D);
        // Outer border
        g.fill(barX - 1, barY - 1, barX + 14 + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + h - 1, barX + 14 + 1, barY + h + 1, 0xFF000000);
        // Fill (bottom-up, blue gradient by row position)
        if (fillHeight > 0) {
            int top = barY + h - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is measured from the top of the whole bar, not from the top of the fill, so a
                // partly filled bar shows only the lower part of one fixed gradient. The top row
                // (t=0) is r20 g210 b230; the bottom row (t=0.98) is r0 g82 b254.
                float t = (float) (py - barY) / h;
                int r = (int) ((1.0f - t) * 20);
                int gr = (int) (80 + (1.0f - t) * 130);
                int bl = (int) (230 + t * 25);
                g.fill(barX + 1, py, barX + 14 - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // Inner dividers: 10 segments, 9 lines
        for (int div = 1; div < 10; div++) {
            // The divider lines land at 5, 10, …, 45 pixels below barY.
            int py = barY + h * div / 10;
            // The alpha of 0x66 makes the dividers darken the fill rather than hide it.
            g.fill(barX, py, barX + 14, py + 1, 0x66000000);
        }
    }

    // ── Item storage display (12 slots: 3 cols × 4 rows grid) with scrolling ──
    private void renderDisplayFrame(GuiGraphics g, int x, int y) {
        java.util.List<Object> entries = displayEntries();
        int visible = OUTPUT_CAPACITY;
        // The scroll is clamped again every frame, so a shrinking list resets it. With 20 entries
        // maxScroll is 8; if the list drops to 10 entries, a scroll of 8 becomes 0. One step of
        // scroll moves by one cell, not one row.
        int maxScroll = Math.max(0, entries.size() - visible);
        if (displayScroll > maxScroll) displayScroll = maxScroll;
        for (int i = 0; i < visible; i++) {
            int index = displayScroll + i;
            int col = i % 3;
            int row = i / 3;
            int cellX = x + 28 + col * 18;
            int cellY = y + 18 + row * 18;
            // A frame is drawn for all twelve cells, even those past the end of the list.
            g.blit(TEX_SLOT, cellX - 1, cellY - 1, 0, 0, 18, 18, 18, 18);
            if (index < entries.size()) {
                Object entry = entries.get(index);
                if (entry instanceof ItemStack stack) {
                    g.renderItem(stack, cellX, cellY);
                    g.renderItemDecorations(this.font, stack, cellX, cellY);
                } else if (entry instanceof net.neoforged.neoforge.fluids.FluidStack fluid) {
                    renderFluidCell(g, cellX, cellY, fluid);
                } else if (entry instanceof cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry gas) {
                    renderGasCell(g, cellX, cellY, gas);
                }
            }
        }
    }

    /**
     * Looks up the fluid's still sprite in the block atlas and tints it. Any exception is
     * swallowed and a grey square is drawn in its place.
     */
    private void renderFluidCell(GuiGraphics g, int cellX, int cellY, net.neoforged.neoforge.fluids.FluidStack fluid) {
        try {
            var f = fluid.getFluid();
            var sprite = net.minecraft.client.Minecraft.getInstance().getTextureAtlas(
                    net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_BLOCKS)
                    .apply(net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(f)
                            .getStillTexture(fluid));
            int tint = net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions.of(f).getTintColor(fluid);
            float r, gr, b;
            // A tint of 0 is treated as untinted white. Otherwise the RGB bytes are scaled to 0–1
            // and the tint's alpha is ignored.
            if (tint == 0) { r = 1; gr = 1; b = 1; }
            else { r = (tint >> 16 & 0xFF) / 255.0f; gr = (tint >> 8 & 0xFF) / 255.0f; b = (tint & 0xFF) / 255.0f; }
            g.blit(cellX, cellY, 0, 18, 18, sprite, r, gr, b, 1.0f);
            // Integer division gives whole buckets: 2500 mB shows "~2B", and anything under 1000
            // mB shows "~0B".
            g.drawString(this.font, "~" + fluid.getAmount() / 1000 + "B", cellX + 1, cellY + 9, 0xFFFFFF);
        } catch (Exception ignored) {
            // Fallback colored square
            g.fill(cellX, cellY, cellX + 18, cellY + 18, 0xFF404040);
        }
    }

    private void renderGasCell(GuiGraphics g, int cellX, int cellY, cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry gas) {
        int tint = gas.tint();
        // The gas colour is forced fully opaque whatever alpha the tint carries.
        int argb = 0xFF000000 | (tint & 0xFFFFFF);
        g.fill(cellX + 1, cellY + 1, cellX + 17, cellY + 17, argb);
        // These four one-pixel black lines outline the 16×16 colour square.
        g.fill(cellX + 1, cellY + 1, cellX + 17, cellY + 2, 0xFF000000);
        g.fill(cellX + 1, cellY + 16, cellX + 17, cellY + 17, 0xFF000000);
        g.fill(cellX + 1, cellY + 1, cellX + 2, cellY + 17, 0xFF000000);
        g.fill(cellX + 16, cellY + 1, cellX + 17, cellY + 17, 0xFF000000);
        // Amounts are shown in whole buckets with the same truncation as fluids; the tooltip shows
        // the exact mB value.
        g.drawString(this.font, "~" + gas.amount() / 1000 + "B", cellX + 2, cellY + 10, 0xFFFFFF);
    }

    /**
     * Output entries for the currently selected entry.
     * Item selection → just the item. Fluid op selection → the op's items, fluids and gases.
     */
    private java.util.List<Object> selectedOutputs() {
        java.util.List<Object> list = new java.util.ArrayList<>();
        int idx = menu.getSyncSelectedIndex();
        if (menu.isItemEntry(idx)) {
            list.add(menu.getCraftables().get(idx));
        } else {
            int fi = menu.fluidOpIndex(idx);
            if (fi >= 0 && fi < menu.getCraftableOps().size()) {
                cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.CraftableFluidOp op = menu.getCraftableOps().get(fi);
                list.addAll(op.items());
                list.addAll(op.fluids());
                list.addAll(op.gases());
            }
        }
        return list;
    }

    /**
     * Drawing and hit-testing both read this value, so the button drawn and the area clicked stay
     * aligned.
     */
    private int craftButtonY() { return 94; }

    private void renderOutputAndButtons(GuiGraphics g, int x, int y) {
        // 合成 button (below output area)
        int craftY = craftButtonY();
        // This 22×12 area at (x+92, y+94) must match the isIn test in mouseClicked.
        g.fill(x + 92, y + craftY, x + 92 + 22, y + craftY + 12, 0xFF2E8B57);
        g.drawString(this.font, "合成", x + 92 + 3, y + craftY + 2, 0xFFFFFF);

        // Up/Down arrow buttons (right of search bar, at x=148)
        int sx = x + 148, sy = y + 2;
        // Up button: ▲
        g.fill(sx, sy, sx + 10, sy + 8, 0xFF555555);
        // The ▲ button at x+148 sends +1 and the ▼ button at x+160 sends −1, as hit-tested in
        // mouseClicked.
        g.drawString(this.font, "\u25B2", sx + 1, sy, 0xFFFFFF);
        // Down button: ▼
        g.fill(sx + 12, sy, sx + 22, sy + 8, 0xFF555555);
        g.drawString(this.font, "\u25BC", sx + 13, sy, 0xFFFFFF);

        // Output grid (3x4) — available items per selection
        java.util.List<Object> outputs = selectedOutputs();
        int baseX = x + 92, oy = y + 18;
        // Outputs past the twelfth are never shown, and unlike the stored-entry grid, cells past
        // the end of the list get no frame.
        int shown = Math.min(outputs.size(), OUTPUT_CAPACITY);
        for (int i = 0; i < shown; i++) {
            int col = i % 3;
            int row = i / 3;
            int ox = baseX + col * 18, cellY = oy + row * 18;
            g.blit(TEX_SLOT, ox - 1, cellY - 1, 0, 0, 18, 18, 18, 18);
            Object out = outputs.get(i);
            if (out instanceof ItemStack stack) {
                g.renderItem(stack, ox, cellY);
                g.renderItemDecorations(this.font, stack, ox, cellY);
            } else if (out instanceof net.neoforged.neoforge.fluids.FluidStack fluid) {
                renderFluidCell(g, ox, cellY, fluid);
            } else if (out instanceof cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry gas) {
                renderGasCell(g, ox, cellY, gas);
            }
        }
    }

    // ── Click handling ──
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Forward to search box first so it gets focus
        if (searchBox != null && searchBox.mouseClicked(mx, my, button)) {
            // A click inside the box focuses it and ends handling, so nothing beneath it also gets
            // the click.
            searchBox.setFocused(true);
            return true;
        }
        if (searchBox != null) searchBox.setFocused(false);
        // Any other click unfocuses the box first. super handles the click before the custom
        // buttons are tested, and its result is dropped when a button is hit.
        boolean handled = super.mouseClicked(mx, my, button);
        if (button == 0) {
            int x = this.leftPos, y = this.topPos;
            int craftY = craftButtonY();
            // isIn includes both edges, so the button answers over a 23×13 pixel area.
            if (isIn(mx, my, x + 92, y + craftY, 22, 12)) {
                // Only the shift state at the moment of the click is sent; the server decides what
                // it means.
                boolean shift = net.minecraft.client.gui.screens.Screen.hasShiftDown();
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundMyriadCraftPayload(shift));
                return true;
            }
            // Up/Down switch buttons
            if (isIn(mx, my, x + 148, y + 2, 10, 8)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundMyriadSwitchPayload(1));
                return true;
            }
            if (isIn(mx, my, x + 148 + 12, y + 2, 10, 8)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new ServerboundMyriadSwitchPayload(-1));
                return true;
            }
        }
        return handled;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double deltaX, double deltaY) {
        // Scroll display frame (4 rows × 3 cols at x+28, y+18, size 54×72)
        int fx = this.leftPos + 28, fy = this.topPos + 18;
        int fw = 54, fh = 72;
        if (mx >= fx && mx <= fx + fw && my >= fy && my <= fy + fh) {
            int visible = OUTPUT_CAPACITY;
            int maxScroll = Math.max(0, displayEntries().size() - visible);
            // Wheel up (deltaY>0) moves the view back one cell and wheel down moves it forward,
            // clamped to 0…maxScroll. The 54×72 area is 3 columns and 4 rows of 18 pixels.
            displayScroll = Math.max(0, Math.min(maxScroll, displayScroll + (deltaY > 0 ? -1 : 1)));
            return true;
        }
        // Scroll output grid (4 rows × 3 cols at x+92, y+18, size 54×72)
        int ox = this.leftPos + 92, oy = this.topPos + 18;
        int gridW = 54, gridH = 72;
        if (mx >= ox && mx <= ox + gridW && my >= oy && my <= oy + gridH) {
            // Over the output grid, scrolling changes no local state; it only sends a switch (+1
            // for up), and the grid changes once the menu's selection syncs back.
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new ServerboundMyriadSwitchPayload(deltaY > 0 ? 1 : -1));
            return true;
        }
        return super.mouseScrolled(mx, my, deltaX, deltaY);
    }

    private boolean isIn(double mx, double my, int bx, int by, int w, int h) {
        // Both bounds are inclusive, so a w×h box accepts (w+1)×(h+1) pixels.
        return mx >= bx && mx <= bx + w && my >= by && my <= by + h;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Tooltips for real slots come first; the custom tooltips below are drawn after, so they
        // appear above the rendered panel.
        this.renderTooltip(g, mx, my);
        int x = this.leftPos, y = this.topPos;

        if (isHovering(8, 18, 14, 50, mx, my)) {
            // %,d inserts grouping separators for the default locale, e.g. "25,000 / 100,000 FE".
            g.renderTooltip(this.font, Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }

        // Output grid tooltip (3x4)
        java.util.List<Object> outputs = selectedOutputs();
        for (int i = 0; i < Math.min(outputs.size(), OUTPUT_CAPACITY); i++) {
            int col = i % 3, row = i / 3;
            int fw = 18, fx = 92 + col * 18, fy = 18 + row * 18;
            // isHovering takes offsets relative to the panel, which is why the cell positions here
            // leave out leftPos and topPos.
            if (isHovering(fx, fy, fw, fw, mx, my)) {
                Object out = outputs.get(i);
                if (out instanceof ItemStack stack) {
                    g.renderTooltip(this.font, stack, mx, my);
                } else if (out instanceof net.neoforged.neoforge.fluids.FluidStack fluid) {
                    // The tooltip shows the exact amount in mB, whereas the cell shows only whole
                    // buckets.
                    g.renderTooltip(this.font, Component.translatable(fluid.getFluid().getFluidType().getDescriptionId()).append(" (" + fluid.getAmount() + " mb)"), mx, my);
                    } else if (out instanceof cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry gas) {
                        g.renderTooltip(this.font, Component.translatable(gas.translationKey()).append(" (" + gas.amount() + " mb)"), mx, my);
                    }
            }
        }

        // Display frame tooltip (4 rows × 3 cols)
        int visible = OUTPUT_CAPACITY;
        java.util.List<Object> entries = displayEntries();
        for (int i = 0; i < visible; i++) {
            int index = displayScroll + i;
            // Entries are contiguous, so the first index past the end means no later cell has an
            // entry.
            if (index >= entries.size()) break;
            int col = i % 3, row = i / 3;
            int cellX = x + 28 + col * 18;
            int cellY = y + 18 + row * 18;
            // The cell position was computed in screen space, so leftPos and topPos are subtracted
            // to give the panel-relative offsets isHovering expects.
            if (isHovering(cellX - this.leftPos, cellY - this.topPos, 18, 18, mx, my)) {
                Object entry = entries.get(index);
                if (entry instanceof ItemStack stack) {
                    g.renderTooltip(this.font, stack, mx, my);
                } else if (entry instanceof net.neoforged.neoforge.fluids.FluidStack fluid) {
                    g.renderTooltip(this.font, Component.translatable(fluid.getFluid().getFluidType().getDescriptionId()).append(" (" + fluid.getAmount() + " mb)"), mx, my);
                } else if (entry instanceof cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry gas) {
                    g.renderTooltip(this.font, Component.translatable(gas.translationKey()).append(" (" + gas.amount() + " mb)"), mx, my);
                }
            }
        }
    }
}
