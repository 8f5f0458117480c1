/*
 * Draws the etcher's recipe panel and turns clicks on its two buttons into server actions. The
 * panel has a bordered background, a 3x3 fragment grid, a line for the required level and stock, a
 * recipe button, a craft button and the player-inventory backdrop. Every value is read from the
 * menu on each frame, so the screen keeps no state of its own. In the grid, the first N cells get
 * a green outline, where N is the menu's count for the required level capped at 9. Hover tooltips
 * decode the menu's synced fragment bytes into a level and a shape.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCausalityEtcherActionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 因果熔铸机物品栏 GUI:
 *  - 显示当前配方 3x3 合成格 + 产物槽
 *  - 3 种配方轮换切换按钮 + 合成按钮
 *  - 显示库存概览
 *  - 玩家物品栏
 */
public class CausalityEtcherInventoryScreen extends AbstractContainerScreen<CausalityEtcherInventoryMenu> {

    // ── 纹理常量（9-slice 边框） ──
    private static final String NS = "autoforge_bricks";
    /**
     * Border, fill and slot textures resolve under the "autoforge_bricks" namespace, while modTex
     * resolves the fragment icons under this mod's own namespace.
     */
    private static ResourceLocation tex(String name) { return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png"); }
    private static ResourceLocation modTex(String name) { return ResourceLocation.fromNamespaceAndPath("analysis_calibration_mod_1785553869", "textures/gui/" + name + ".png"); }
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_TL    = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR    = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL    = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR    = tex("border_corner_br");
    private static final ResourceLocation TEX_ET    = tex("border_edge_top");
    private static final ResourceLocation TEX_EB    = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL    = tex("border_edge_left");
    private static final ResourceLocation TEX_ER    = tex("border_edge_right");

    // ── 布局常量 ──
    private static final int CRAFT_X = 26;
    private static final int CRAFT_Y = 20;
    private static final int SLOT = 18;
    /**
     * Resolves to (104, 38): the grid spans x 26..80 (3 cells of 18), so the output slot sits 24
     * px to its right, level with the middle row.
     */
    private static final int OUTPUT_X = CRAFT_X + 78;
    private static final int OUTPUT_Y = CRAFT_Y + SLOT;
    private static final int TOGGLE_X = CRAFT_X;
    private static final int TOGGLE_Y = 102;
    private static final int TOGGLE_W = 52;
    private static final int TOGGLE_H = 14;
    /**
     * Resolves to x 84, 6 px after the recipe button ends at 26 + 52 = 78, so the two 14 px high
     * buttons on row 102 never overlap in the click tests.
     */
    private static final int CRAFT_BTN_X = CRAFT_X + 58;
    private static final int CRAFT_BTN_Y = 102;
    private static final int CRAFT_BTN_W = 52;
    private static final int CRAFT_BTN_H = 14;
    private static final int SPLIT_Y = 122;
    private static final int INV_X = 8;
    private static final int INV_Y = 140;

    // ── 品质纹理映射 ──
    private static final String[] FRAGMENT_TEX = {
        "fragment_normal", "fragment_advanced", "fragment_ultimate"
    };
    /**
     * These arrays are indexed directly by the menu's level and recipe index, so those values must
     * stay in 0..2 or drawing throws.
     */
    private static final String[] CIRCUIT_NAMES = { "基础", "进阶", "终极" };
    private static final String[] FRAGMENT_NAMES = { "普通碎片", "进阶碎片", "终极碎片" };
    private static final int[] FRAGMENT_COLORS = { 0xFF8A8A8A, 0xFF2E8B57, 0xFFB8860B };

    /**
     * The sizes are set in the constructor so that the screen's later centring into leftPos/topPos
     * uses 176x246 rather than the default panel size.
     */
    public CausalityEtcherInventoryScreen(CausalityEtcherInventoryMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 246;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 130;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;
        // A nine-slice frame: the fill covers the interior inset by 5 px, four 5x5 corners are
        // placed exactly, and the 1 px wide or tall edge textures are spread across the W-10 or
        // H-10 span between the corners.
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 3x3 合成格
        renderCraftGrid(g, x, y);

        // 需求品质 + 库存概览
        int level = menu.getRequiredLevel();
        // Capped at 9 because the grid has nine cells; for example, a count of 12 at level 1
        // prints "(9/9)" in that level's green.
        int filled = Math.min(9, menu.getRequiredLevelCount());
        g.drawString(font, String.format("需求:%s (%d/9)", FRAGMENT_NAMES[level], filled), x + CRAFT_X, y + 78, FRAGMENT_COLORS[level]);
        g.drawString(font, String.format("库存:普通%d 进阶%d 终极%d",
                menu.getNormalCount(), menu.getAdvancedCount(), menu.getUltimateCount()),
                x + CRAFT_X, y + 90, 0xFFFFFF);

        // 配方切换按钮
        int recipe = menu.getCurrentRecipe();
        // The recipe index selects the label text; the rotation order is fixed in mouseClicked.
        drawButton(g, x + TOGGLE_X, y + TOGGLE_Y, TOGGLE_W, TOGGLE_H, "配方:" + CIRCUIT_NAMES[recipe], 0xFF3A3A3A);
        // 合成按钮
        drawButton(g, x + CRAFT_BTN_X, y + CRAFT_BTN_Y, CRAFT_BTN_W, CRAFT_BTN_H, "合成", 0xFF2E8B57);

        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);
        // Offset by -1 so the 162x76 slot art (9 columns of 18 px) frames the 16 px item positions
        // that start at INV_X/INV_Y.
        g.blit(TEX_PSLOT, x + INV_X - 1, y + INV_Y - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 在 3x3 网格内绘制碎片，前 filled 格加已填入边框。 */
    private void renderCraftGrid(GuiGraphics g, int x, int y) {
        int cx = x + CRAFT_X, cy = y + CRAFT_Y;
        int level = menu.getRequiredLevel();
        ResourceLocation fragTex = modTex(FRAGMENT_TEX[level]);
        // 已填入的格子数 = 该品质碎片实际拾取数（最多 9）
        int filled = Math.min(9, menu.getRequiredLevelCount());

        // Row-major layout: for example, i = 5 gives row 1, col 2, which places the cell at (cx +
        // 36, cy + 18).
        for (int i = 0; i < 9; i++) {
            int row = i / 3, col = i % 3;
            int sx = cx + col * SLOT, sy = cy + row * SLOT;
            // Paints an 18x18 black frame, then a 16x16 dark interior at (sx, sy) where the icon
            // goes.
            g.fill(sx - 1, sy - 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF000000);
            g.fill(sx, sy, sx + SLOT - 2, sy + SLOT - 2, 0xFF202020);
            // 每格统一显示碎片图标，真正填入的格（[0, filled)）额外加边框
            g.blit(fragTex, sx, sy, 0, 0, 16, 16, 16, 16);
            if (i < filled) {
                // 已填入格：绿色边框
                g.fill(sx - 1, sy + SLOT - 2, sx + SLOT - 1, sy + SLOT - 1, 0xFF3BFF3B);
                g.fill(sx - 1, sy - 1, sx + SLOT - 1, sy, 0xFF3BFF3B);
                g.fill(sx - 1, sy - 1, sx, sy + SLOT - 1, 0xFF3BFF3B);
                g.fill(sx + SLOT - 2, sy - 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF3BFF3B);
            }
        }
        // 产物槽
        int ox = x + OUTPUT_X, oy = y + OUTPUT_Y;
        // The output slot is only a drawn frame with a label 10 px above it; no item is rendered
        // here.
        g.fill(ox - 1, oy - 1, ox + SLOT - 1, oy + SLOT - 1, 0xFF000000);
        g.fill(ox, oy, ox + SLOT - 2, oy + SLOT - 2, 0xFF2A2A2A);
        g.drawString(font, "产物", ox + 2, oy - 10, 0xFFFFFF);
    }

    /**
     * Fills the background, adds a 1 px green outline, and draws the label inset by 4 px
     * horizontally and 3 px vertically, with no clipping of long labels.
     */
    private void drawButton(GuiGraphics g, int bx, int by, int w, int h, String label, int bg) {
        g.fill(bx, by, bx + w, by + h, bg);
        g.fill(bx, by, bx + w, by + 1, 0xFF3BFF3B);
        g.fill(bx, by + h - 1, bx + w, by + h, 0xFF3BFF3B);
        g.fill(bx, by, bx + 1, by + h, 0xFF3BFF3B);
        g.fill(bx + w - 1, by, bx + w, by + h, 0xFF3BFF3B);
        g.drawString(font, label, bx + 4, by + 3, 0xFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The button constants are panel-relative, so the absolute mouse position is shifted by
        // the panel origin before hit testing.
        double lx = mx - this.leftPos;
        double ly = my - this.topPos;
        if (button == 0) {
            // 配方切换
            if (in(lx, ly, TOGGLE_X, TOGGLE_Y, TOGGLE_W, TOGGLE_H)) {
                // The action's second field carries the next recipe index, wrapping 2 → 0 via % 3.
                // The menu's recipe value only changes once the server's sync arrives.
                PacketDistributor.sendToServer(
                    new ServerboundCausalityEtcherActionPayload(9, (menu.getCurrentRecipe() + 1) % 3, 0, 0));
                return true;
            }
            // 合成按钮
            if (in(lx, ly, CRAFT_BTN_X, CRAFT_BTN_Y, CRAFT_BTN_W, CRAFT_BTN_H)) {
                PacketDistributor.sendToServer(
                    new ServerboundCausalityEtcherActionPayload(10, 0, 0, 0));
                return true;
            }
        }
        // Other buttons, and left clicks outside both buttons, fall through to normal slot
        // handling.
        return super.mouseClicked(mx, my, button);
    }

    private static boolean in(double lx, double ly, int x, int y, int w, int h) {
        // The range is half-open, so for example the recipe button accepts lx from 26 up to, but
        // not including, 78.
        return lx >= x && lx < x + w && ly >= y && ly < y + h;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Custom tooltips are drawn after the standard ones so that they appear on top.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);

        // 3x3 合成格：每格真实形状名词条（来自实际拾取数据）
        renderCraftSlotHover(g, mx, my);
    }

    /**
     * 鼠标悬停在某格上时，显示该格真实碎片形状。
     * 该格对应"该品质的第 N 件碎片"——N 越过持有数时为空格（无碎片）。
     */
    private void renderCraftSlotHover(GuiGraphics g, int mx, int my) {
        int x = leftPos, y = topPos;
        int level = menu.getRequiredLevel();
        int filled = Math.min(9, menu.getRequiredLevelCount());
        // 收集该品质的真实形状序列（碎片字节 = 品质 * 8 + 形状，顺序=位置）
        List<Integer> shapes = new ArrayList<>();
        // Each byte is read unsigned and split as level = v / 8 and shape = v % 8; for example, 13
        // gives level 1, shape 5. Bytes of other levels are skipped, so the list keeps the order
        // of this level's fragments.
        for (Byte b : menu.getFragments()) {
            int v = b & 0xFF;
            if (v / 8 != level) continue;
            shapes.add(v % 8);
            // Only the first filled shapes are needed, one for each outlined cell.
            if (shapes.size() >= filled) break;
        }

        for (int i = 0; i < 9; i++) {
            int row = i / 3, col = i % 3;
            int sx = x + CRAFT_X + col * SLOT, sy = y + CRAFT_Y + row * SLOT;
            // Unlike mouseClicked, this compares absolute mouse coordinates against absolute cell
            // positions.
            if (mx >= sx && mx < sx + SLOT && my >= sy && my < sy + SLOT) {
                if (i < filled) {
                    // 只显示真实形状 + 品质
                    int shape = i < shapes.size() ? shapes.get(i) : 0;
                    g.renderTooltip(font, List.of(
                            Component.literal(FRAGMENT_NAMES[level] + " · 形状:" + shapeName(shape)),
                            Component.literal("等级:" + levelName(level))),
                        Optional.empty(), mx, my);
                } else {
                    g.renderTooltip(font, List.of(
                            Component.literal(FRAGMENT_NAMES[level] + "（未获得）"),
                            Component.literal("等级:" + levelName(level))),
                        Optional.empty(), mx, my);
                }
                // Cells do not overlap, so the loop stops after the first hit and draws at most
                // one tooltip.
                break;
            }
        }
    }

    /** 0..5 → I O T S Z J，其余 → L。 */
    private static String shapeName(int s) {
        // Because shapes come from v % 8, the values 6 and 7 both map to "L".
        return switch (s) {
            case 0 -> "I";
            case 1 -> "O";
            case 2 -> "T";
            case 3 -> "S";
            case 4 -> "Z";
            case 5 -> "J";
            default -> "L";
        };
    }

    private static String levelName(int l) {
        // Any value other than 0 or 1, including negatives, is named as the top level.
        return switch (l) { case 0 -> "普通"; case 1 -> "进阶"; default -> "终极"; };
    }
}
