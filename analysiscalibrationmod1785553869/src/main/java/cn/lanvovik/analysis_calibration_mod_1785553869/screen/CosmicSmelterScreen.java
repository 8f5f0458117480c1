/*
 * Draws the client-side machine panel: an energy bar, two item slots, a scrollable checklist of
 * the enchantments synced into the menu, an execute button and a durability-swap toggle. Each
 * frame, renderBg first calls refreshChecklistState, so selections are dropped whenever the synced
 * list changes, and then draws the parts in order. mouseClicked and mouseScrolled change only
 * state held by the screen: checked indices, scroll offset and the toggle. Nothing is sent outward
 * except one transfer payload, and it is sent only when canExecute passes. Extra tooltips are
 * drawn in render after the standard screen rendering.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCosmicSmelterSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCosmicSmelterTransferPayload;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 宇宙熔炉GUI：能量条 + 复选框附魔列表 + 耐久交换开关 + 执行按钮。
 * 客户端只发送包请求。
 */
public class CosmicSmelterScreen extends AbstractContainerScreen<CosmicSmelterMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds a texture location under NS, so "slot_default" becomes
     * autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + n + ".png");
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

    // 左侧：垂直能量条
    private static final int ENERGY_X = 8;
    /**
     * These coordinates are relative to the panel; render passes the same values to isHovering, so
     * the energy tooltip area matches the drawn bar.
     */
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 50;

    // 右侧：附魔列表复选框
    private static final int CHECKBOX_X = 25;       // 方框X
    private static final int LIST_X = 34;           // 附魔名X
    private static final int LIST_Y0 = 57;          // 列表起始Y
    /**
     * renderEnchantList, mouseClicked and mouseScrolled all rebuild row positions from these
     * constants, so changing them moves the drawing and the hit-testing together; four rows of 9
     * pixels span panel y 57 to 93.
     */
    private static final int ROW_H = 9;
    private static final int VISIBLE_ROWS = 4;

    // 右侧：执行按钮
    private static final int BTN_X = 98;            // 按钮X
    /**
     * BTN_X also serves as the right edge of the scrollable list area in mouseScrolled.
     */
    private static final int BTN_Y = 56;            // 按钮Y
    private static final int BTN_W = 34;
    private static final int BTN_H = 14;

    // 右侧：耐久交换开关
    private static final int SW_X = 135;            // 开关X（按钮右侧）
    private static final int SW_Y = 59;             // 开关Y
    private static final int SW_W = 16;
    private static final int SW_H = 8;
    private static final int SW_LABEL_X = 152;      // 开关标签X

    /** 当前勾选的附魔索引集合 */
    private final Set<Integer> checked = new HashSet<>();

    /** 上一次同步的附魔列表（用于检测变化清空勾选） */
    private List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> lastList = new ArrayList<>();

    /** 列表垂直滚动偏移（已显示第一个条目索引） */
    private int scrollOffset = 0;

    /** 耐久交换开关状态，随传输请求发送 */
    private boolean durabilitySwap = false;

    /**
     * The panel is 176 by 175 pixels; the inventory label at y 84 sits just above the split bar
     * and player slots drawn from y 90 onward.
     */
    public CosmicSmelterScreen(CosmicSmelterMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        this.imageHeight = 175;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 84;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // leftPos and topPos turn the panel-relative layout into screen coordinates for every draw
        // call below.
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // 1. 9-slice 背景
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // 四角
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        // The corners are 5 by 5, so with W = 176 the right corners start at x + 171.
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);
        // 边缘
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        // Each edge texture is 1 pixel long and is stretched along W - 10 or H - 10 between the
        // corners; with H = 175 the side edges are 165 pixels tall.
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 2. 能量条
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 3. 源/目标槽位背景（方格贴图1px膨胀）
        for (int i = 0; i < 2; i++) {
            // Menu slots 0 and 1 are the source and target; the 18 by 18 frame is offset by one
            // pixel to surround each slot's 16 by 16 item area.
            Slot s = menu.slots.get(i);
            g.blit(TEX_SLOT, x + s.x - 1, y + s.y - 1, 0, 0, 18, 18, 18, 18);
        }
        // 源/目标标签
        g.drawString(font, Component.literal("源"), x + 40, y + 27, 0xFFCCCCCC);
        g.drawString(font, Component.literal("目标"), x + 100, y + 27, 0xFFCCCCCC);

        // 4. 复选框附魔列表
        refreshChecklistState();
        // The refresh has to run before the list and the button are drawn, so that stale indices
        // from an older list are neither shown as checked nor counted in the cost.
        renderEnchantList(g, x, y);

        // 5. 执行按钮 + 耐久交换开关
        renderExecuteButton(g, x, y);
        renderDurabilitySwapSwitch(g, x, y);

        // 6. 标签栏 split_bar（y=90, h=14）
        g.blit(TEX_SPLIT, x + 5, y + 94 - 4, 0, 0, W - 10, 14, 1, 14);

        // 7. 玩家物品栏（y=94）
        g.blit(TEX_PSLOT, x + 7 - 1, y + 94 - 1, 0, 0, 162, 76, 162, 76);
    }

    /** 检测列表变化并清空勾选 */
    private void refreshChecklistState() {
        // The list is compared by equals, so any change (an entry added, removed, reordered or
        // changed in level) clears every check. The stored copy keeps later changes to the menu's
        // list from making the two compare equal. Re-clamping matters when the list shrinks: with
        // an offset of 2 and a new size of 3, the maximum becomes max(0, 3 - 4) = 0.
        List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> cur = menu.getEnchantments();
        if (!cur.equals(lastList)) {
            lastList = new ArrayList<>(cur);
            checked.clear();
            clampScroll();
        }
    }

    /** 渲染可滚动的附魔复选框列表 */
    private void renderEnchantList(GuiGraphics g, int x, int y) {
        List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> list = menu.getEnchantments();
        // With no entries a grey placeholder line takes the place of the rows, and no checkboxes
        // are drawn.
        if (list.isEmpty()) {
            g.drawString(font, Component.literal("（源物品无附魔）"), x + CHECKBOX_X, y + LIST_Y0 + 3, 0xFF888888);
            return;
        }
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            // checked stores absolute list indices, not row numbers, so checks stay on the same
            // entry while scrolling; for example, offset 2 and row 1 give index 3.
            int idx = scrollOffset + row;
            if (idx >= list.size()) break;
            ClientboundCosmicSmelterSyncPayload.EnchantmentEntry entry = list.get(idx);
            int cy = y + LIST_Y0 + row * ROW_H;
            int cx = x + CHECKBOX_X;
            // 方框
            boolean on = checked.contains(idx);
            // A 9 by 9 black box holds a 7 by 7 inner square, which turns green with a 3 by 3
            // light mark when checked.
            g.fill(cx, cy, cx + 9, cy + 9, 0xFF000000);
            g.fill(cx + 1, cy + 1, cx + 8, cy + 8, on ? 0xFF4CAF50 : 0xFF3D3D3D);
            if (on) g.fill(cx + 3, cy + 3, cx + 6, cy + 6, 0xFFCCFFCC);
            // 附魔名
            g.drawString(font, enchantName(entry), x + LIST_X, cy + 1, 0xFFFFFF);
        }
    }

    /**
     * Looks up the entry's id in the client level's enchantment registry to get the full name with
     * its level; with no level loaded or no such enchantment, it falls back to plain "id level"
     * text.
     */
    private Component enchantName(ClientboundCosmicSmelterSyncPayload.EnchantmentEntry entry) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            RegistryAccess registryAccess = mc.level.registryAccess();
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, entry.id());
            var holder = registryAccess.lookupOrThrow(Registries.ENCHANTMENT).get(key);
            if (holder.isPresent()) {
                return Enchantment.getFullname(holder.get(), entry.level());
            }
        }
        return Component.literal(entry.id().toString() + " " + entry.level());
    }

    /** 计算当前勾选的总消耗 */
    private long selectedCost() {
        // Sums the levels of the checked indices that are still in range, then multiplies by
        // 20000; checking levels 3 and 1 costs 4 × 20000 = 80000. The sum is kept as a long.
        List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> list = menu.getEnchantments();
        long cost = 0;
        for (int idx : checked) {
            if (idx >= 0 && idx < list.size()) {
                cost += (long) list.get(idx).level();
            }
        }
        return cost * 20000L;
    }

    /** 是否可以执行（已选+能量足够） */
    private boolean canExecute() {
        // All three conditions must hold: there are entries, at least one is checked, and the
        // synced energy covers selectedCost.
        return !menu.getEnchantments().isEmpty()
                && !checked.isEmpty()
                && menu.getEnergy() >= selectedCost();
    }

    /** 渲染执行按钮 */
    private void renderExecuteButton(GuiGraphics g, int x, int y) {
        // canExecute is evaluated every frame, so the colours follow energy and selection changes
        // right away.
        boolean enabled = canExecute();
        int bx = x + BTN_X, by = y + BTN_Y;
        // 按钮边框 + 背景
        int col = enabled ? 0xFF2E8B57 : 0xFF3A3A3A;
        int border = enabled ? 0xFF3BFF3B : 0xFF555555;
        g.fill(bx, by, bx + BTN_W, by + BTN_H, col);
        g.fill(bx, by, bx + BTN_W, by + 1, border);
        g.fill(bx, by + BTN_H - 1, bx + BTN_W, by + BTN_H, border);
        g.fill(bx, by, bx + 1, by + BTN_H, border);
        g.fill(bx + BTN_W - 1, by, bx + BTN_W, by + BTN_H, border);
        // 标签
        g.drawString(font, Component.translatable("gui.analysis_calibration_mod_1785553869.cosmic_smelter_execute"),
                bx + 3, by + 3, enabled ? 0xFFFFFF : 0x888888);
    }

    /** 渲染耐久交换开关（标签在开关右侧） */
    private void renderDurabilitySwapSwitch(GuiGraphics g, int x, int y) {
        // A 16 by 8 track whose colour follows the toggle; the 6-pixel knob sits at the right end
        // when on and at the left end when off.
        int sx = x + SW_X, sy = y + SW_Y;
        // 轨道
        g.fill(sx, sy, sx + SW_W, sy + SW_H, durabilitySwap ? 0xFF3F7F3F : 0xFF6B3F3F);
        // 滑块
        if (durabilitySwap) {
            g.fill(sx + SW_W - 7, sy + 1, sx + SW_W - 1, sy + SW_H - 1, 0xFF8FE88F);
        } else {
            g.fill(sx + 1, sy + 1, sx + 7, sy + SW_H - 1, 0xFFA0A0A0);
        }
        // 标签文本
        g.drawString(font,
                Component.translatable("gui.analysis_calibration_mod_1785553869.cosmic_smelter_durability_swap"),
                x + SW_LABEL_X, y + 59, 0xFF555555);
    }

    /** 垂直能量条：底部→顶部 蓝→青 渐变填充 */
    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of zero gives an empty bar instead of dividing by zero. The height is
        // truncated: 30 of 100 energy gives 0.3 × 50 = 15 filled rows.
        float fill = menu.getMaxEnergy() > 0
                ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);
        // 背景（深灰）
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // 边框（黑）
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        // 填充：底部蓝色 → 顶部青色渐变
        if (fillHeight > 0) {
            // Filled rows grow upward from the bottom of the bar.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // t is measured from the top of the whole bar, not from the top of the fill, so a
                // partial fill shows only the lower, bluer part of the gradient. At t = 0 the
                // colour is r 0x00, g 0xD2, b 0xFF (cyan); as t nears 1 it goes toward r 0x1E, g
                // 0x78, b 0xDC (blue).
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (0x00 + (0x1E - 0x00) * t);
                int gr = (int) (0x78 + 0x5A * (1 - t));
                int bl = (int) (0xDC + (0xFF - 0xDC) * (1 - t));
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1,
                        0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // 刻度
        for (int div = 1; div < 10; div++) {
            // Nine tick lines at each tenth, using integer division: 50 × 1 / 10 = 5, then 10 and
            // so on up to 45 pixels below the top, drawn in semi-transparent black.
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks are handled here. The checkboxes, the switch and the button are tested
        // in that order, and each hit consumes the click; any other click goes to the standard
        // handler for slot interaction.
        if (button == 0) {
            double lx = mx - leftPos, ly = my - topPos;
            // 复选框
            var list = menu.getEnchantments();
            for (int row = 0; row < VISIBLE_ROWS; row++) {
                int idx = scrollOffset + row;
                if (idx >= list.size()) break;
                // Only the 9 by 9 box is clickable; clicking the enchantment name does nothing
                // here.
                int cy = LIST_Y0 + row * ROW_H;
                if (lx >= CHECKBOX_X && lx < CHECKBOX_X + 9
                        && ly >= cy && ly < cy + 9) {
                    // remove returns false when the index was not present, so one click toggles
                    // the check on or off.
                    if (!checked.remove(idx)) {
                        checked.add(idx);
                    }
                    return true;
                }
            }
            // 耐久交换开关
            if (lx >= SW_X && lx < SW_X + SW_W
                    && ly >= SW_Y && ly < SW_Y + SW_H) {
                durabilitySwap = !durabilitySwap;
                return true;
            }
            // 执行按钮
            if (lx >= BTN_X && lx < BTN_X + BTN_W
                    && ly >= BTN_Y && ly < BTN_Y + BTN_H) {
                // A click on a disabled button is still consumed, but nothing is sent.
                if (canExecute()) {
                    // The HashSet has no order, so the indices are copied and sorted ascending
                    // before sending; {3, 0, 2} becomes [0, 2, 3].
                    List<Integer> indices = new ArrayList<>(checked);
                    indices.sort(Integer::compareTo);
                    PacketDistributor.sendToServer(new ServerboundCosmicSmelterTransferPayload(
                            menu.getMachinePos(), indices, durabilitySwap));
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The scroll area runs horizontally from the checkboxes to the button's left edge and
        // vertically over the four visible rows.
        double lx = mouseX - leftPos, ly = mouseY - topPos;
        // 附魔复选框列表（鼠标在复选框/列表内）
        if (lx >= CHECKBOX_X && lx < BTN_X && ly >= LIST_Y0 && ly < LIST_Y0 + VISIBLE_ROWS * ROW_H) {
            // A positive scrollY (wheel up) lowers the offset, showing earlier entries. The cast
            // truncates, so a delta of 0.5 does not move the list.
            scrollOffset -= (int) scrollY;
            clampScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void clampScroll() {
        // The offset is kept within [0, size - 4]; with 7 entries it can be 0 to 3, and with 4 or
        // fewer it stays 0.
        int max = Math.max(0, menu.getEnchantments().size() - VISIBLE_ROWS);
        scrollOffset = Math.max(0, Math.min(scrollOffset, max));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The standard render and item tooltips come first, so the custom tooltips below are drawn
        // over them; isHovering takes panel-relative coordinates, so the layout constants work
        // directly.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        // 能量 tooltip
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            // %,d adds thousands separators, e.g. "100,000 / 500,000 FE".
            g.renderTooltip(font, Component.literal(
                    String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())
            ), mx, my);
        }
        // 耐久交换开关 tooltip
        if (isHovering(SW_X, SW_Y, SW_W, SW_H, mx, my)) {
            g.renderTooltip(font, Component.translatable(
                    durabilitySwap
                            ? "gui.analysis_calibration_mod_1785553869.cosmic_smelter_durability_swap_on"
                            : "gui.analysis_calibration_mod_1785553869.cosmic_smelter_durability_swap_off"
            ), mx, my);
        }
        // 执行按钮 tooltip
        if (isHovering(BTN_X, BTN_Y, BTN_W, BTN_H, mx, my)) {
            // With no entries or nothing checked, the hint asks for a selection; otherwise
            // canExecute can fail only because energy is too low. When the action can run, no
            // tooltip is shown.
            if (menu.getEnchantments().isEmpty() || checked.isEmpty()) {
                g.renderTooltip(font,
                        Component.translatable("gui.analysis_calibration_mod_1785553869.cosmic_smelter_need_select"), mx, my);
            } else if (!canExecute()) {
                g.renderTooltip(font,
                        Component.translatable("gui.analysis_calibration_mod_1785553869.cosmic_smelter_need_energy"), mx, my);
            }
        }
    }
}
