/*
 * Draws the machine's screen from the synced menu state and turns clicks and typing into server
 * payloads. It draws a textured bordered panel, then an energy bar, four mode buttons and the
 * input slot. Below them it shows either the output slot with a progress strip or, in TWIST_MATH
 * mode, a number box with OK and reset buttons. Clicks on a mode button send a config payload. In
 * twist mode a click focuses the box, OK sends the parsed number, and reset sends the input item's
 * default stack limit. Focus lives in `twistBoxFocused`, not in the widget system. `render` pushes
 * it to the box each frame, and the key and char handlers swallow input while it is set.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.PropertyUsurperBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundPropertyUsurperConfigPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundPropertyUsurperTwistPayload;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class PropertyUsurperScreen extends AbstractContainerScreen<PropertyUsurperMenu> {

    private static final String NS = "autoforge_bricks";
    /**
     * Builds `textures/gui/<name>.png` under the NS namespace.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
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
    private static final ResourceLocation TEX_DNA = ResourceLocation.fromNamespaceAndPath(
            "analysis_calibration_mod_1785553869",
            "textures/gui/property_usurper_dna.png");

    /**
     * All layout constants are offsets from the panel's top-left corner (`leftPos`, `topPos`).
     */
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = 60;

    private static final int MODE_Y = 16;
    private static final int MODE_H = 12;
    private static final int MODE_W = 35;
    /**
     * Four 35 px buttons placed 37 px apart leave 2 px gaps; the last one ends at x 169.
     */
    private static final int[] MODE_XS = {23, 60, 97, 134};

    /**
     * These repeat the menu's slot positions. Frames are drawn 1 px up and left because an 18 px
     * frame surrounds a 16 px item.
     */
    private static final int INPUT_X = 44;
    private static final int INPUT_Y = 36;
    private static final int OUTPUT_X = 124;
    private static final int OUTPUT_Y = 36;
    private static final int DNA_X = 70;
    private static final int DNA_Y = 37;
    private static final int DNA_W = 46;
    private static final int DNA_H = 14;
    private static final int TWIST_BOX_X = 44;
    private static final int TWIST_BOX_Y = 58;
    private static final int TWIST_BOX_W = 62;
    private static final int TWIST_BOX_H = 10;
    private static final int TWIST_OK_X = 108;
    private static final int TWIST_OK_Y = 56;
    private static final int TWIST_OK_W = 20;
    private static final int TWIST_OK_H = 14;
    private static final int TWIST_RESET_X = 130;
    private static final int TWIST_RESET_Y = 56;
    private static final int TWIST_RESET_W = 34;
    private static final int TWIST_RESET_H = 14;

    private static final int SPLIT_Y = 150;

    /**
     * The box is not registered as a child widget, so this class draws it and feeds it input
     * itself. `twistBoxFocused` is the source of truth for its focus.
     */
    private EditBox twistBox;
    private boolean twistBoxFocused = false;

    public PropertyUsurperScreen(PropertyUsurperMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 176;
        // 241 fits the player slot texture at y 160 (height 76, ending at 236) plus the 5 px
        // bottom border.
        this.imageHeight = 241;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 150;
    }

    @Override
    protected void init() {
        super.init();
        // Recreated on each `init`, so the typed value resets when the screen is rebuilt. Three
        // characters allow 999, which `parseTwistNumber` later clamps to 512.
        twistBox = new EditBox(this.font, leftPos + TWIST_BOX_X, topPos + TWIST_BOX_Y, TWIST_BOX_W, TWIST_BOX_H,
                Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_twist_hint"));
        twistBox.setMaxLength(3);
        twistBox.setCanLoseFocus(true);
        twistBox.setBordered(false);
        twistBox.setValue("");
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos; int y = topPos; int W = imageWidth; int H = imageHeight;
        // The border goes down first: a 1 px fill texture covers the interior, the edge strips
        // span between the 5 px corners, and the controls are drawn over them.
        g.blit(TEX_FILL, x + 5, y + 5, 0.0f, 0.0f, W - 10, H - 10, 1, 1);
        g.blit(TEX_TL, x, y, 0.0f, 0.0f, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0.0f, 0.0f, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0.0f, 0.0f, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0.0f, 0.0f, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0.0f, 0.0f, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0.0f, 0.0f, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0.0f, 0.0f, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0.0f, 0.0f, 5, H - 10, 5, 1);
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderModeSelector(g, x, y);
        g.blit(TEX_SLOT, x + INPUT_X - 1, y + INPUT_Y - 1, 0.0f, 0.0f, 18, 18, 18, 18);
        // Outside twist mode this draws the output frame and progress strip; in twist mode, the
        // twist controls take their place.
        if (menu.getMode() != PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal()) {
            g.blit(TEX_SLOT, x + OUTPUT_X - 1, y + OUTPUT_Y - 1, 0.0f, 0.0f, 18, 18, 18, 18);
            renderDnaProgress(g, x, y);
        } else {
            renderTwistArea(g, x, y);
        }
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0.0f, 0.0f, W - 10, 14, 1, 14);
        g.blit(TEX_PSLOT, x + 7, y + 160, 0.0f, 0.0f, 162, 76, 162, 76);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A zero maximum gives an empty bar instead of dividing by zero. For example, 25000/100000
        // is 0.25, which fills 15 of 60 px from the bottom.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0.0f;
        int fillHeight = (int) (ENERGY_H * fill);
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        // Only the top and bottom get black 2 px lines.
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        if (fillHeight > 0) {
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                // `t` is measured from the bar's top, not from the fill. Rows near the top are
                // brighter blue (60,170,255), and the bottom row fades toward (80,90,200), so a
                // partial bar shows the darker lower part of the gradient.
                float t = (float)(py - barY) / ENERGY_H;
                int r = (int)(60 + 20 * t); int gr = (int)(90 + 80 * (1.0f - t)); int bl = (int)(200 + 55 * (1.0f - t));
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }
        // Nine tick lines at tenths; for example, div 1 falls at barY+6.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    private void renderModeSelector(GuiGraphics g, int x, int y) {
        String[] labels = {
                Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_mode_deprive").getString(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_mode_gourmand").getString(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_mode_rearm").getString(),
                Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_mode_twist").getString()
        };
        int current = menu.getMode();
        for (int i = 0; i < 4; i++) {
            int bx = x + MODE_XS[i]; int by = y + MODE_Y;
            boolean selected = (i == current);
            g.fill(bx, by, bx + MODE_W, by + MODE_H, 0xFF2B2B2B);
            g.fill(bx + 1, by + 1, bx + MODE_W - 1, by + MODE_H - 1, selected ? 0xFF3F3F6F : 0xFF202020);
            if (selected) g.fill(bx, by, bx + MODE_W, by + 1, 0xFF9FAFE0);
            // Labels are drawn at 0.55 scale to fit the 35 px buttons.
            drawTextCentered(g, labels[i], bx + MODE_W / 2.0f, by + 6.0f, 0.55f, selected ? 0xFFE8E8FF : 0xFF909090);
        }
    }

    private void renderDnaProgress(GuiGraphics g, int x, int y) {
        int dx = x + DNA_X;
        int dy = y + DNA_Y;
        g.fill(dx - 1, dy - 1, dx + DNA_W + 1, dy + DNA_H + 1, 0xFF2B2B2B);
        g.fill(dx, dy, dx + DNA_W, dy + DNA_H, 0xFF101010);
        int progress = menu.getProgress();
        int maxProgress = menu.getMaxProgress();
        // Both values must be positive to draw progress. The clip width floors at 2 px so small
        // progress still shows. For example, 30 of 200 gives 46*30/200 = 6.9, which becomes 6 px.
        // The scissor then shows only the left part of the strip texture.
        if (progress > 0 && maxProgress > 0) {
            int clipW = Math.max(2, (int)((float) DNA_W * progress / maxProgress));
            g.enableScissor(x + DNA_X, y + DNA_Y, x + DNA_X + clipW, y + DNA_Y + DNA_H);
            g.blit(TEX_DNA, dx, dy, 0.0f, 0.0f, DNA_W, DNA_H, DNA_W, DNA_H);
            g.disableScissor();
        } else {
            drawTextCentered(g, "→", dx + DNA_W / 2.0f, dy + DNA_H / 2.0f, 0.7f, 0xFF707070);
        }
    }

    private void renderTwistArea(GuiGraphics g, int x, int y){
        g.fill(x + TWIST_BOX_X - 1, y + TWIST_BOX_Y - 1, x + TWIST_BOX_X + TWIST_BOX_W + 1, y + TWIST_BOX_Y + TWIST_BOX_H + 1, 0xFF2B2B2B);
        g.fill(x + TWIST_BOX_X, y + TWIST_BOX_Y, x + TWIST_BOX_X + TWIST_BOX_W, y + TWIST_BOX_Y + TWIST_BOX_H, 0xFF101010);
        int bx = x + TWIST_OK_X, by = y + TWIST_OK_Y;
        g.fill(bx, by, bx + TWIST_OK_W, by + TWIST_OK_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + TWIST_OK_W - 1, by + TWIST_OK_H - 1, 0xFF2F4F2F);
        drawTextCentered(g, "OK", bx + TWIST_OK_W / 2.0f, by + TWIST_OK_H / 2.0f, 0.7f, 0xFFFFFFFF);

        int rx = x + TWIST_RESET_X, ry = y + TWIST_RESET_Y;
        g.fill(rx, ry, rx + TWIST_RESET_W, ry + TWIST_RESET_H, 0xFF2B2B2B);
        g.fill(rx + 1, ry + 1, rx + TWIST_RESET_W - 1, ry + TWIST_RESET_H - 1, 0xFF4F2F2F);
        drawTextCentered(g, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_twist_reset_btn").getString(), rx + TWIST_RESET_W / 2.0f, ry + TWIST_RESET_H / 2.0f, 0.55f, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled, and hit tests use panel-local coordinates. A click on
        // the already-selected mode is still consumed but sends nothing.
        if (button == 0) {
            double lx = mouseX - leftPos; double ly = mouseY - topPos;
            for (int i = 0; i < 4; i++) {
                if (lx >= MODE_XS[i] && lx < MODE_XS[i] + MODE_W && ly >= MODE_Y && ly < MODE_Y + MODE_H) {
                    if (menu.getMode() != i) PacketDistributor.sendToServer(new ServerboundPropertyUsurperConfigPayload(i));
                    return true;
                }
            }
            if (menu.getMode() == PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal()) {
                if (lx >= TWIST_BOX_X && lx < TWIST_BOX_X + TWIST_BOX_W && ly >= TWIST_BOX_Y && ly < TWIST_BOX_Y + TWIST_BOX_H) {
                    twistBoxFocused = true;
                    return true;
                }
                // Any other click in twist mode removes focus before the buttons are checked. A
                // click on a slot therefore unfocuses the box and then falls through to the
                // default handling.
                twistBoxFocused = false;
                if (lx >= TWIST_OK_X && lx < TWIST_OK_X + TWIST_OK_W && ly >= TWIST_OK_Y && ly < TWIST_OK_Y + TWIST_OK_H) {
                    int number = parseTwistNumber();
                    PacketDistributor.sendToServer(new ServerboundPropertyUsurperTwistPayload(number, false));
                    return true;
                }
                if (lx >= TWIST_RESET_X && lx < TWIST_RESET_X + TWIST_RESET_W && ly >= TWIST_RESET_Y && ly < TWIST_RESET_Y + TWIST_RESET_H) {
                    // An empty input gives 0, so nothing is sent, but the click is still consumed.
                    int originalMax = getInputOriginalMax();
                    if (originalMax > 0) {
                        twistBox.setValue(String.valueOf(originalMax));
                        PacketDistributor.sendToServer(new ServerboundPropertyUsurperTwistPayload(originalMax, false));
                    }
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private int getInputOriginalMax(){
        ItemStack in = menu.slots.get(PropertyUsurperMenu.INPUT_SLOT_INDEX).getItem();
        if (in.isEmpty()) return 0;
        // The item's default max stack size is clamped to 1–512. For example, an item that stacks
        // to 16 yields 16.
        return Math.max(1, Math.min(512, in.getItem().getDefaultMaxStackSize()));
    }

    private int parseTwistNumber(){
        // Text that fails to parse falls back to 1, and the result is clamped to 1–512. For
        // example, "0" becomes 1 and "999" becomes 512.
        String s = twistBox == null ? "" : twistBox.getValue().trim();
        int n = 1;
        try { n = Integer.parseInt(s); } catch (NumberFormatException ignored) {}
        return Math.max(1, Math.min(512, n));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // While the box is focused, only digits are inserted and every other character is
        // consumed.
        if (twistBoxFocused && menu.getMode() == PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal()) {
            if (codePoint >= '0' && codePoint <= '9') {
                twistBox.insertText(String.valueOf(codePoint));
            }
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (twistBoxFocused && menu.getMode() == PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal()) {
            // Swallowing the inventory key stops a typed key from closing the screen.
            if (minecraft != null && minecraft.options.keyInventory.isActiveAndMatches(InputConstants.getKey(keyCode, scanCode))) {
                return true;
            }
            // The box handles its own editing keys, such as backspace and the arrow keys.
            if (twistBox != null && twistBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            // Other keys except escape are swallowed while typing, so hotbar and drop keys don't
            // act on the hovered slot.
            if (keyCode != InputConstants.KEY_ESCAPE) {
                return true;
            }
        }
        // Escape reaches here and gets the default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // The box is drawn after `super.render` so it sits above the background and slots. Its
        // focus is reapplied each frame because no widget system manages it. A grey hint fills the
        // box while it is empty.
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
        if (menu.getMode() == PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal() && twistBox != null) {
            twistBox.setFocused(twistBoxFocused);
            twistBox.render(g, mx, my, pt);
            if (twistBox.getValue().isEmpty()) {
                drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_twist_hint").getString(),
                        leftPos + TWIST_BOX_X + 2, topPos + TWIST_BOX_Y + 2, 0.6f, 0xFF606060);
            }
        }
        // `isHovering` takes panel-relative coordinates. The tooltip prints both values with
        // grouped digits, such as "25,000 / 100,000 FE".
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my)) {
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
        }
        for (int i = 0; i < 4; i++) {
            if (isHovering(MODE_XS[i], MODE_Y, MODE_W, MODE_H, mx, my)) {
                // Tooltip keys end in the button index, 0 to 3.
                g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_mode_tip_" + i), mx, my);
            }
        }
        if (menu.getMode() != PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal() && isHovering(DNA_X, DNA_Y, DNA_W, DNA_H, mx, my)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_progress",
                    menu.getProgress(), menu.getMaxProgress()), mx, my);
        }
        if (menu.getMode() == PropertyUsurperBlockEntity.Mode.TWIST_MATH.ordinal()) {
            if (isHovering(TWIST_OK_X, TWIST_OK_Y, TWIST_OK_W, TWIST_OK_H, mx, my)) {
                g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_twist_ok_tip"), mx, my);
            }
            if (isHovering(TWIST_RESET_X, TWIST_RESET_Y, TWIST_RESET_W, TWIST_RESET_H, mx, my)) {
                g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.property_usurper_twist_reset_tip"), mx, my);
            }
        }
    }

    /**
     * Translating to the center and then scaling makes the `-width/2, -4` offset scale with the
     * text, so it stays centered at any scale; 4 is roughly half a font line.
     */
    private void drawTextCentered(GuiGraphics g, String text, double cx, double cy, float scale, int color) {
        PoseStack pose = g.pose(); pose.pushPose();
        pose.translate(cx, cy, 0.0); pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, -font.width(text) / 2, -4, color);
        pose.popPose();
    }

    /**
     * Same scaling as above, but anchored at the top-left corner instead of centered.
     */
    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack pose = g.pose(); pose.pushPose();
        pose.translate(x, y, 0.0f); pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color); pose.popPose();
    }
}
