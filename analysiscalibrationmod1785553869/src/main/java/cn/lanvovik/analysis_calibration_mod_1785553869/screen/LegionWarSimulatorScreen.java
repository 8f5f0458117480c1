/*
 * Draws the client screen for the legion war simulator menu and turns clicks into server requests.
 * Each frame it reads synced values from the menu and limits from LegionWarConfig, then paints a
 * bordered panel, an energy gauge, a scrollable buy list with spawn-egg icons, a deploy selector,
 * status text, reset and extract buttons, and four buff rows. Clicks are hit-tested against the
 * same hard-coded panel coordinates used for drawing. Each accepted action is sent as a
 * ServerboundLegionWarPayload with an action code (0 buy, 1 start, 2 reset, 3 buff, 4 extract), an
 * id and a count. The only local state is the selected mob, the selected count, the scroll index
 * and an egg icon cache; renderLabels clamps the first three, and mouseClicked then relies on
 * those clamped values.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLegionWarPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 模拟战走砖块皮肤：fill_white 填充墙 + 四向边线 + 四角，简洁干净。
 */
public class LegionWarSimulatorScreen extends AbstractContainerScreen<LegionWarSimulatorMenu> {

    // ----- 砖块皮肤 -----
    private static final String N = "autoforge_bricks";
    /**
     * Builds a GUI texture location under namespace N, so "fill_white" becomes
     * textures/gui/fill_white.png in that namespace.
     */
    private static ResourceLocation tex(String n) {
        return ResourceLocation.fromNamespaceAndPath(N, "textures/gui/" + n + ".png");
    }
    private static final ResourceLocation TEX_FILL  = tex("fill_white");
    private static final ResourceLocation TEX_TL    = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR    = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL    = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR    = tex("border_corner_br");
    private static final ResourceLocation TEX_ET    = tex("border_edge_top");
    private static final ResourceLocation TEX_EB    = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL    = tex("border_edge_left");
    private static final ResourceLocation TEX_ER    = tex("border_edge_right");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_SLOT  = tex("slot_default");

    // 左侧能量条（标题右下空白区）
    private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 120;

    // 购买区起始 x
    private static final int BUY_START_X = 30;

    // 右侧配置区
    private static final int CONFIG_X = 164, CONFIG_Y = 18;
    /**
     * renderBg also uses this y for the 18×18 slot frame drawn at x 258, beside the start button.
     */
    private static final int START_Y  = 76;                    // 开始按钮（配置区下方）
    /**
     * The status word, unlock progress and next-enemy preview are placed relative to this y, and
     * render uses STATUS_Y + 22 for the preview's tooltip box, so both places must move together.
     */
    private static final int STATUS_Y = 96;                    // 状态段标题（中段）
    // 右侧常驻按钮：重置、提取
    private static final int RESET_X = 248, RESET_Y = 54, RESET_W = 28, RESET_H = 12;
    /**
     * The extract button spans y 20..32, the extract slot frame sits just below it at y 34..52,
     * and the reset button starts at y 54.
     */
    private static final int EXTRACT_X = 248, EXTRACT_Y = 20, EXTRACT_W = 28, EXTRACT_H = 12;
    // 金币信息行 x
    private static final int GOLD_X = 108;
    // 战斗增益区
    private static final int BUFF_X = 176, BUFF_HEADER_Y = 168, BUFF_START_Y = 180, BUFF_ROW_H = 15;
    /**
     * Buff rows start at y 180, 195, 210 and 225, so the last button ends at y 237, inside the
     * 239-pixel panel.
     */
    private static final int BUFF_BTN_X = 226, BUFF_BTN_W = 34, BUFF_BTN_H = 12;
    /**
     * The first string is the key checked by ownedBuff and canBuyBuff and sent with action 3; the
     * second is the visible label.
     */
    private static final String[][] BUFFS = {
        {"health", "生命恢复"}, {"damage", "伤害提升"},
        {"speed", "速度提升"}, {"defense", "防御提升"},
    };

    // 购买区
    private String selectedMob = "";
    /**
     * Kept at 1 or more and at most the selected mob's stock, both by renderLabels and by the
     * click handlers.
     */
    private int selectedCount = 1;
    // 购买区滚动起始索引（鼠标滚轮翻页）；最多显示 6 行
    private static final int BUY_MAX_ROWS = 6;
    /**
     * Index of the first visible unlocked mob; both mouseScrolled and renderLabels clamp it to
     * 0..size-6.
     */
    private int buyScroll = 0;

    // 蛋图标缓存
    private final Map<String, ItemStack> eggCache = new HashMap<>();
    /**
     * hoveredEggAt uses the same x, so the tooltip box lines up with the drawn slot.
     */
    private static final int EGG_X = 142; // 图标 x

    public LegionWarSimulatorScreen(LegionWarSimulatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Every hard-coded position in this class assumes this 280×239 panel.
        this.imageWidth = 280; this.imageHeight = 239;
        this.titleLabelX = 8; this.titleLabelY = 6;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // B is the border thickness in pixels; the fill and the edges are inset by B so they meet
        // the 5×5 corners exactly.
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight; final int B = 5;
        // 砖块皮肤
        // 填充
        g.blit(TEX_FILL, x + B, y + B, 0f, 0f, W - B*2, H - B*2, 1, 1);
        // 四角
        g.blit(TEX_TL, x, y, 0f, 0f, B, B, B, B);
        // With W = 280, the right-hand corners start at leftPos + 275.
        g.blit(TEX_TR, x + W - B, y, 0f, 0f, B, B, B, B);
        g.blit(TEX_BL, x, y + H - B, 0f, 0f, B, B, B, B);
        g.blit(TEX_BR, x + W - B, y + H - B, 0f, 0f, B, B, B, B);
        // 四向边线
        g.blit(TEX_ET, x + B, y, 0f, 0f, W - B*2, B, 1, B);
        // Each edge passes a texture size of 1 along its length and B across it, so one strip
        // image covers the whole W - 2B (or H - 2B) span.
        g.blit(TEX_EB, x + B, y + H - B, 0f, 0f, W - B*2, B, 1, B);
        g.blit(TEX_EL, x, y + B, 0f, 0f, B, H - B*2, B, 1);
        g.blit(TEX_ER, x + W - B, y + B, 0f, 0f, B, H - B*2, B, 1);
        // 渐变能量条
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // 槽位底框 18×18
        g.blit(TEX_SLOT, x + 258, y + START_Y, 0f, 0f, 18, 18, 18, 18);
        // This frame sits under the extract button and above the reset button.
        g.blit(TEX_SLOT, x + 248, y + 34, 0f, 0f, 18, 18, 18, 18); // 提取槽 18×18 底框

        // 分隔条（全宽，顶部 label 区之下、玩家背包之上）
        g.blit(TEX_SPLIT, x + B, y + 158 - 8, 0f, 0f, W - B*2, 14, 1, 14);
        // The split bar starts at y 150 and is 14 pixels tall, so it overlaps the top of this
        // 162×76 inventory image, which starts at y 157.
        g.blit(TEX_PSLOT, x + 7 - 1, y + 158 - 1, 0f, 0f, 162, 76, 162, 76);
    }

    /**
     * 渐变能量条：槽底 + 上下边框 + 自底向上的渐变填充 + 9 道刻度。
     */
    private void renderEnergyBar(GuiGraphics g, int bx, int by) {
        // h and ew are the bar's inner height and width; the black border lines are drawn 1 pixel
        // outside them.
        final int h = ENERGY_H, ew = ENERGY_W;
        // Reports an empty bar when the max energy is 0 or less, which avoids dividing by zero.
        float ratio = menu.getMaxEnergy() > 0
            ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        // Truncates toward zero; for example 500 of 1000 energy with h = 120 gives 60 filled rows.
        int fillH = (int) (h * ratio);

        // 槽底
        g.fill(bx, by, bx + ew, by + h, 0xFF3D3D3D);
        // 上下 1px 边框
        g.fill(bx - 1, by - 1, bx + ew + 1, by + 1, 0xFF000000);
        g.fill(bx - 1, by + h - 1, bx + ew + 1, by + h + 1, 0xFF000000);

        if (fillH > 0) {
            // 纵向 1px 渐变（仅里面宽度，避开边框）
            for (int i = 0; i < fillH; i++) {
                // Rows run from the top of the filled part down to the last row inside the bar, so
                // the fill grows upward.
                int py = by + h - fillH + i;
                // t is measured against the whole bar, not the filled part, so a given height
                // always gets the same colour: the top edge is (0x00, 0xD2, 0xFF) and the bottom
                // approaches (0x1E, 0x78, 0xDC).
                float t = (float) (py - by) / h; // 0=顶，1=底
                int r = (int) (0x00 + (0x1E - 0x00) * t);
                int gr = (int) (0x78 + (0xD2 - 0x78) * (1f - t));
                int b = (int) (0xDC + (0xFF - 0xDC) * (1f - t));
                int color = 0xFF000000 | (r << 16) | (gr << 8) | b;
                // Leaves a 1-pixel column of the dark background on each side of the fill.
                g.fill(bx + 1, py, bx + ew - 1, py + 1, color);
            }
        }
        // 9 道刻度线（10 等分）
        for (int i = 1; i < 10; i++) {
            // With h = 120 the ticks fall 12 pixels apart, at by + 12 through by + 108; the alpha
            // 0x66 lets the fill show through.
            int py = by + (h * i) / 10;
            g.fill(bx, py, bx + ew, py + 1, 0x66000000);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(this.font, this.title, titleLabelX, titleLabelY, 0x404040);

        // ----- 顶部资源行 -----
        g.drawString(this.font, "硬币: " + menu.getSyncedCoins(), BUY_START_X, 18, 0xFFD700);
        g.drawString(this.font, "金币: " + menu.getSyncedGoldCoins(), GOLD_X, 18, 0xFFD700);

        // ----- 购买区 -----
        List<String> unlocked = menu.getSyncedUnlocked();
        // The pool is used only for the size shown in the unlock progress.
        List<? extends String> pool = LegionWarConfig.CONFIG.monsterPool.get();
        g.drawString(this.font, "== 怪物购买 ==", BUY_START_X, 32, 0x9BE6FF);
        // 滚动：钳住 buyScroll 在合法范围
        int maxBuyScroll = Math.max(0, unlocked.size() - BUY_MAX_ROWS);
        // The unlocked list can shrink after a sync, so the scroll index is re-clamped every frame
        // and not only when scrolling.
        if (buyScroll > maxBuyScroll) buyScroll = maxBuyScroll;
        int rowY = 44;
        int visStart = Math.min(buyScroll, unlocked.size());
        // For example, 8 unlocked mobs with buyScroll 2 shows indices 2 through 7.
        int visEnd = Math.min(unlocked.size(), buyScroll + BUY_MAX_ROWS);
        for (int vi = visStart; vi < visEnd; vi++) {
            String id = unlocked.get(vi);
            // The fee shown here comes from feeFor, the same check canBuy uses to enable the
            // button.
            int fee = feeFor(id);
            int stock = menu.getSyncedStock().getOrDefault(id, 0);
            String name = shortId(id);
            // 蛋槽（深色底 + 1px 边框）
            int slotX = EGG_X;
            g.fill(slotX, rowY, slotX+18, rowY+18, 0xFF1A1A1A);
            g.fill(slotX, rowY, slotX+18, rowY+1, 0xFF3BFF3B);
            g.fill(slotX, rowY+17, slotX+18, rowY+18, 0xFF3BFF3B);
            g.fill(slotX, rowY, slotX+1, rowY+18, 0xFF3BFF3B);
            g.fill(slotX+17, rowY, slotX+18, rowY+18, 0xFF3BFF3B);
            ItemStack egg = eggFor(id);
            if (!egg.isEmpty()) {
                g.renderItem(egg, slotX + 1, rowY + 1);
            }
            // The final false draws the text without a shadow.
            g.drawString(this.font, name + "  [费" + fee + " 存" + stock + "]", BUY_START_X, rowY + 4, 0x404040, false);
            // This width must match the 28 used for hit-testing in mouseClicked.
            int btnLbl_buy_w = 28;
            // 购买按钮（可买为绿色，否则灰色）
            drawButton(g, BUY_X(id), rowY, btnLbl_buy_w, 12, "购买",
                canBuy(id) ? 0xFF2E8B57 : 0xFF3A3A3A);
            // Rows are 16 pixels apart, so the 18-pixel egg frames of neighbouring rows overlap by
            // 2 pixels.
            rowY += 16;
        }

        // ----- 配置区 -----
        int cfgStartY = CONFIG_Y;
        g.drawString(this.font, "== 出战配置 ==", CONFIG_X, cfgStartY, 0x9BE6FF);
        // Built in unlocked order from mobs with stock of at least 1; mouseClicked rebuilds the
        // same list, so the cycle order is the same in both places.
        List<String> deployable = new ArrayList<>();
        for (String id : unlocked) {
            if (menu.getSyncedStock().getOrDefault(id, 0) >= 1) deployable.add(id);
        }
        if (deployable.isEmpty()) {
            g.drawString(this.font, "(无可出战怪物)", CONFIG_X, cfgStartY + 12, 0xFF8888);
        } else {
            int idx = Math.max(0, deployable.indexOf(selectedMob));
            // Falls back to the first deployable mob when nothing is selected or the selected
            // mob's stock has dropped to 0; clicks then act on this corrected value.
            if (selectedMob.isEmpty() || !deployable.contains(selectedMob)) selectedMob = deployable.get(0);
            String mobLbl = "< " + shortId(selectedMob) + " >";
            drawButton(g, CONFIG_X, cfgStartY + 12, 60, 10, mobLbl, 0xFF333333);
            int avail = menu.getSyncedStock().getOrDefault(selectedMob, 0);
            // For example, a count of 5 with stock 3 drops to 3; stock is at least 1 here because
            // the selection is deployable.
            if (selectedCount > avail) selectedCount = Math.max(1, avail);
            g.drawString(this.font, "数量: " + selectedCount, CONFIG_X, cfgStartY + 26, 0xFFFFFF);
            drawButton(g, CONFIG_X, cfgStartY + 38, 28, 10, "- 数量", 0xFF555555);
            drawButton(g, CONFIG_X + 32, cfgStartY + 38, 28, 10, "+ 数量", 0xFF555555);
        }

        // 开始按钮
        boolean canStart = menu.canStart() && !deployable.isEmpty()
            && selectedCount >= 1
            && menu.getSyncedStock().getOrDefault(selectedMob, 0) >= selectedCount;
        // The start condition matches the one in mouseClicked, which is checked inside its own
        // non-empty deployable branch.
        drawButton(g, CONFIG_X, START_Y, 88, 14, "开始战斗", canStart ? 0xFF2E8B57 : 0xFF3A3A3A);

        // ----- 中段状态 -----
        // 出战状态行
        g.drawString(this.font, "== 状态 ==", CONFIG_X, STATUS_Y, 0x9BE6FF);
        int statusLineY = STATUS_Y;
        int statusX = CONFIG_X + 60;
        if (menu.isBattleActive()) {
            g.drawString(this.font, "战斗中", statusX, statusLineY, 0xE8A33D);
        } else if (menu.getSettleCooldown() > 0) {
            // Converts ticks to whole seconds rounded up at 20 ticks per second: 21 ticks shows 2s
            // and 20 ticks shows 1s.
            int sec = (menu.getSettleCooldown() + 19) / 20;
            g.drawString(this.font, "冷却" + sec + "s", statusX, statusLineY, 0xE8A33D);
        } else {
            g.drawString(this.font, "待机", statusX, statusLineY, 0x8FBF5E);
        }
        // 解锁进度
        g.drawString(this.font, "解锁" + unlocked.size() + "/" + pool.size(), statusX, statusLineY + 11, 0xFFFFFF);
        // 下一个敌人预览（状态段下方）
        String nextEnemy = menu.getSyncedNextEnemy();
        // The preview appears only when the server has sent a non-empty enemy id.
        if (!nextEnemy.isEmpty()) {
            // The same 18×18 framed slot as a buy row, placed 22 pixels below the status header.
            int ex = CONFIG_X, ey = statusLineY + 22;
            g.fill(ex, ey, ex+18, ey+18, 0xFF1A1A1A);
            g.fill(ex, ey, ex+18, ey+1, 0xFF3BFF3B);
            g.fill(ex, ey+17, ex+18, ey+18, 0xFF3BFF3B);
            g.fill(ex, ey, ex+1, ey+18, 0xFF3BFF3B);
            g.fill(ex+17, ey, ex+18, ey+18, 0xFF3BFF3B);
            ItemStack egg = eggFor(nextEnemy);
            if (!egg.isEmpty()) {
                g.renderItem(egg, ex + 1, ey + 1);
            }
            g.drawString(this.font, shortId(nextEnemy), ex + 20, ey + 4, 0xE0E0E0);
        }

        // Shown in the active red only when no battle is running, which is the same condition that
        // lets a click through.
        drawButton(g, RESET_X, RESET_Y, RESET_W, RESET_H, "重置",
            menu.isBattleActive() ? 0xFF3A3A3A : 0xFF8B0000);
        drawButton(g, EXTRACT_X, EXTRACT_Y, EXTRACT_W, EXTRACT_H, "提取",
            canExtract() ? 0xFF2E8B57 : 0xFF3A3A3A);

        // ----- 战斗增益区 (180) -----
        int buffCost = LegionWarConfig.CONFIG.buffCost.get();
        g.drawString(this.font, "== 战斗增益 ==", BUFF_X, BUFF_HEADER_Y, 0x9BE6FF);
        int by = BUFF_START_Y;
        for (String[] b : BUFFS) {
            boolean owned = ownedBuff(b[0]);
            // The label turns green once the buff is owned.
            g.drawString(this.font, b[1] + "费" + buffCost, BUFF_X, by + 2, owned ? 0x8FBF5E : 0x404040, false);
            drawButton(g, BUFF_BTN_X, by, BUFF_BTN_W, BUFF_BTN_H,
                owned ? "已购" : "购买",
                canBuyBuff(b[0]) ? 0xFF2E8B57 : 0xFF3A3A3A);
            by += BUFF_ROW_H;
        }
    }


    /**
     * Maps a buff key to its synced flag; any other key counts as not owned.
     */
    private boolean ownedBuff(String b) {
        return switch (b) {
            case "health" -> menu.getSyncedHealthRegen(); case "damage" -> menu.getSyncedDamageBoost();
            case "speed" -> menu.getSyncedSpeedBoost(); case "defense" -> menu.getSyncedDefenseBoost();
            default -> false;
        };
    }

    /**
     * The cost is read from the config on each call, and the same value is shown in the row label.
     */
    private boolean canBuyBuff(String b) {
        return !ownedBuff(b) && !menu.isBattleActive()
            && menu.getSyncedCoins() >= LegionWarConfig.CONFIG.buffCost.get();
    }

    /**
     * Extraction needs no active battle, at least one gold coin, and an empty menu slot 1.
     */
    private boolean canExtract() {
        return !menu.isBattleActive() && menu.getSyncedGoldCoins() >= 1
            && !menu.getSlot(1).hasItem();
    }

    // ----- 配置数据 -----
    /** 价格：在已解锁列表中的序号 + 1，最低 1 */
    private int feeFor(String id) {
        // The price is the mob's position in the unlocked list plus one: the first mob costs 1 and
        // the third costs 3, and an id that is not in the list (index -1) is clamped to 1.
        int idx = menu.getSyncedUnlocked().indexOf(id);
        return Math.max(1, idx + 1);
    }

    /**
     * The buy button's green colour and the click both depend on this check.
     */
    private boolean canBuy(String id) {
        return menu.getSyncedCoins() >= feeFor(id) && !menu.isBattleActive();
    }

    /**
     * Ignores the id and always returns 110, so every buy button spans x 110..138, left of the egg
     * slot at 142.
     */
    private int BUY_X(String id) { return 30 + 80; }

    // ----- 蛋图标 -----
    private ItemStack eggFor(String entityId) {
        // Empty results are cached too, so each id is looked up at most once for the life of this
        // screen.
        ItemStack cached = eggCache.get(entityId);
        if (cached != null) return cached;
        ItemStack egg = computeEgg(entityId);
        eggCache.put(entityId, egg);
        return egg;
    }

    /** 由实体 id 查生怪蛋；找不到则返回空 */
    private ItemStack computeEgg(String entityId) {
        // Without a client level there is no registry access, so no egg is resolved.
        if (this.minecraft == null || this.minecraft.level == null) return ItemStack.EMPTY;
        // tryParse returns null for a malformed id, and that id then gets no icon.
        ResourceLocation rl = ResourceLocation.tryParse(entityId);
        if (rl == null) return ItemStack.EMPTY;
        EntityType<?> type = this.minecraft.level.registryAccess()
            .registryOrThrow(Registries.ENTITY_TYPE).getOptional(rl).orElse(null);
        if (type == null) return ItemStack.EMPTY;
        // Entity types without a spawn egg yield null here and so show an empty slot.
        SpawnEggItem egg = SpawnEggItem.byId(type);
        return egg != null ? new ItemStack(egg) : ItemStack.EMPTY;
    }

    /** 鼠标移到购买列表蛋上：返回对应 ItemStack（用于悬停 tooltip）。 */
    @Nullable
    private ItemStack hoveredEggAt(double mx, double my) {
        // Works out the visible rows the same way renderLabels does, 16 pixels apart from y 44,
        // and tests only the 18×18 egg box at EGG_X.
        double lx = mx - leftPos, ly = my - topPos;
        int rowY = 44;
        List<String> unlocked = menu.getSyncedUnlocked();
        int visStart = Math.min(buyScroll, unlocked.size());
        int visEnd = Math.min(unlocked.size(), buyScroll + BUY_MAX_ROWS);
        for (int vi = visStart; vi < visEnd; vi++) {
            if (in(lx, ly, EGG_X, rowY, 18, 18)) {
                return eggFor(unlocked.get(vi));
            }
            rowY += 16;
        }
        return null;
    }

    // ----- 工具 -----
    private static String shortId(String id) {
        // Drops everything up to the first colon, so "minecraft:zombie" becomes "zombie"; an id
        // with no colon is returned whole.
        int i = id.indexOf(':');
        return i >= 0 ? id.substring(i + 1) : id;
    }

    /** 砖块风按钮：纯色填充 + 四周 1px 边框 + 文字 */
    private void drawButton(GuiGraphics g, int bx, int by, int w, int h, String label, int fillColor) {
        // 单层填充 + 1px 边框
        g.fill(bx, by, bx + w, by + h, fillColor);
        // Four 1-pixel green strips, on the top, bottom, left and right inside the button's
        // bounds.
        g.fill(bx, by, bx + w, by + 1, 0xFF3BFF3B);
        g.fill(bx, by + h - 1, bx + w, by + h, 0xFF3BFF3B);
        g.fill(bx, by, bx + 1, by + h, 0xFF3BFF3B);
        g.fill(bx + w - 1, by, bx + w, by + h, 0xFF3BFF3B);
        // 估算文字宽度，放得下时左边距 4，否则 2
        int tw = label.length() * 4 + 4;
        if (tw <= w) {
            g.drawString(this.font, label, bx + 4, by + 2, 0xFFFFFF);
        } else {
            g.drawString(this.font, label, bx + 2, by + 2, 0xFFFFFF);
        }
    }

    // ----- 输入 -----
    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // The scroll area covers x 30..160 and y 44..140, the six visible buy rows.
        double lx = mx - leftPos, ly = my - topPos;
        int ax = 30, ay = 44, aw = 130, ah = 16 * BUY_MAX_ROWS;
        if (in(lx, ly, ax, ay, aw, ah)) {
            int max = Math.max(0, menu.getSyncedUnlocked().size() - BUY_MAX_ROWS);
            // Scrolling up (positive scrollY) moves toward index 0; for example, buyScroll 2 with
            // scrollY 1 becomes 1. The cast truncates fractional deltas below 1 to no movement.
            buyScroll = Math.max(0, Math.min(max, buyScroll - (int) scrollY));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled; the others go straight to the container's default
        // handling.
        if (button != 0) return super.mouseClicked(mx, my, button);
        double lx = mx - leftPos, ly = my - topPos;

        List<String> unlocked = menu.getSyncedUnlocked();
        int rowY = 44;
        int visStart = Math.min(buyScroll, unlocked.size());
        int visEnd = Math.min(unlocked.size(), buyScroll + BUY_MAX_ROWS);
        for (int vi = visStart; vi < visEnd; vi++) {
            String id = unlocked.get(vi);
            // A click on an unaffordable buy button does nothing here and falls through to the
            // checks below.
            if (in(lx, ly, BUY_X(id), rowY, 28, 12)) {
                if (canBuy(id)) {
                    PacketDistributor.sendToServer(
                        new ServerboundLegionWarPayload(0, id, 0));
                    return true;
                }
            }
            rowY += 16;
        }

        // 配置区（含开始按钮）
        int cfgStartY = CONFIG_Y;
        List<String> deployable = new ArrayList<>();
        for (String id : unlocked) {
            if (menu.getSyncedStock().getOrDefault(id, 0) >= 1) deployable.add(id);
        }
        if (!deployable.isEmpty()) {
            // 切换怪物：宽按钮命中（CONFIG_X..CONFIG_X+60, cfgStartY+12..+22）
            if (in(lx, ly, CONFIG_X, cfgStartY + 12, 60, 10)) {
                int idx = deployable.indexOf(selectedMob);
                idx = (idx + 1) % deployable.size();
                selectedMob = deployable.get(idx);
                selectedCount = 1;
                return true;
            }
            int avail = menu.getSyncedStock().getOrDefault(selectedMob, 0);
            // 减
            if (in(lx, ly, CONFIG_X, cfgStartY + 38, 28, 10)) {
                selectedCount = Math.max(1, selectedCount - 1);
                return true;
            }
            // 加：以 playerMaxCount 和 avail 取较小值
            if (in(lx, ly, CONFIG_X + 32, cfgStartY + 38, 28, 10)) {
                // The count is capped by both stock and the configured limit; for example, stock 5
                // and a limit of 3 stop at 3, and a cap of 0 still leaves the count at 1.
                int cap = Math.min(avail, LegionWarConfig.CONFIG.playerMaxCount.get());
                selectedCount = Math.min(Math.max(1, cap), selectedCount + 1);
                return true;
            }
            boolean canStart = menu.canStart() && selectedCount >= 1
                && menu.getSyncedStock().getOrDefault(selectedMob, 0) >= selectedCount;
            if (in(lx, ly, CONFIG_X, START_Y, 88, 14) && canStart) {
                PacketDistributor.sendToServer(
                    new ServerboundLegionWarPayload(1, selectedMob, selectedCount));
                return true;
            }
        }

        // 重置按钮（始终可见，在战斗中禁用）
        if (in(lx, ly, RESET_X, RESET_Y, RESET_W, RESET_H) && !menu.isBattleActive()) {
            PacketDistributor.sendToServer(
                new ServerboundLegionWarPayload(2, "", 0));
            return true;
        }
        // 提取按钮（始终可见，受 canExtract 约束）
        if (in(lx, ly, EXTRACT_X, EXTRACT_Y, EXTRACT_W, EXTRACT_H) && canExtract()) {
            // Action 4 (extract) carries no id or count.
            PacketDistributor.sendToServer(
                new ServerboundLegionWarPayload(4, "", 0));
            return true;
        }
        // 增益区
        int by = BUFF_START_Y;
        for (String[] b : BUFFS) {
            // Action 3 sends the buff key from the first column of BUFFS.
            if (in(lx, ly, BUFF_BTN_X, by, BUFF_BTN_W, BUFF_BTN_H) && canBuyBuff(b[0])) {
                PacketDistributor.sendToServer(
                    new ServerboundLegionWarPayload(3, b[0], 0));
                return true;
            }
            by += BUFF_ROW_H;
        }
        // Clicks that hit no custom button reach the default container handling, such as slot
        // clicks.
        return super.mouseClicked(mx, my, button);
    }

    /**
     * A half-open rectangle test: the right and bottom edges are outside, so adjacent boxes never
     * both match.
     */
    private static boolean in(double lx, double ly, int x, int y, int w, int h) {
        return lx >= x && lx < x + w && ly >= y && ly < y + h;
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The base render draws the background, slots and labels first, so tooltips are painted on
        // top.
        super.render(g, mx, my, pt);
        // 购买列表蛋：先尝试悬停 tooltip
        ItemStack hoveredEgg = hoveredEggAt(mx, my);
        // The buy-list egg tooltip takes priority and returns early, skipping the normal slot
        // tooltip for this frame.
        if (hoveredEgg != null && !hoveredEgg.isEmpty()) {
            g.renderTooltip(this.font, hoveredEgg, mx, my);
            return;
        }
        // 下一个敌人蛋悬停 tooltip（鼠标在 CONFIG_X, STATUS_Y+22, 18×18 区域）
        String nextEnemy = menu.getSyncedNextEnemy();
        if (!nextEnemy.isEmpty()) {
            double lx = mx - leftPos, ly = my - topPos;
            int ex = CONFIG_X, ey = STATUS_Y + 22;
            // Uses the same box as the preview drawn in renderLabels.
            if (in(lx, ly, ex, ey, 18, 18)) {
                ItemStack enemyEgg = eggFor(nextEnemy);
                if (!enemyEgg.isEmpty()) {
                    g.renderTooltip(this.font, enemyEgg, mx, my);
                    return;
                }
            }
        }
        // Falls back to the standard tooltip for a hovered slot when no egg is hovered.
        this.renderTooltip(g, mx, my);
    }
}
