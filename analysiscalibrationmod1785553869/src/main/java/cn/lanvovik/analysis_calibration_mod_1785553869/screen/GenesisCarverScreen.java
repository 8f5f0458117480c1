/*
 * Draws and drives a container screen where the player picks up to four ids per category
 * (entities, crops, ores) from a searchable, scrollable candidate list, removes them from a side
 * list, and flips a switch, above the player's inventory and an energy bar read from the menu. The
 * local selection lists are copied from the menu at construction; after that only addSelection and
 * removeSelection change them, and each change is sent to the server as a selection payload.
 * Candidate lists come from GenesisCarverData, are cached per category, and are filtered by the
 * search text on every currentEntries call, which drawing, clicks, scrolling and tooltips each
 * make afresh. currentCategory, scrollRow, tentativeId and searchFocused are shared state that the
 * input handlers set and the draw methods read. The search box is built in init but never added as
 * a child widget, so its focus, drawing and key input are all passed on by hand.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGenesisCarverConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGenesisCarverSelectionPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.GenesisCarverData;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * GUI 概要
 * <p>
 * 本界面由三大逻辑功能块组成：
 * 1. 上方候选列表区：用于选择实体、作物或矿石；
 * 2. 右侧已选列表区：展示当前已选中的具体目标；
 * 3. 底部玩家物品栏。
 * <p>
 * 整个界面的程序入口由三个事件主导：
 * - 玩家点击类别按钮切换数据源；
 * - 玩家单击候选条目预选目标，再按下确认按钮写入；
 * - 玩家点击右侧移除按钮将已选数据移除。
 * <p>
 * 所有“确认”和“移除”事件都会立即通过网络把结果发送给服务端。
 */
public class GenesisCarverScreen extends AbstractContainerScreen<GenesisCarverMenu> {

    // ── 纹理常量 ──────────────────────────────────────────────────────────────
    private static final String NS = "autoforge_bricks";

    /**
     * 统一的 GUI 纹理路径生成器。
     * 逻辑提醒：
     * 1. 所有纹理资源都放在命名空间下的 gui 目录；
     * 2. 传入的 name 参数一般对应一个紧凑的语义标签（如 border_corner_tl）；
     * 3. 该 helper 方便在常量声明时批量书写，减少字符串拼写错误。
     */
    private static ResourceLocation tex(String n) {
        // For example, tex("split_bar") yields the location
        // autoforge_bricks:textures/gui/split_bar.png.
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + n + ".png");
    }

    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4"); // 9×4 玩家物品栏格子底板
    private static final ResourceLocation TEX_FILL = tex("fill_white");         // 面板填充底色（平铺）
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");          // 分隔条（标注两块内容）
    private static final ResourceLocation TEX_TL = tex("border_corner_tl"); // 边框左上角
    private static final ResourceLocation TEX_TR = tex("border_corner_tr"); // 边框右上角
    private static final ResourceLocation TEX_BL = tex("border_corner_bl"); // 边框左下角
    private static final ResourceLocation TEX_BR = tex("border_corner_br"); // 边框右下角
    /**
     * The four edge textures are blitted with a texture size of 1 pixel along their long axis, so
     * one strip of pixels covers the whole W-10 or H-10 span between the corners.
     */
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    // ── 布局常量（面板左上角为 leftPos/topPos）────────────────────────────────
    private static final int ENERGY_X = 8, ENERGY_Y = 18;
    /**
     * The bar is 14 by 60 pixels, so each tenth tick mark below falls 6 pixels apart.
     */
    private static final int ENERGY_W = 14, ENERGY_H = 60;

    /**
     * Left edges of the three category buttons, indexed by category number; with a width of 42
     * each, this leaves a 4 pixel gap between buttons.
     */
    private static final int[] CAT_BTN_XS = {28, 74, 120};
    private static final int CAT_BTN_Y = 10, CAT_BTN_W = 42, CAT_BTN_H = 12;

    private static final int SEARCH_X = 28, SEARCH_Y = 26, SEARCH_W = 166, SEARCH_H = 12;
    /**
     * With ROW_H 12, the 72 pixel box height shows exactly 6 candidate rows.
     */
    private static final int BOX_X = 28, BOX_Y = 42, BOX_W = 166, BOX_H = 72;
    private static final int OK_X = 198, OK_Y = 56, OK_W = 20, OK_H = 20;

    /**
     * At SEL_ROW_H 9, the 116 pixel height fits 13 rows (i from 0 to 12, since 12 * 9 = 108 <
     * 116).
     */
    private static final int SEL_X = 222, SEL_Y = 24, SEL_W = 74, SEL_H = 116;
    private static final int SEL_HEADER_Y = 17;

    private static final int SWITCH_X = 263, SWITCH_Y = 210, SWITCH_W = 26, SWITCH_H = 14;
    private static final int SPLIT_Y = 140;
    private static final int INV_X = 69, INV_Y = 154;

    private static final int ROW_H = 12;
    private static final int SEL_ROW_H = 9;
    /**
     * Scales apply through the pose stack, so a 16 pixel item icon draws at 12 pixels in the list
     * and 8 pixels in the selected box.
     */
    private static final float LIST_ICON_SCALE = 0.75f;
    private static final float LIST_TEXT_SCALE = 0.55f;
    private static final float SEL_ICON_SCALE = 0.50f;
    private static final float SEL_TEXT_SCALE = 0.45f;

    // ── 已选条目 ──────────────────────────────────────────────────────────────

    /**
     * 表示已选列表中的一条记录。
     * 逻辑提醒：
     * 1. category 用于区分目标类型（0=实体、1=作物、2=矿石）；
     * 2. id 是与服务端交互时所使用的键值；
     * 3. icon 仅用于在 GUI 中显示。
     */
    private record SelectedEntry(int category, String id, ItemStack icon) {
    }

    // ── 状态 ──────────────────────────────────────────────────────────────────

    /** 当前显示的候选列表类别，0=实体、1=作物、2=矿石。 */
    private int currentCategory = 0;
    /**
     * Local mirrors of the menu's selected ids per category; addSelection keeps new additions
     * unique and stops adding once a list holds 4.
     */
    private final List<String> selEntities = new ArrayList<>();
    private final List<String> selCrops = new ArrayList<>();
    private final List<String> selOres = new ArrayList<>();

    /**
     * 各类别的候选数据缓存。
     * 逻辑提醒：
     * 1. 在客户端第一次访问某类别时构建；
     * 2. 一旦构建完成就直接复用，筛选在此基础上进行；
     * 3. 这样可避免每次刷新列表时都重新计算数据。
     */
    @SuppressWarnings("unchecked")
    private final List<GenesisCarverData.CategoryEntry>[] cachedEntries = new List[3];

    private EditBox searchBox;
    /**
     * Kept apart from the EditBox's own focus, because the box is not a registered child; render
     * copies this flag into it each frame.
     */
    private boolean searchFocused = false;
    /**
     * Index of the first visible candidate row; reset to 0 when the category or the search text
     * changes, and clamped again in renderListBox because filtering can shrink the list.
     */
    private int scrollRow = 0;

    /**
     * 当前玩家在候选列表中暂时选中的实体/物品ID。
     * 逻辑提醒：
     * 1. 点击列表项时设置，确认或切换类别后清空；
     * 2. 配合确认按钮完成整个写入流程；
     * 3. 在列表中以高亮标记，方便用户判断当前选中的值。
     */
    private String tentativeId = null;

    // ── 构造 ──────────────────────────────────────────────────────────────────

    /**
     * GUI 的构建器，主要完成以下逻辑：
     * 1. 设置界面尺寸与标题位置；
     * 2. 将菜单中携带的已选数据加载到本地列表，以便初始显示；
     * 3. 依赖菜单中的同步数据呈现初始 UI。
     */
    public GenesisCarverScreen(GenesisCarverMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 300;
        imageHeight = 235;
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = INV_X;
        inventoryLabelY = INV_Y - 12;
        // Copied once when the screen opens; later changes by other players or the server are not
        // pulled in here.
        selEntities.addAll(menu.getEntityIds());
        selCrops.addAll(menu.getCropIds());
        selOres.addAll(menu.getOreIds());
    }

    // ── 初始化 ────────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        super.init();
        // Placed in absolute screen coordinates, so it relies on leftPos and topPos having been
        // set by super.init() above.
        searchBox = new EditBox(font, leftPos + SEARCH_X, topPos + SEARCH_Y, SEARCH_W, SEARCH_H,
                Component.translatable("gui.analysis_calibration_mod_1785553869.genesis_carver_search"));
        searchBox.setMaxLength(64);
        searchBox.setCanLoseFocus(true);
    }

    // ── 数据工具 ──────────────────────────────────────────────────────────────

    private List<GenesisCarverData.CategoryEntry> entriesForCategory(int cat) {
        // The first call for a category stores the list returned by GenesisCarverData, and later
        // calls return that same instance.
        if (cachedEntries[cat] == null) {
            cachedEntries[cat] = switch (cat) {
                case 0 -> GenesisCarverData.getEntityEntries();
                case 1 -> GenesisCarverData.getCropEntries();
                case 2 -> GenesisCarverData.getOreEntries();
                default -> List.of();
            };
        }
        return cachedEntries[cat];
    }

    private List<GenesisCarverData.CategoryEntry> currentEntries() {
        // Before init runs searchBox is null, which counts as no filter; the text is trimmed and
        // lower-cased so matching ignores case and surrounding spaces.
        String filter = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();
        List<GenesisCarverData.CategoryEntry> all = entriesForCategory(currentCategory);
        // With no filter the cached list itself is returned, so callers must treat it as
        // read-only.
        if (filter.isEmpty()) return all;
        List<GenesisCarverData.CategoryEntry> result = new ArrayList<>();
        for (var e : all) {
            // A plain substring match on the whole id, so "wheat" matches both "minecraft:wheat"
            // and "minecraft:wheat_seeds".
            if (e.id().toLowerCase().contains(filter)) result.add(e);
        }
        return result;
    }

    /**
     * Rebuilt on every call, in the fixed order entities, crops, ores; drawing and red X
     * hit-testing both index into this same order, so row i on screen is element i here.
     */
    private List<SelectedEntry> selectedEntries() {
        List<SelectedEntry> result = new ArrayList<>();
        for (String id : selEntities)
            result.add(new SelectedEntry(0, id, GenesisCarverData.getEntityIcon(id)));
        for (String id : selCrops) {
            Item item = GenesisCarverData.resolveItem(id);
            // An id that does not resolve to an item gets an empty stack, and the draw code then
            // skips its icon but still shows the text.
            result.add(new SelectedEntry(1, id, item == null ? ItemStack.EMPTY : new ItemStack(item)));
        }
        for (String id : selOres) {
            Item item = GenesisCarverData.resolveItem(id);
            result.add(new SelectedEntry(2, id, item == null ? ItemStack.EMPTY : new ItemStack(item)));
        }
        return result;
    }

    /**
     * 返回指定类别在客户端的本地已选列表（实体、作物或矿石）。
     * 未知类别返回 null。
     */
    private List<String> localCategoryList(int category) {
        return switch (category) {
            case 0 -> selEntities;
            case 1 -> selCrops;
            case 2 -> selOres;
            default -> null;
        };
    }

    private void addSelection(int category, String id) {
        List<String> list = localCategoryList(category);
        // Ignores unknown categories, ids already present, and a category that already holds 4
        // ids; in those cases nothing is sent to the server either.
        if (list == null || list.contains(id) || list.size() >= 4) return;
        list.add(id);
        PacketDistributor.sendToServer(new ServerboundGenesisCarverSelectionPayload(category, id, true));
    }

    private void removeSelection(int category, String id) {
        List<String> list = localCategoryList(category);
        // The remove payload is sent whether or not the id was found locally.
        if (list != null) list.remove(id);
        PacketDistributor.sendToServer(new ServerboundGenesisCarverSelectionPayload(category, id, false));
    }

    // ── 渲染背景 ──────────────────────────────────────────────────────────────

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // Everything here is drawn relative to leftPos and topPos; the order matters, since later
        // fills draw over the panel fill and borders.
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;

        // 面板填充底色
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 边框：四角各 5px 独立绘制，四边拉伸填充
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // The energy bar is drawn before the category buttons and list box, which all sit to its
        // right.
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderCategoryButtons(g, x, y);
        renderListBox(g, x, y);
        renderOkButton(g, x, y);
        renderSelectedBox(g, x, y);
        renderSwitch(g, x, y);

        // 分隔条
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);

        // 玩家物品栏：文本由 super.render() 在 renderBg 之后自动绘制（名称靠上，格子靠下）
        g.blit(TEX_PSLOT, x + INV_X - 1, y + INV_Y - 1, 0, 0, 162, 76, 162, 76);
    }

    // ── 能量条 ────────────────────────────────────────────────────────────────

    private void renderEnergyBar(GuiGraphics g, int bx, int by) {
        int w = ENERGY_W, h = ENERGY_H;
        // Guards against a zero maximum; for example 500 of 1000 FE gives ratio 0.5 and 30 filled
        // rows out of 60.
        float ratio = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int filled = (int) (h * ratio);

        // The top and bottom fills overhang the bar by 1 pixel on each side to form a black frame
        // line.
        g.fill(bx, by, bx + w, by + h, 0xFF3D3D3D);
        g.fill(bx - 1, by - 1, bx + w + 1, by + 1, 0xFF000000);
        g.fill(bx - 1, by + h - 1, bx + w + 1, by + h + 1, 0xFF000000);

        if (filled > 0) {
            // Filling grows upward from the bottom, so the first filled row is h - filled pixels
            // below the bar's top.
            int top = by + h - filled;
            for (int row = 0; row < filled; row++) {
                int py = top + row;
                // frac measures the row's position from the bar top, not within the filled part;
                // at the top row the colour is (0x00, 0xD2, 0xFF) and near the bottom it nears
                // (0x1E, 0x78, 0xDC), so the gradient stays fixed as the level changes.
                float frac = (float) (py - by) / h;
                int r = (int) (0x00 + frac * 0x1E);
                int gv = (int) (0x78 + (1 - frac) * 0x5A);
                int b = (int) (0xDC + (1 - frac) * 0x23);
                g.fill(bx + 1, py, bx + w - 1, py + 1, 0xFF000000 | (r << 16) | (gv << 8) | b);
            }
        }

        // Nine semi-transparent tick lines at each tenth of the height, drawn over the fill.
        for (int i = 1; i < 10; i++) {
            int mark = by + h * i / 10;
            g.fill(bx, mark, bx + w, mark + 1, 0x66000000);
        }
    }

    // ── 类别按钮 ──────────────────────────────────────────────────────────────

    private void renderCategoryButtons(GuiGraphics g, int x, int y) {
        String[] labels = categoryLabels();
        for (int i = 0; i < 3; i++) {
            int bx = x + CAT_BTN_XS[i], by = y + CAT_BTN_Y;
            boolean active = (i == currentCategory);
            g.fill(bx, by, bx + CAT_BTN_W, by + CAT_BTN_H, 0xFF2B2B2B);
            g.fill(bx + 1, by + 1, bx + CAT_BTN_W - 1, by + CAT_BTN_H - 1,
                    active ? 0xFF2F4F2F : 0xFF1E1E1E);
            int tw = font.width(labels[i]);
            // Centres the label using its scaled width; a 30 pixel label becomes 21 pixels wide,
            // giving an offset of (42 - 21) / 2 = 10.
            drawTextScaled(g, labels[i], bx + (CAT_BTN_W - (int) (tw * 0.7f)) / 2,
                    by + 3, 0.7f, active ? 0xFFFFFFFF : 0xFF909090);
        }
    }

    private String[] categoryLabels() {
        // Resolved through the language files on every call, so labels follow a language change
        // without rebuilding the screen.
        return new String[]{
                Component.translatable("gui.analysis_calibration_mod_1785553869.genesis_carver_entity").getString(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.genesis_carver_crop").getString(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.genesis_carver_ore").getString(),
        };
    }

    // ── 列表框 ────────────────────────────────────────────────────────────────

    private void renderListBox(GuiGraphics g, int x, int y) {
        int bx = x + BOX_X, by = y + BOX_Y;
        g.fill(bx, by, bx + BOX_W, by + BOX_H, 0xFF2A2A2A);
        g.fill(bx + 1, by + 1, bx + BOX_W - 1, by + BOX_H - 1, 0xFF121212);

        List<GenesisCarverData.CategoryEntry> entries = currentEntries();
        if (entries.isEmpty()) {
            drawTextScaled(g, Component.translatable(
                            "gui.analysis_calibration_mod_1785553869.genesis_carver_empty").getString(),
                    bx + 8, by + BOX_H / 2 - 4, 0.7f, 0xFF808080);
            return;
        }

        int totalRows = BOX_H / ROW_H;
        // For example, 10 matching entries with 6 visible rows give maxScroll 4, so scrollRow
        // ranges from 0 to 4.
        int maxScroll = Math.max(0, entries.size() - totalRows);
        if (scrollRow > maxScroll) scrollRow = maxScroll;

        // Clips icons and text to the box interior so scaled items cannot spill over the frame.
        g.enableScissor(bx + 1, by + 1, bx + BOX_W - 1, by + BOX_H - 1);
        for (int i = 0; i < totalRows; i++) {
            int idx = scrollRow + i;
            if (idx >= entries.size()) break;
            var e = entries.get(idx);
            int ry = by + i * ROW_H;
            // The tentative entry is matched by id rather than by index, so the highlight follows
            // it through scrolling and filtering.
            if (e.id().equals(tentativeId))
                g.fill(bx + 1, ry, bx + BOX_W - 1, ry + ROW_H, 0xFF2E5422);
            if (!e.icon().isEmpty()) renderItemScaled(g, e.icon(), bx + 3, ry + 2, LIST_ICON_SCALE);
            // 按缩放前的字宽计算
            int textMax = 261;
            // 261 unscaled pixels at scale 0.55 give about 143 screen pixels, which fits between
            // the text start (19 pixels in) and the scrollbar.
            drawTextScaled(g, truncate(e.id(), textMax), bx + 3 + 16, ry + 4, LIST_TEXT_SCALE, 0xFFC0C0C0);
        }
        g.disableScissor();

        int trackX = bx + BOX_W - 4;
        g.fill(trackX, by, trackX + 3, by + BOX_H, 0xFF3D3D3D);
        if (maxScroll > 0) {
            int track = BOX_H - 4;
            // Thumb height is proportional to the visible share, at least 6 pixels; with 10
            // entries it is max(6, 68 * 6 / 10) = 40, and at scrollRow 2 of 4 it sits (68 - 40) *
            // 0.5 = 14 pixels below the track start.
            int thumbH = Math.max(6, track * totalRows / entries.size());
            int thumbY = by + 2 + (int) ((track - thumbH) * ((float) scrollRow / maxScroll));
            g.fill(trackX, thumbY, trackX + 3, thumbY + thumbH, 0xFFB8B8B8);
        }
    }

    // ── OK 按钮 ───────────────────────────────────────────────────────────────

    private void renderOkButton(GuiGraphics g, int x, int y) {
        int bx = x + OK_X, by = y + OK_Y;
        g.fill(bx, by, bx + OK_W, by + OK_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + OK_W - 1, by + OK_H - 1, 0xFF2F4F2F);
        String label = "OK";
        int tw = font.width(label);
        // Centred with the same scaled-width formula as the category buttons.
        drawTextScaled(g, label, bx + (OK_W - (int) (tw * 0.7f)) / 2,
                by + 6, 0.7f, 0xFFFFFFFF);
    }

    private void renderSelectedBox(GuiGraphics g, int x, int y) {
        int sx = x + SEL_X, sy = y + SEL_Y;

        drawTextScaled(g, Component.translatable(
                        "gui.analysis_calibration_mod_1785553869.genesis_carver_selected").getString(),
                x + SEL_X, y + SEL_HEADER_Y, 0.7f, 0xFF909090);

        g.fill(sx, sy, sx + SEL_W, sy + SEL_H, 0xFF2A2A2A);
        g.fill(sx + 1, sy + 1, sx + SEL_W - 1, sy + SEL_H - 1, 0xFF121212);

        List<SelectedEntry> entries = selectedEntries();
        // Stops at the box height, so at most 13 entries are drawn even if more are selected.
        for (int i = 0; i < entries.size() && i * SEL_ROW_H < SEL_H; i++) {
            var e = entries.get(i);
            int ry = sy + i * SEL_ROW_H;
            if (!e.icon().isEmpty()) renderItemScaled(g, e.icon(), sx + 1, ry, SEL_ICON_SCALE);
            // 按缩放前的字宽计算
            int textMax = 124;
            drawTextScaled(g, truncate(shortId(e.id()), textMax), sx + 9, ry + 2, SEL_TEXT_SCALE, 0xFFC0C0C0);
            // Drawn at SEL_W - 8; redXIndexAt uses the matching column to find which row was
            // clicked.
            renderRedX(g, sx + SEL_W - 8, ry + 1);
        }
    }

    // ── 开关 ──────────────────────────────────────────────────────────────────

    private void renderSwitch(GuiGraphics g, int x, int y) {
        // The state is read from the menu each frame, not stored in this screen.
        boolean on = menu.isEnabled();
        int sx = x + SWITCH_X, sy = y + SWITCH_Y;
        int kW = SWITCH_W, kH = SWITCH_H, knobW = 6;
        g.fill(sx, sy, sx + kW, sy + kH, on ? 0xFF3F7F3F : 0xFF6B3F3F);
        if (on) g.fill(sx + kW - knobW - 1, sy + 1, sx + kW - 1, sy + kH - 1, 0xFF8FE88F);
        else g.fill(sx + 1, sy + 1, sx + 1 + knobW, sy + kH - 1, 0xFFA0A0A0);
        drawTextScaled(g, Component.translatable(
                "gui.analysis_calibration_mod_1785553869.genesis_carver_switch").getString(),
                sx - 31, sy + 2, 0.7f, 0xFF555555);
    }

    // ── 交互 ──────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other buttons go straight to the container for
        // slot interaction.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        double lx = mouseX - leftPos, ly = mouseY - topPos;

        // 搜索框点击：激活后才接受打字输入
        if (lx >= SEARCH_X && lx < SEARCH_X + SEARCH_W && ly >= SEARCH_Y && ly < SEARCH_Y + SEARCH_H) {
            searchFocused = true;
            return true;
        } else {
            // Any left click outside the search box ends typing, before any other area is checked.
            searchFocused = false;
        }

        int cat = categoryAt(lx, ly);
        if (cat >= 0) {
            // Clicking the already active category keeps the tentative choice and scroll position.
            if (cat != currentCategory) {
                currentCategory = cat;
                tentativeId = null;
                scrollRow = 0;
            }
            return true;
        }

        if (lx >= OK_X && lx < OK_X + OK_W && ly >= OK_Y && ly < OK_Y + OK_H) {
            confirmSelection();
            return true;
        }

        // 候选列表：单击仅设置暂定高亮，不立即添加
        if (lx >= BOX_X && lx < BOX_X + BOX_W && ly >= BOX_Y && ly < BOX_Y + BOX_H) {
            List<GenesisCarverData.CategoryEntry> entries = currentEntries();
            int row = (int) ((ly - BOX_Y) / ROW_H);
            int idx = scrollRow + row;
            // A click in the box below the last entry leaves tentativeId unchanged but still
            // consumes the click.
            if (idx >= 0 && idx < entries.size()) tentativeId = entries.get(idx).id();
            return true;
        }

        int selIdx = redXIndexAt(lx, ly);
        if (selIdx >= 0) {
            // Safe to index because redXIndexAt has already checked the row against this same
            // list's size.
            var e = selectedEntries().get(selIdx);
            removeSelection(e.category(), e.id());
            return true;
        }

        if (lx >= SWITCH_X && lx < SWITCH_X + SWITCH_W && ly >= SWITCH_Y && ly < SWITCH_Y + SWITCH_H) {
            // The payload always carries true; what the switch shows afterwards comes from
            // menu.isEnabled(), not from this click.
            PacketDistributor.sendToServer(new ServerboundGenesisCarverConfigPayload(true));
            return true;
        }

        // Clicks outside every custom area, such as on inventory slots, fall through to the
        // container screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * OK 按钮的确认逻辑。
     * 逻辑提醒：
     * 1. 只有当 tentativeId 已存在时才会触发，保证用户已选定某个目标；
     * 2. 调用 addSelection 同步更新客户端列表并向服务端发送 Payload；
     * 3. 随后清空 tentativeId，确保下一次点击仍需重新选择。
     */
    private void confirmSelection() {
        // The isEmpty check also covers an empty id string from the candidate data.
        if (tentativeId == null || tentativeId.isEmpty()) return;
        addSelection(currentCategory, tentativeId);
        tentativeId = null;
    }

    private int categoryAt(double lx, double ly) {
        // Rejects first on the shared row band, then finds which of the three buttons' x ranges
        // holds the point.
        if (ly < CAT_BTN_Y || ly >= CAT_BTN_Y + CAT_BTN_H) return -1;
        for (int i = 0; i < CAT_BTN_XS.length; i++)
            if (lx >= CAT_BTN_XS[i] && lx < CAT_BTN_XS[i] + CAT_BTN_W) return i;
        return -1;
    }

    private int redXIndexAt(double lx, double ly) {
        // 点击区域比绘制的 X 向左多出 1 像素
        int cx = SEL_X + SEL_W - 9;
        if (lx < cx || lx >= cx + 8 || ly < SEL_Y || ly >= SEL_Y + SEL_H) return -1;
        // Rows are 9 pixels apart from SEL_Y, so local y 42 gives row (42 - 24) / 9 = 2.
        int row = (int) ((ly - SEL_Y) / SEL_ROW_H);
        List<SelectedEntry> entries = selectedEntries();
        return (row >= 0 && row < entries.size()) ? row : -1;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Characters reach the EditBox only while focused; a change to the filter resets scrolling
        // so the top of the new result shows.
        if (searchFocused && searchBox != null && searchBox.charTyped(codePoint, modifiers)) {
            scrollRow = 0;
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (searchFocused) {
            // 背包键会被识别为当前容器的关闭键，搜索框聚焦时需拦截，其余继续交由 EditBox 处理。
            if (minecraft != null && minecraft.options.keyInventory.isActiveAndMatches(
                    InputConstants.getKey(keyCode, scanCode))) {
                return true;
            }
            if (searchBox != null && searchBox.keyPressed(keyCode, scanCode, modifiers)) {
                // Handled editing keys such as backspace can also change the filter, so scrolling
                // resets here too.
                scrollRow = 0;
                return true;
            }
            // Other keys except escape are swallowed while typing, so hotbar and drop keys don't
            // act on the hovered slot.
            if (keyCode != InputConstants.KEY_ESCAPE) {
                return true;
            }
        }
        // Escape while typing still falls through here and closes the screen.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        double lx = mouseX - leftPos, ly = mouseY - topPos;
        if (lx >= BOX_X && lx < BOX_X + BOX_W && ly >= BOX_Y && ly < BOX_Y + BOX_H) {
            List<GenesisCarverData.CategoryEntry> entries = currentEntries();
            int totalRows = BOX_H / ROW_H;
            int maxScroll = Math.max(0, entries.size() - totalRows);
            // Wheel up gives positive scrollY and moves towards row 0; the delta is truncated to
            // an int, so a fractional step below 1 does not move the list.
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ── 工具方法 ──────────────────────────────────────────────────────────────

    /**
     * drawTextScaled 通过平移和缩放，绘制一段不同比例文本的辅助函数。
     * 逻辑提醒：
     * 1. 在一些界面中字体大小遵循比例，因此需要临时修改缩放；
     * 2. 使用 pose 栈可确保缩放效果仅作用于这段文本；
     * 3. 推出后自动还原，不影响后续绘制。
     */
    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        // Text is drawn at the origin after the translate, so x and y are unscaled screen
        // positions while the glyphs shrink around that corner.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color);
        pose.popPose();
    }

    /**
     * Same push, translate, scale and pop pattern as drawTextScaled, applied to a 16 pixel item
     * icon.
     */
    private void renderItemScaled(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.renderItem(stack, 0, 0);
        pose.popPose();
    }

    /**
     * 统一绘制 6×6 的"红 X"移除图案，直接通过逐像素填充完成。
     */
    private void renderRedX(GuiGraphics g, int cx, int cy) {
        for (int i = 0; i < 6; i++) {
            // Each step fills one pixel on the down-right diagonal and one on the down-left
            // diagonal, forming an X from two 6-pixel lines.
            g.fill(cx + i, cy + i, cx + i + 1, cy + i + 1, 0xFFFF3B3B);
            g.fill(cx + 5 - i, cy + i, cx + 6 - i, cy + i + 1, 0xFFFF3B3B);
        }
    }

    private String truncate(String text, int maxWidth) {
        // Widths here are measured in unscaled font pixels, which is why callers pass limits
        // before scaling.
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "…";
        // Drops one character at a time until text plus ellipsis fits; if nothing fits, only the
        // ellipsis is returned.
        while (!text.isEmpty() && font.width(text + ellipsis) > maxWidth)
            text = text.substring(0, text.length() - 1);
        return text + ellipsis;
    }

    private String shortId(String id) {
        // Strips everything up to the first colon, so "minecraft:wheat" shows as "wheat" and an id
        // without a colon stays as is.
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    // ── 渲染 ──────────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render draws renderBg, then the slots and the title and inventory labels; slot
        // tooltips follow next.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        if (searchBox != null) {
            // The box is drawn after the container content so it sits on top of the panel fill.
            searchBox.setFocused(searchFocused);
            searchBox.render(g, mx, my, pt);
        }

        // isHovering takes coordinates relative to leftPos and topPos, like the layout constants.
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my))
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE",
                    menu.getEnergy(), menu.getMaxEnergy())), mx, my);

        double lx = mx - leftPos, ly = my - topPos;
        // Shows the full id as a tooltip, since list rows may be cut short with an ellipsis; the
        // row is found with the same arithmetic as mouseClicked.
        if (lx >= BOX_X && lx < BOX_X + BOX_W && ly >= BOX_Y && ly < BOX_Y + BOX_H) {
            List<GenesisCarverData.CategoryEntry> entries = currentEntries();
            int row = (int) ((ly - BOX_Y) / ROW_H);
            int idx = scrollRow + row;
            if (idx >= 0 && idx < entries.size())
                g.renderTooltip(font, Component.literal(entries.get(idx).id()), mx, my);
        }
    }
}
