/*
 * Client screen for a survey-machine menu. It draws a 128×128 map texture built from client map
 * data, with an 8×8 grid of 16-pixel cells where the player drags a rectangular selection, plus
 * steppers for base layer and thickness, three buttons and a status line. Each user change goes to
 * the server through sendAction, which turns cell indices into world block coordinates using the
 * menu's origin and always sends the current baseLayer and thickness. The map texture is
 * registered in init, uploaded again only when the menu's map version changes, and released in
 * removed.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGeologicalSurveyActionPayload;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 地质勘探设备客户端界面（256×252）。
 *
 * 左侧（8..136）：128×128 地图（DynamicTexture 渲染）
 * 右侧（142..242）：控制区（基准层/厚度/挖掘/放下/替换/状态）
 * 拖拽选区，按钮点选；EditBox 只用于数字输入。
 */
public class GeologicalSurveyMachineScreen extends AbstractContainerScreen<GeologicalSurveyMachineMenu> {

    /**
     * Namespace for every texture path built by tex; translation keys in trans use a different
     * namespace string.
     */
    private static final String NS = "autoforge_bricks";
    /**
     * For example, tex("split_bar") resolves to autoforge_bricks:textures/gui/split_bar.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    // ---- 9-patch 纹理 ----
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    /**
     * Corner pieces are drawn at 5×5, while the edge textures are 1-pixel strips that renderBg
     * stretches across the space between the corners.
     */
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    // ---- 地图格子 ----
    private static final int CELL = 16;

    // ---- 控件尺寸 ----
    private static final int SMALL_W = 18, SMALL_H = 12;

    // ---- 地图 ----
    private int baseLayer = 64;
    /**
     * Defaults used until syncFromServerIfNeeded replaces them; stepper and typed edits keep
     * baseLayer in 0..255 and thickness in 1..256.
     */
    private int thickness = 16;
    /**
     * Set once persisted values have been copied, so later frames never overwrite local edits with
     * server values.
     */
    private boolean syncedFromServer = false;
    // 选区：8×8 格子内的索引 [0, 7]
    private boolean hasSelection = false;
    /**
     * Inclusive cell indices; dragging keeps min ≤ max, and drawing and hit tests normalise them
     * anyway.
     */
    private int selMinCellX, selMinCellZ, selMaxCellX, selMaxCellZ;
    /**
     * True from a left press on the map until that button is released.
     */
    private boolean selecting = false;
    /**
     * Anchor cell of the current drag; each drag event rebuilds min/max from this and the pointer
     * cell.
     */
    private int selDragStartCellX, selDragStartCellZ;

    // ---- 数字输入 ----
    private int editingField = 0; // 0=none 1=baseLayer 2=thickness
    /**
     * Recreated on every init; visible only while editingField is nonzero, at the spot chosen by
     * beginEdit.
     */
    private EditBox numberBox;

    // ---- 地图渲染 ----
    private DynamicTexture mapTex;
    /**
     * Location returned by registering mapTex; null before init and after removed, and renderMap
     * skips the blit while it is null.
     */
    private ResourceLocation mapTexLoc;
    /**
     * Map version last uploaded into mapTex; -1 forces an upload attempt on the first frame.
     */
    private int drawnVersion = -1;

    public GeologicalSurveyMachineScreen(GeologicalSurveyMachineMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 256;
        this.imageHeight = 252;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        // Matches the slot texture, which renderBg draws at x + 46 (one pixel left of this label).
        this.inventoryLabelX = 47;
        this.inventoryLabelY = 158;
    }

    @Override
    protected void init() {
        super.init();
        // Reuses an existing texture when init runs again, for example on resize; a new one is
        // made only after removed has cleared it.
        if (mapTex == null) {
            NativeImage img = new NativeImage(128, 128, true);
            mapTex = new DynamicTexture(img);
            // register returns a generated location, used both for blitting and later for release.
            mapTexLoc = Minecraft.getInstance().getTextureManager().register("geosurvey", mapTex);
        }
        numberBox = new EditBox(font, 0, 0, 44, 12, Component.literal(""));
        // At most three digits, so a typed value is at most 999 before commitEdit clamps it.
        numberBox.setMaxLength(3);
        numberBox.setVisible(false);
    }

    @Override
    public void removed() {
        super.removed();
        if (mapTexLoc != null) {
            // Frees the registered texture; resetting drawnVersion makes a later reopen upload
            // into its new texture.
            Minecraft.getInstance().getTextureManager().release(mapTexLoc);
        }
        mapTex = null;
        mapTexLoc = null;
        drawnVersion = -1;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;

        // 9-patch 边框
        g.blit(TEX_FILL(), x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // Corners go first; each edge then fills only the W-10 or H-10 span between them.
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 地图
        renderMap(g, x, y);

        // 控件
        renderControls(g, x, y);

        // 分隔条纹理
        g.blit(TEX_SPLIT, x + 5, y + 168 - 4, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包格子（9×4 = 162×76）
        g.blit(TEX_PSLOT, x + 47 - 1, y + 168 - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 从服务器同步地图选区到客户端显示（菜单打开时恢复上次选中区域）。 */
    private void syncFromServerIfNeeded() {
        // A map version of 0 is treated as "no server data yet", so this keeps retrying each frame
        // until the version is nonzero, then never runs again.
        if (syncedFromServer || menu.getMapVersion() == 0) return;
        syncedFromServer = true;
        baseLayer = menu.getPersistedBaseLayer();
        thickness = menu.getPersistedThickness();
        if (menu.hasPersistedSelection()) {
            int[] w = menu.getPersistedSelection();
            int originX = menu.getOriginX(), originZ = menu.getOriginZ();
            // Persisted values are world block coordinates [minX, minZ, maxX, maxZ], the layout
            // sendAction sends. With origin 100, minX 148 → (48)/16 = cell 3, and maxX 163 → 63/16
            // = cell 3.
            selMinCellX = (w[0] - originX) / CELL;
            selMinCellZ = (w[1] - originZ) / CELL;
            selMaxCellX = (w[2] - originX) / CELL;
            selMaxCellZ = (w[3] - originZ) / CELL;
            hasSelection = true;
        }
    }

    /**
     * A method rather than a field, so the location is rebuilt on every call; renderBg stretches
     * its 1×1 source over the whole interior.
     */
    private static ResourceLocation TEX_FILL() {
        return tex("fill_white");
    }

    // ---- 地图区域：128×128 ----

    private void renderMap(GuiGraphics g, int x, int y) {
        // Runs every frame from here, so persisted values appear on the first frame after the
        // server reports map data.
        syncFromServerIfNeeded();
        int mapX = x + 8;
        int mapY = y + 18;
        int size = 128;

        // 黑色边框（1px）
        g.fill(mapX - 1, mapY - 1, mapX + size + 1, mapY + size + 1, 0xFF000000);

        // 128×128 地图纹理：一次性上传像素再 blit
        if (menu.getMapVersion() != drawnVersion) {
            uploadMap();
        }
        if (mapTexLoc != null) {
            g.blit(mapTexLoc, mapX, mapY, 0, 0, size, size, size, size);
        }

        // 网格线（细半透明）
        for (int i = 0; i <= 8; i++) {
            int p = i * CELL;
            g.fill(mapX + p, mapY, mapX + p + 1, mapY + size, 0x55000000);
            g.fill(mapX, mapY + p, mapX + size, mapY + p + 1, 0x55000000);
        }

        // 选区
        if (selecting || hasSelection) {
            // Normalised corners. For example, cells 2..4 in X give bx = mapX + 32 and bw = 48.
            int sx = Math.min(selMinCellX, selMaxCellX), sz = Math.min(selMinCellZ, selMaxCellZ);
            int ex = Math.max(selMinCellX, selMaxCellX), ez = Math.max(selMinCellZ, selMaxCellZ);
            int bx = mapX + sx * CELL, by = mapY + sz * CELL;
            int bw = (ex - sx + 1) * CELL, bh = (ez - sz + 1) * CELL;
            int c = 0xFFFFFFFF;
            // Four 1-pixel white strips drawn just inside the selection rectangle.
            g.fill(bx, by, bx + bw, by + 1, c);
            g.fill(bx, by + bh - 1, bx + bw, by + bh, c);
            g.fill(bx, by, bx + 1, by + bh, c);
            g.fill(bx + bw - 1, by, bx + bw, by + bh, c);
        }
    }

    /** 上传当前地图数据到 DynamicTexture（只在版本变化时调用）。 */
    private void uploadMap() {
        if (mapTex == null) return;
        MapItemSavedData mapData = null;
        ClientLevel level = Minecraft.getInstance().level;
        int mid = menu.getMapId();
        // A negative map id means no map is assigned; the level is null when there is no client
        // world.
        if (level != null && mid >= 0) {
            mapData = level.getMapData(new MapId(mid));
        }
        // drawnVersion stays unchanged here, so the upload is tried again every frame until data
        // arrives.
        if (mapData == null) return; // 无数据，什么都不画（已背景填充黑色）
        byte[] colors = mapData.colors;
        int size = 128;
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                // colors is row-major 128 wide, so pixel (px, py) reads index py*128+px; the
                // packed id is converted and written straight to the pixel.
                int abgr = MapColor.getColorFromPackedId(colors[py * size + px]);
                mapTex.getPixels().setPixelRGBA(px, py, abgr);
            }
        }
        // Sends the modified pixels to the GPU, then records the version so the next change
        // triggers the next upload.
        mapTex.upload();
        drawnVersion = menu.getMapVersion();
    }

    // ---- 控制区 ----

    private void renderControls(GuiGraphics g, int x, int y) {
        int cx = x + 142, cw = 100;

        // Labels sit at 18 and 44, and steppers 12 pixels below at 30 and 56; hitControl and
        // mouseClicked test these same offsets.
        drawLabel(g, cx, y + 18, trans("geo_base_layer"));
        drawStepper(g, cx, y + 18 + 12, baseLayer, editingField == 1);

        drawLabel(g, cx, y + 44, trans("geo_thickness"));
        drawStepper(g, cx, y + 44 + 12, thickness, editingField == 2);

        // 挖掘
        renderButton(g, cx, y + 72, false, trans("geo_break"));
        // 放下（开关，开启时高亮）
        renderButton(g, cx, y + 94, menu.isDropEnabled(), trans("geo_drop"));
        // 替换
        renderButton(g, cx, y + 116, false, trans("geo_replace"));

        // 状态
        drawLabel(g, cx, y + 138, trans("geo_status"));
        // The status line sits at y+152, the same box that render checks for its hover tooltip.
        g.drawString(font, statusText(), cx + 3, y + 138 + 14, 0xFFFFFF);
    }

    private Component statusText() {
        // Codes 1–4 map to specific states; 0 and any other value show idle.
        return switch (menu.getStatus()) {
            case 1 -> trans("geo_status_working");
            case 2 -> trans("geo_status_paused_material");
            case 3 -> trans("geo_status_paused_full");
            case 4 -> trans("geo_status_complete");
            default -> trans("geo_status_idle");
        };
    }

    private void drawLabel(GuiGraphics g, int lx, int ly, Component text) {
        g.drawString(font, text, lx + 3, ly, 0xAAAAAA);
    }

    /** 步进器：[-] 文本框 [+]，填充色块。 */
    private void drawStepper(GuiGraphics g, int sx, int sy, int value, boolean hideValue) {
        // fieldW = 16 + 28 = 44, the same width as numberBox. Layout: [-] at 0..18, field at
        // 20..64, [+] at 66..84, matching the offsets in hitControl.
        int btnW = SMALL_W, fieldW = CELL + 28; // 44
        // [-]
        g.fill(sx, sy, sx + btnW, sy + SMALL_H, 0xFF3A3A3A);
        drawCentered(g, "-", sx, sy, btnW);
        // 数字框
        g.fill(sx + btnW + 2, sy, sx + btnW + 2 + fieldW, sy + SMALL_H, 0xFF2A2A2A);
        // The number is hidden while editing, so the EditBox drawn on top does not overlap it.
        if (!hideValue) drawCentered(g, Integer.toString(value), sx + btnW + 2, sy, fieldW);
        // [+]
        g.fill(sx + btnW + 2 + fieldW + 2, sy, sx + btnW + 2 + fieldW + 2 + btnW, sy + SMALL_H, 0xFF3A3A3A);
        drawCentered(g, "+", sx + btnW + 2 + fieldW + 2, sy, btnW);
    }

    private void drawCentered(GuiGraphics g, String s, int bx, int by, int bw) {
        int tw = font.width(s);
        // If the text is wider than the box, the offset goes negative and the text runs past the
        // left edge.
        g.drawString(font, s, bx + (bw - tw) / 2, by + 2, 0xFFFFFF);
    }

    /** 按钮：填充色块 + 边框 + 单行文字。 */
    private void renderButton(GuiGraphics g, int bx, int by, boolean on,
                              Component label) {
        // Fixed 100×12, the same size hitControl tests for the three buttons.
        int w = 100, h = 12;
        int base = on ? 0xFF2E8B57 : 0xFF3A3A3A;
        int border = on ? 0xFF3BFF3B : 0xFF555555;
        g.fill(bx, by, bx + w, by + h, base);
        g.fill(bx, by, bx + w, by + 1, border);
        g.fill(bx, by + h - 1, bx + w, by + h, border);
        g.fill(bx, by, bx + 1, by + h, border);
        g.fill(bx + w - 1, by, bx + w, by + h, border);
        g.drawString(font, label, bx + 3, by + 2, 0xFFFFFF);
    }

    // ---- Mouse ----

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        double lx = mx - leftPos, ly = my - topPos;

        // EditBox 激活时优先把点击传给它（聚焦/光标/点击其它地方 = 提交）
        if (editingField != 0 && numberBox != null) {
            // While editing, a click inside the box goes to it; any other click first commits the
            // edit and is then handled as usual, so clicking a stepper both commits and steps.
            if (numberBox.isMouseOver(mx, my)) return numberBox.mouseClicked(mx, my, button);
            commitEdit();
        }

        // 地图：非活动单元格设置起点，活动区域内点击清除
        if (inMap(lx, ly)) {
            // inMap's half-open bounds keep these indices within 0..7.
            int cellX = (int) ((lx - 8) / CELL);
            int cellZ = (int) ((ly - 18) / CELL);
            if (button == 0) {
                // A left click inside the current selection clears it locally and sends action 6;
                // anywhere else starts a new one-cell selection at the clicked cell.
                if (hasSelection && isWithinSelection(cellX, cellZ)) {
                    hasSelection = false;
                    sendAction(6, 0, 0);
                    return true;
                }
                selecting = true;
                selDragStartCellX = cellX;
                selDragStartCellZ = cellZ;
                selMinCellX = selMaxCellX = cellX;
                selMinCellZ = selMaxCellZ = cellZ;
                return true;
            }
        }

        if (button == 0) {
            int cx = 142;
            // The number fields are tested before hitControl, so clicking a field opens the editor
            // instead of acting as a control.
            if (inRect(lx, ly, cx + SMALL_W + 2, 30, CELL + 28, SMALL_H)) {
                beginEdit(1); return true;
            }
            if (inRect(lx, ly, cx + SMALL_W + 2, 56, CELL + 28, SMALL_H)) {
                beginEdit(2); return true;
            }
            int act = hitControl(lx, ly);
            // The first and third buttons do nothing without a selection, but the click is
            // consumed either way.
            if (act == 2 || act == 3) {
                if (hasSelection) sendAction(act, 0, 0);
                return true;
            }
            if (act == 4) {
                sendAction(act, 0, 0);
                return true;
            }
            // Stepper ids 100–103 only change local values; the server receives them through
            // action 1. At baseLayer 0, "-" keeps 0 but still sends.
            if (act == 100) {
                baseLayer = Math.max(0, baseLayer - 1);
                sendAction(1, 0, 0);
                return true;
            }
            if (act == 101) {
                baseLayer = Math.min(255, baseLayer + 1);
                sendAction(1, 0, 0);
                return true;
            }
            if (act == 102) {
                thickness = Math.max(1, thickness - 1);
                sendAction(1, 0, 0);
                return true;
            }
            if (act == 103) {
                thickness = Math.min(256, thickness + 1);
                sendAction(1, 0, 0);
                return true;
            }
        }

        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dragX, double dragY) {
        // Pointer positions left of or above the map are ignored; positions beyond the right or
        // bottom are clamped to cell 7. For example, start 5 with pointer cell 2 gives min 2 and
        // max 5.
        if (selecting && button == 0) {
            double lx = mx - leftPos, ly = my - topPos;
            if (lx >= 8 && ly >= 18) {
                int cellX = (int) ((lx - 8) / CELL);
                int cellZ = (int) ((ly - 18) / CELL);
                cellX = Math.max(0, Math.min(7, cellX));
                cellZ = Math.max(0, Math.min(7, cellZ));
                selMinCellX = Math.min(selDragStartCellX, cellX);
                selMinCellZ = Math.min(selDragStartCellZ, cellZ);
                selMaxCellX = Math.max(selDragStartCellX, cellX);
                selMaxCellZ = Math.max(selDragStartCellZ, cellZ);
            }
            // The event is consumed even when ignored, so a drag never reaches the container's
            // slot handling.
            return true;
        }
        return super.mouseDragged(mx, my, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (selecting && button == 0) {
            if (selMaxCellX >= selMinCellX && selMaxCellZ >= selMinCellZ) {
                hasSelection = true;
                // Action 5 carries the selection as world coordinates; action 1 then follows with
                // zero coordinates, so each release sends two packets.
                sendAction(5, 0, 0);
            } else {
                hasSelection = false;
            }
            selecting = false;
            // 同步基准层/深度到服务端（不发送坐标）
            sendAction(1, 0, 0);
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    /**
     * Consumes every scroll event, whatever the position.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // 地图区域不缩放（鼠标只用于选区和点击），拦截以防背包滚动
        return true;
    }

    // ---- EditBox 操作 ----

    private void beginEdit(int field) {
        editingField = field;
        if (numberBox != null) {
            // Starts from an empty box, not the current value; the stepper hides its number while
            // this is open.
            numberBox.setValue("");
            // Places the box over the clicked stepper's field: x offset 162, y offset 30 or 56.
            numberBox.setPosition(leftPos + 142 + SMALL_W + 2, topPos + (field == 1 ? 18 : 44) + SMALL_H);
            numberBox.setVisible(true);
            numberBox.setFocused(true);
        }
    }

    private void commitEdit() {
        if (numberBox == null) return;
        // The field is read before editingField is cleared, because clearing it first closes the
        // editor.
        int field = editingField;
        editingField = 0;
        numberBox.setVisible(false);
        numberBox.setFocused(false);
        int value;
        // Empty or non-numeric text becomes -1 and is dropped without sending; the box has already
        // been hidden.
        try { value = Integer.parseInt(numberBox.getValue().trim()); } catch (NumberFormatException e) { value = -1; }
        if (value < 0) return;
        if (field == 1) {
            // Out-of-range input is clamped, not rejected: 999 becomes baseLayer 255 or thickness
            // 256, and thickness 0 becomes 1.
            baseLayer = Math.max(0, Math.min(255, value));
            sendAction(1, 0, 0);
        } else if (field == 2) {
            thickness = Math.max(1, Math.min(256, value));
            sendAction(1, 0, 0);
        }
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // 数字输入专用，只把数字传给 EditBox
        if (editingField != 0 && numberBox != null) {
            // While editing, every character is consumed, but only digits reach the box.
            if (Character.isDigit(codePoint)) numberBox.charTyped(codePoint, modifiers);
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editingField != 0 && numberBox != null) {
            // Enter / KP_Enter → 提交
            if (keyCode == 257 || keyCode == 335) { commitEdit(); return true; }
            // Escape → 取消
            if (keyCode == 256) { editingField = 0; numberBox.setVisible(false); numberBox.setFocused(false); return true; }
            // Other keys go to the box, and its result is returned directly, so keys it does not
            // handle never reach the screen's own key handling while editing.
            return numberBox.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ---- Hit testing ----

    private int hitControl(double lx, double ly) {
        // Returns 100–103 for the steppers, 2, 4 and 3 for the buttons at 72, 94 and 116, or -1;
        // the ids are not in top-to-bottom order.
        int cx = 142, cw = 100;
        // 步进按钮
        if (inRect(lx, ly, cx, 30, SMALL_W, SMALL_H)) return 100;
        if (inRect(lx, ly, cx + SMALL_W + 2 + CELL + 28 + 2, 30, SMALL_W, SMALL_H)) return 101;
        if (inRect(lx, ly, cx, 56, SMALL_W, SMALL_H)) return 102;
        if (inRect(lx, ly, cx + SMALL_W + 2 + CELL + 28 + 2, 56, SMALL_W, SMALL_H)) return 103;
        // 垂直区域
        if (inRect(lx, ly, cx, 72, cw, SMALL_H)) return 2;
        if (inRect(lx, ly, cx, 94, cw, SMALL_H)) return 4;
        if (inRect(lx, ly, cx, 116, cw, SMALL_H)) return 3;
        return -1;
    }

    private boolean inMap(double lx, double ly) {
        // Half-open box: x in [8, 136) and y in [18, 146), the 128×128 map.
        return lx >= 8 && lx < 8 + 128 && ly >= 18 && ly < 18 + 128;
    }

    private boolean inRect(double lx, double ly, int rx, int ry, int w, int h) {
        // Half-open test, so the right and bottom edges belong to the next area.
        return lx >= rx && lx < rx + w && ly >= ry && ly < ry + h;
    }

    // ---- Action sender ----

    private void sendAction(int action, int extraX, int extraZ) {
        int sx1 = 0, sz1 = 0, sx2 = 0, sz2 = 0;
        // Coordinates are filled only for actions 2, 3 and 5; every other action sends zeros.
        if (action == 2
                || action == 3
                || action == 5) {
            int originX = menu.getOriginX(), originZ = menu.getOriginZ();
            // Cell to world block range: with origin 100, cell 3 covers 148..163, since the max
            // edge adds CELL - 1.
            sx1 = originX + selMinCellX * CELL;
            sz1 = originZ + selMinCellZ * CELL;
            sx2 = originX + selMaxCellX * CELL + CELL - 1;
            sz2 = originZ + selMaxCellZ * CELL + CELL - 1;
        }
        PacketDistributor.sendToServer(new ServerboundGeologicalSurveyActionPayload(
                action, extraX, extraZ, sx1, sz1, sx2, sz2, baseLayer, thickness));
    }

    private boolean isWithinSelection(int cellX, int cellZ) {
        // Inclusive test on normalised corners, matching the rectangle renderMap draws.
        int sx = Math.min(selMinCellX, selMaxCellX), sz = Math.min(selMinCellZ, selMaxCellZ);
        int ex = Math.max(selMinCellX, selMaxCellX), ez = Math.max(selMinCellZ, selMaxCellZ);
        return cellX >= sx && cellX <= ex && cellZ >= sz && cellZ <= ez;
    }

    // ---- Translation helper ----

    private static Component trans(String key) {
        // For example, "geo_status" gives gui.analysis_calibration_mod_1785553869.geo_status.
        return Component.translatable("gui." + "analysis_calibration_mod_1785553869" + '.' + key);
    }

    // ---- Render ----

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        // The EditBox is drawn after the container and its tooltip, so it appears above them.
        if (editingField != 0 && numberBox != null) {
            numberBox.render(g, mx, my, pt);
        }
        // 状态文字 hover 时显示 tooltip
        if (isHovering(142, 152, 100, 12, mx, my)) {
            g.renderTooltip(font, statusText(), mx, my);
        }
    }
}
