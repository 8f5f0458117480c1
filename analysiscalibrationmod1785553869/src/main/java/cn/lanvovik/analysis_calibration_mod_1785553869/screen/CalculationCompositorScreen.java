/*
 * Client-side screen for the calculation compositor menu: it draws a bordered panel with an energy
 * bar, a progress bar, a fluid tank slot, a scrollable two-column list of component characters
 * with their library counts, and a text box with back, lock, delete and OK buttons above the
 * player inventory. Left clicks are routed by hit-testing GUI-relative rectangles in a fixed
 * order, and those that match a button send a serverbound payload or edit the box locally. The
 * screen keeps its own focus flag for the box, fed by mouseClicked and read by charTyped,
 * keyPressed and render. The shared scrollRow drives both list drawing and list hit-testing.
 * onConfirmResult and setLastInput are public entry points that update the status line and the
 * text restored by the back button.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorConfirmPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorFluidClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundCalculationCompositorLockPayload;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class CalculationCompositorScreen extends AbstractContainerScreen<CalculationCompositorMenu> {

    /**
     * Namespace for every GUI texture below; tex("slot_default"), for example, resolves to
     * autoforge_bricks:textures/gui/slot_default.png.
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

    /**
     * All layout constants are offsets from the GUI origin (leftPos, topPos); the same rectangles
     * serve drawing, click hit-tests and hover tooltips, so moving one element only needs its
     * constants changed.
     */
    private static final int ENERGY_X = 8, ENERGY_Y = 18, ENERGY_W = 14, ENERGY_H = 60;
    // Fluid tank slot, right of the energy bar and above the progress bar.
    private static final int FLUID_SLOT_X = 26, FLUID_SLOT_Y = 36, FLUID_SLOT_SIZE = 18;
    private static final int PROGRESS_X = 26, PROGRESS_Y = 58, PROGRESS_W = 40, PROGRESS_H = 6;
    /**
     * Five visible rows of 12 px fill LIST_H exactly (5 * 12 = 60), and the two 48 px columns plus
     * a 2 px inset reach the 50 px midpoint that componentEntryAt uses to split the columns.
     */
    private static final int LIST_X = 70, LIST_HEADER_Y = 16, LIST_Y = 26, LIST_W = 100, LIST_H = 60,
            LIST_COL_W = 48, LIST_ROW_H = 12, LIST_VISIBLE_ROWS = 5;
    /**
     * Column 0 shows flat indices 0 to 18 and column 1 shows 19 to 37, so 'a' to 's' sit on the
     * left and 't' through ':' on the right.
     */
    private static final int TOTAL_ROWS = 19; // 38 / 2
    /**
     * The same 38 characters are the only ones charTyped lets into the box, so typed and clicked
     * input share one alphabet.
     */
    private static final String COMPONENT_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789_:";
    private static final int BOX_X = 14, BOX_Y = 120, BOX_W = 92, BOX_H = 12;
    private static final int DEL_X = 110, DEL_Y = 119, DEL_W = 14, DEL_H = 14;
    private static final int OK_X = 128, OK_Y = 119, OK_W = 20, OK_H = 14;
    private static final int BACK_X = 14, BACK_Y = 100, BACK_W = 16, BACK_H = 14;
    private static final int LOCK_X = 34, LOCK_Y = 100, LOCK_W = 16, LOCK_H = 14;
    private static final int STATUS_Y = 139;
    private static final int SPLIT_Y  = 150;

    /**
     * First list row on display; mouseScrolled clamps it to 0..14 (TOTAL_ROWS -
     * LIST_VISIBLE_ROWS).
     */
    private int scrollRow = 0;
    /**
     * Not registered as a widget: render draws it and charTyped/keyPressed feed it directly, so
     * all its input goes through this screen.
     */
    private EditBox editBox;
    /**
     * Set true only by a left click inside the box rectangle and cleared by any other left click;
     * render copies it into the box every frame.
     */
    private boolean editBoxFocused = false;
    /**
     * Stays null until the first onConfirmResult, and renderStatus draws nothing while it is null.
     */
    private Component resultMessage = null;
    private boolean resultSuccess = true;
    /**
     * Text of the last OK press or setLastInput call; the back button puts it back into the box
     * even after a consumed confirm cleared it.
     */
    private String lastInput = "";

    public CalculationCompositorScreen(CalculationCompositorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Tall enough for the machine area, the split bar at y=150 and the 76 px player inventory
        // starting at y=164.
        this.imageWidth  = 256;
        this.imageHeight = 245;
        this.titleLabelX = 8; this.titleLabelY = 6;
        this.inventoryLabelX = 8; this.inventoryLabelY = 154;
    }

    @Override
    protected void init() {
        super.init();
        // Built in screen coordinates from leftPos/topPos, so it is created here after
        // super.init() has computed them.
        this.editBox = new EditBox(this.font, this.leftPos + BOX_X, this.topPos + BOX_Y, BOX_W, BOX_H,
                Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_hint"));
        this.editBox.setMaxLength(64);
        this.editBox.setCanLoseFocus(true);
        // With its own border off, renderBg paints the dark backing rectangle behind it instead.
        this.editBox.setBordered(false);
        // Colour each typed character: white when the library holds enough of it (the n-th
        // occurrence of a char needs n*100 count), red otherwise.
        this.editBox.setFormatter((text, cursorPos) -> this.formatInputText(text, cursorPos));
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The frame is a nine-slice: 5 px corners, edges stretched between them, and a white fill
        // inside the 5 px margin.
        int x = leftPos, y = topPos, W = imageWidth, H = imageHeight;
        // Inner fill
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);
        // Corners
        g.blit(TEX_TL, x,          y,          0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5,  y,          0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x,          y + H - 5,  0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5,  y + H - 5,  0, 0, 5, 5, 5, 5);
        // Edges (tiling only needs 1px source — nearest sampling + 1x scale)
        g.blit(TEX_ET, x + 5,      y,          0, 0, W - 10, 5,      1, 5);
        g.blit(TEX_EB, x + 5,      y + H - 5,  0, 0, W - 10, 5,      1, 5);
        g.blit(TEX_EL, x,          y + 5,      0, 0, 5,      H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5,  y + 5,      0, 0, 5,      H - 10, 5, 1);

        // Bars are drawn before the slot frames and buttons.
        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);
        renderProgressBar(g, x + PROGRESS_X, y + PROGRESS_Y);

        // Single input / output slots
        Slot inputSlot = menu.slots.get(0);
        g.blit(TEX_SLOT, x + inputSlot.x - 1, y + inputSlot.y - 1, 0, 0, 18, 18, 18, 18);
        renderFluidSlot(g, x, y);
        renderComponentList(g, x, y);
        renderBackButton(g, x, y);
        renderLockButton(g, x, y);   // lock beside back (same y)
        renderDelButton(g, x, y);
        renderOkButton(g, x, y);
        Slot outputSlot = menu.slots.get(1);
        g.blit(TEX_SLOT, x + outputSlot.x - 1, y + outputSlot.y - 1, 0, 0, 18, 18, 18, 18);
        // Upgrade slots panel (2 slots: Speed, Energy-store)
        renderUpgradePanel(g, x, y);

        // EditBox dark background
        g.fill(x + BOX_X - 1, y + BOX_Y - 1, x + BOX_X + BOX_W + 1, y + BOX_Y + BOX_H + 1, 0xFF2B2B2B);
        g.fill(x + BOX_X, y + BOX_Y, x + BOX_X + BOX_W, y + BOX_Y + BOX_H, 0xFF101010);

        // Split bar -> texture (y=150)
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0, 0, W - 10, 14, 1, 14);
        // Player inventory (9x4 = 36 slots -> 162x76, placed at y=164)
        g.blit(TEX_PSLOT, x + 7, y + 164, 0, 0, 162, 76, 162, 76);
    }

    /**
     * Draws a dark-grey backing panel with a 1px black frame behind the two upgrade slots
     * (Speed, Energy), then the frames of both slots.
     */
    private void renderUpgradePanel(GuiGraphics g, int x, int y) {
        // Panel bounds in screen coords.
        int px = x + 220 - 5, py = y + 18 - 5, pw = 28, ph = 72;
        g.fill(px, py, px + pw, py + ph, 0xFF2A2A2A);
        // 1px black frame on each edge.
        g.fill(px,          py,             px + pw, py + 1,  0xFF000000);
        g.fill(px,          py + ph - 1,    px + pw, py + ph, 0xFF000000);
        g.fill(px,          py,             px + 1,  py + ph, 0xFF000000);
        g.fill(px + pw - 1, py,             px + pw, py + ph, 0xFF000000);
        Slot speedSlot  = menu.slots.get(2);
        Slot energySlot = menu.slots.get(3);
        g.blit(TEX_SLOT, x + speedSlot.x  - 1, y + speedSlot.y  - 1, 0, 0, 18, 18, 18, 18);
        g.blit(TEX_SLOT, x + energySlot.x - 1, y + energySlot.y - 1, 0, 0, 18, 18, 18, 18);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // With a zero maximum the ratio is forced to 0 so nothing divides by zero; fillH
        // truncates, e.g. 500 of 1000 FE gives 30 of 60 px.
        float ratio = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0;
        int fillH = (int)(ENERGY_H * ratio);
        // Only the top and bottom get black border lines; the sides stay the grey background.
        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);
        if (fillH > 0) {
            int top = barY + ENERGY_H - fillH;
            for (int i = 0; i < fillH; i++) {
                int py = top + i;
                // t is measured from the top of the whole bar, not the top of the fill, so each
                // pixel row keeps a fixed colour and a partly filled bar shows only the lower
                // colours.
                float t = (float)(py - barY) / ENERGY_H;
                // At t=0 this gives (0x00, 0xD2, 0xFF) and toward t=1 it nears (0x1E, 0x78, 0xDC),
                // a light cyan at the top darkening to blue at the bottom.
                int r = (int)(0x00 + 0x1E * t), gC = (int)(0x78 + 0x5A * (1 - t)), b = (int)(0xDC + 0x23 * (1 - t));
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gC << 8) | b);
            }
        }
        // Nine translucent tick lines at each tenth, e.g. i=1 lands 6 px below the top; they are
        // drawn after the fill so they darken it.
        for (int i = 1; i < 10; i++) {
            int py = barY + ENERGY_H * i / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    private void renderProgressBar(GuiGraphics g, int barX, int barY) {
        // The grey backing is one pixel larger on every side than the bar.
        g.fill(barX - 1, barY - 1, barX + PROGRESS_W + 1, barY + PROGRESS_H + 1, 0xFF2B2B2B);
        int max = menu.getMaxProgress();
        float ratio = max > 0 ? (float) menu.getProgress() / max : 0F;
        // The ratio is clamped to 0..1, so 30 of 120 progress fills 10 of 40 px and overshoot
        // cannot widen the bar.
        int fillW = (int)(PROGRESS_W * Math.min(1F, Math.max(0F, ratio)));
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + PROGRESS_H, 0xFF30C0E0);
        }
    }

    private void renderFluidSlot(GuiGraphics g, int x, int y) {
        int fsx = x + FLUID_SLOT_X, fsy = y + FLUID_SLOT_Y;
        g.blit(TEX_SLOT, fsx - 1, fsy - 1, 0, 0, 18, 18, 18, 18);
        int innerX = fsx, innerY = fsy, innerW = 16, innerH = 16;
        FluidStack fs = menu.getTankFluid();
        // An absent or empty stack counts as 0 mb, which selects the empty branch below.
        int amount = fs == null || fs.isEmpty() ? 0 : fs.getAmount();
        int capacity = menu.getTankCapacity();
        // Any positive amount draws the full 16x16 gradient; the level is not shown as a height,
        // only as the amount text and the tooltip in render.
        if (amount > 0 && capacity > 0) {
            // Vertical gradient with a few speckles.
            for (int row = 0; row < innerH; row++) {
                int py = innerY + row;
                // The brightest row is at the top (t=0) and the colour darkens toward the bottom.
                float t = (float)(py - innerY) / innerH;
                int r = (int)(0x12 + 0x14 * (1 - t));
                int gg2 = (int)(0x18 + 0x1E * (1 - t));
                int b = (int)(0x3C + 0x5A * (1 - t));
                g.fill(innerX, py, innerX + innerW, py + 1, 0xFF000000 | (r << 16) | (gg2 << 8) | b);
            }
            // Fixed pixel offsets inside the 16x16 area for the white speckles.
            int[][] points = {{3,3},{9,5},{13,2},{5,8},{11,9},{7,11}};
            for (int[] pt : points) {
                int px = innerX + pt[0], py = innerY + pt[1];
                g.fill(px, py, px + 1, py + 1, 0xFFFFFFFF);
            }
            // Drawn at 0.4 scale so a value such as "1000mb" fits along the bottom edge of the
            // slot.
            drawTextScaled(g, amount + "mb", fsx + 1, fsy + innerH - 3, 0.4F, 0xFFE8E8E8);
        } else {
            // Empty slot still gets a subtle dark fill so the tiny label has a backdrop.
            g.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0xFF10142A);
            drawTextScaled(g, "0", fsx + 6, fsy + 5, 0.6F, 0xFF3A4A7A);
        }
    }

    private void renderComponentList(GuiGraphics g, int x, int y) {
        drawTextScaled(g, Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_library").getString(),
                x + LIST_X, y + LIST_HEADER_Y, 0.7F, 0xFF909090);
        // Outer grey fill then a 1 px inset dark fill, which leaves a grey frame.
        int lx = x + LIST_X, ly = y + LIST_Y, totalH = LIST_H;
        g.fill(lx, ly, lx + LIST_W, ly + totalH, 0xFF2A2A2A);
        g.fill(lx + 1, ly + 1, lx + LIST_W - 1, ly + totalH - 1, 0xFF121212);
        for (int row = 0; row < LIST_VISIBLE_ROWS; row++) {
            int idx0 = scrollRow + row;
            // Stops at the last row once scrolling would go past row 18.
            if (idx0 >= TOTAL_ROWS) break;
            for (int col = 0; col < 2; col++) {
                // Each row shows one character per column, e.g. scrollRow 14 and row 4 give index
                // 18 ('s') on the left and 37 (':') on the right.
                int i = idx0 + col * TOTAL_ROWS;
                if (i >= COMPONENT_CHARS.length()) break;
                char c = COMPONENT_CHARS.charAt(i);
                long cnt = menu.componentCount(c);
                int cellX = lx + 2 + col * LIST_COL_W;
                int cellY = ly + row * LIST_ROW_H;
                // Characters with a zero count are dimmed, and clicking them in mouseClicked
                // appends nothing.
                drawTextScaled(g, String.valueOf(c), cellX, cellY + 2, 0.8F, cnt > 0 ? 0xFFE8E8E8 : 0xFF505050);
                drawTextScaled(g, "\u00D7" + cnt, cellX + 16, cellY + 3, 0.55F, cnt > 0 ? 0xFFD0A040 : 0xFF3F3F3F);
            }
        }
        int sbX = lx + LIST_W - 4, maxScroll = TOTAL_ROWS - LIST_VISIBLE_ROWS;
        g.fill(sbX, ly, sbX + 3, ly + totalH, 0xFF3D3D3D);
        if (maxScroll > 0) {
            int inset = 2, track = totalH - inset * 2;
            // The thumb is proportional but at least 6 px: a 56 px track gives 56 * 5 / 19 = 14
            // px.
            int thumbH = Math.max(6, track * LIST_VISIBLE_ROWS / TOTAL_ROWS);
            // The thumb top moves over track - thumbH = 42 px; at scrollRow 14 it sits at ly+44
            // and ends at ly+58, two pixels above the list bottom.
            int thumbY = ly + inset + (int)((track - thumbH) * ((float) scrollRow / maxScroll));
            g.fill(sbX, thumbY, sbX + 3, thumbY + thumbH, 0xFFB8B8B8);
        }
    }

    private void renderDelButton(GuiGraphics g, int x, int y) {
        int bx = x + DEL_X, by = y + DEL_Y;
        g.fill(bx, by, bx + DEL_W, by + DEL_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + DEL_W - 1, by + DEL_H - 1, 0xFF4F3F2B);
        drawTextScaled(g, "\u2190", bx + 2, by + 3, 0.7F, 0xFFFFFFFF);
    }

    private void renderOkButton(GuiGraphics g, int x, int y) {
        int bx = x + OK_X, by = y + OK_Y;
        g.fill(bx, by, bx + OK_W, by + OK_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + OK_W - 1, by + OK_H - 1, 0xFF2F4F2F);
        // The label is centred using its scaled width, since drawTextScaled shrinks it to 0.7.
        String lbl = "OK"; float s = 0.7F; int tw = (int)(font.width(lbl) * s);
        drawTextScaled(g, lbl, bx + (OK_W - tw) / 2, by + 3, s, 0xFFFFFFFF);
    }

    private void renderBackButton(GuiGraphics g, int x, int y) {
        int bx = x + BACK_X, by = y + BACK_Y;
        g.fill(bx, by, bx + BACK_W, by + BACK_H, 0xFF2B2B2B);
        g.fill(bx + 1, by + 1, bx + BACK_W - 1, by + BACK_H - 1, 0xFF4F4F2B);
        drawTextScaled(g, "\u2191", bx + 3, by + 2, 0.7F, 0xFFFFFFFF);
    }

    /**
     * Lock toggle button; its fill and glyph colour change while the menu reports a lock.
     */
    private void renderLockButton(GuiGraphics g, int x, int y) {
        int bx = x + LOCK_X, by = y + LOCK_Y;
        g.fill(bx, by, bx + LOCK_W, by + LOCK_H, 0xFF2B2B2B);
        // Unlocked uses a neutral grey; only the locked state turns green so it's obvious a
        // lock is in effect.
        g.fill(bx + 1, by + 1, bx + LOCK_W - 1, by + LOCK_H - 1,
                menu.isLocked() ? 0xFF2F5F2F : 0xFF4F4F4F);
        drawTextScaled(g, "\u9501", bx + 1, by + 3, 0.7F, menu.isLocked() ? 0xFF6FE86F : 0xFFFFFFFF);
    }

    private void renderStatus(GuiGraphics g) {
        if (resultMessage == null) return;
        // The status line sits under the text box; a failed result is drawn red.
        g.drawString(font, resultMessage, leftPos + BOX_X, topPos + STATUS_Y, resultSuccess ? 0xFF6FE86F : 0xFFE86060);
    }

    @Override
    public boolean mouseClicked(double mc, double mr, int button) {
        // Only left clicks are handled here; other buttons, and left clicks that hit no region,
        // fall through to super for normal slot handling.
        if (button == 0) {
            double relX = mc - leftPos, relY = mr - topPos;
            // The box test comes first, and any other left click clears the focus before the
            // button tests, so pressing a button also leaves the box unfocused.
            if (relX >= BOX_X && relX < BOX_X + BOX_W && relY >= BOX_Y && relY < BOX_Y + BOX_H) {
                editBoxFocused = true;
                return true;
            }
            editBoxFocused = false;
            if (relX >= BACK_X && relX < BACK_X + BACK_W && relY >= BACK_Y && relY < BACK_Y + BACK_H) {
                restoreLastInput();
                return true;
            }
            if (relX >= LOCK_X && relX < LOCK_X + LOCK_W && relY >= LOCK_Y && relY < LOCK_Y + LOCK_H) {
                // The lock request carries the current box text, or an empty string if init has
                // not built the box yet.
                String lockText = editBox == null ? "" : editBox.getValue();
                PacketDistributor.sendToServer(new ServerboundCalculationCompositorLockPayload(lockText));
                return true;
            }
            // The list is tested before the delete and OK buttons; its rectangle does not overlap
            // them.
            int clickedIdx = componentEntryAt(relX, relY);
            if (clickedIdx >= 0) {
                char c = COMPONENT_CHARS.charAt(clickedIdx);
                // Clicking a component with 0 in the library writes nothing.
                if (menu.componentCount(c) > 0L) {
                    // Appends at the end of the value regardless of the cursor position.
                    editBox.setValue(editBox.getValue() + c);
                }
                // Returns true even when nothing was appended, so a click on a dimmed entry never
                // reaches slot handling.
                return true;
            }
            if (relX >= DEL_X && relX < DEL_X + DEL_W && relY >= DEL_Y && relY < DEL_Y + DEL_H) {
                backspaceLast();
                return true;
            }

            if (relX >= OK_X && relX < OK_X + OK_W && relY >= OK_Y && relY < OK_Y + OK_H) {
                String text = editBox == null ? "" : editBox.getValue();
                // Recorded before any reply arrives, so the back button can restore it after
                // onConfirmResult clears a consumed input.
                lastInput = text;
                PacketDistributor.sendToServer(new ServerboundCalculationCompositorConfirmPayload(text));
                return true;
            }
            if (relX >= FLUID_SLOT_X && relX < FLUID_SLOT_X + FLUID_SLOT_SIZE
                    && relY >= FLUID_SLOT_Y && relY < FLUID_SLOT_Y + FLUID_SLOT_SIZE) {
                // The payload carries no data; only the click on the slot is reported.
                PacketDistributor.sendToServer(new ServerboundCalculationCompositorFluidClickPayload());
                return true;
            }
        }
        return super.mouseClicked(mc, mr, button);
    }

    /**
     * @return flat index in {@link #COMPONENT_CHARS} for the clicked entry, or -1 if the click is
     *         outside the list or in an empty cell below the last character.
     */
    private int componentEntryAt(double relX, double relY) {
        // Coordinates are GUI-relative, as computed by mouseClicked.
        if (relX < LIST_X || relX >= LIST_X + LIST_W) return -1;
        if (relY < LIST_Y || relY >= LIST_Y + LIST_H) return -1;
        // The column split at LIST_X + 50 matches where column 1's cells begin (2 px inset plus 48
        // px column).
        int col = relX >= LIST_X + LIST_W / 2 ? 1 : 0;
        // For example relY = 56 gives (56 - 26) / 12 = 2, the third visible row; with relY below
        // 86 the row never exceeds 4.
        int row = (int)((relY - LIST_Y) / LIST_ROW_H);
        int idx = scrollRow + row + col * TOTAL_ROWS;
        if (idx < 0 || idx >= COMPONENT_CHARS.length()) return -1;
        return idx;
    }

    /**
     * Removes the last character of the value, not the one before the cursor.
     */
    private void backspaceLast() {
        if (editBox == null) return;
        String cur = editBox.getValue();
        if (cur.isEmpty()) return;
        editBox.setValue(cur.substring(0, cur.length() - 1));
    }

    /**
     * Refills the EditBox with the last confirmed input (or empty, if none).
     */
    private void restoreLastInput() {
        if (editBox == null) return;
        editBox.setValue(lastInput == null ? "" : lastInput);
    }

    public void setLastInput(String s) {
        // A null argument is stored as the empty string, so restoreLastInput then clears the box.
        this.lastInput = s == null ? "" : s;
    }

    /**
     * Colours each character in {@code s} by whether the menu's mirrored library holds enough
     * of it. Walks left-to-right, tracking per-char use counts; the n-th occurrence of a char
     * needs at least n*100 of it in the library, otherwise it is red, else white.
     * The segment starts at {@code start} in the box's full value; occurrences before it count
     * toward each char's total.
     */
    private FormattedCharSequence formatInputText(String s, int start) {
        if (s == null || s.isEmpty()) return FormattedCharSequence.EMPTY;
        List<FormattedCharSequence> parts = new ArrayList<>(s.length());
        Map<Character, Integer> used = new HashMap<>();
        // The formatter only sees the visible segment, so the full value is read to count
        // occurrences that lie before it.
        String full = editBox == null ? "" : editBox.getValue();
        for (int i = 0; i < start && i < full.length(); i++) used.merge(full.charAt(i), 1, Integer::sum);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // merge returns the running count including this character, so for a library holding
            // 150 of 'a', "aa" colours the first 'a' white (needs 100) and the second red (needs
            // 200).
            int n = used.merge(c, 1, Integer::sum);
            // n copies of a component need n*100 library entries.
            long required = n * 100L;
            boolean enough = menu.componentCount(c) >= required;
            // Plain RGB values without alpha, as used for Style colours.
            int colour = enough ? 0xE8E8E8 : 0xFF5050;
            parts.add(FormattedCharSequence.forward(String.valueOf(c),
                    Style.EMPTY.withColor(colour)));
        }
        return FormattedCharSequence.composite(parts);
    }

    @Override
    public boolean mouseScrolled(double mc, double mr, double delta, double deltaY) {
        double relX = mc - leftPos, relY = mr - topPos;
        // Scrolling only acts while the pointer is over the list rectangle; elsewhere it goes to
        // super.
        if (relX >= LIST_X && relX < LIST_X + LIST_W && relY >= LIST_Y && relY < LIST_Y + LIST_H) {
            int maxScroll = TOTAL_ROWS - LIST_VISIBLE_ROWS;
            // Scrolling up (positive deltaY) moves toward row 0; the int cast turns fractional
            // deltas under 1 into 0, so they do not scroll.
            scrollRow = Math.max(0, Math.min(maxScroll, scrollRow - (int) deltaY));
            return true;
        }
        return super.mouseScrolled(mc, mr, delta, deltaY);
    }

    /**
     * Public entry point that sets the status line from a translation key with one parameter; a
     * consumed input clears the box but leaves lastInput for the back button.
     */
    public void onConfirmResult(boolean success, String messageKey, String param, boolean inputConsumed) {
        this.resultSuccess = success;
        this.resultMessage = Component.translatable(messageKey, param);
        if (inputConsumed && editBox != null) editBox.setValue("");
    }

    @Override
    public boolean charTyped(char codepoint, int modifiers) {
        if (editBoxFocused) {
            // Input is lowercased first, so 'A' becomes 'a'; any character outside the 38 allowed
            // ones is swallowed without reaching super.
            char c = Character.toLowerCase(codepoint);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == ':') {
                editBox.insertText(String.valueOf(c));
            }
            return true;
        }
        return super.charTyped(codepoint, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editBoxFocused) {
            // The inventory key would otherwise close the screen while the player is typing, so it
            // is consumed here.
            if (this.minecraft != null && this.minecraft.options.keyInventory.isActiveAndMatches(InputConstants.getKey(keyCode, scanCode))) {
                return true;
            }
            // Editing keys such as backspace and the arrows go to the box. Of the keys it does not
            // handle only Escape reaches super, so hotbar and drop keys don't act on the hovered slot.
            if (editBox != null && editBox.keyPressed(keyCode, scanCode, modifiers)) return true;
            if (keyCode != InputConstants.KEY_ESCAPE) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background, slots and items first; the status text, box and
        // tooltips follow so they appear on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
        renderStatus(g);
        if (editBox != null) {
            // The screen's own flag is pushed into the box every frame, which controls whether it
            // shows a cursor.
            editBox.setFocused(editBoxFocused);
            editBox.render(g, mouseX, mouseY, partialTick);
        }
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mouseX, mouseY)) {
            // Shows the exact numbers with thousands grouping for the default locale, e.g. "12,345
            // / 100,000 FE".
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mouseX, mouseY);
        }
        if (isHovering(FLUID_SLOT_X, FLUID_SLOT_Y, FLUID_SLOT_SIZE, FLUID_SLOT_SIZE, mouseX, mouseY)) {
            FluidStack fs = menu.getTankFluid();
            // The tooltip gives amount and capacity, the level information the slot graphic itself
            // does not show.
            int amt = fs == null || fs.isEmpty() ? 0 : fs.getAmount();
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_tank_tip",
                    String.format("%,d / %,d mb", amt, menu.getTankCapacity())), mouseX, mouseY);
        }
        if (isHovering(BACK_X, BACK_Y, BACK_W, BACK_H, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_back"), mouseX, mouseY);
        }
        if (isHovering(LOCK_X, LOCK_Y, LOCK_W, LOCK_H, mouseX, mouseY)) {
            // While locked, the tooltip names the locked id from the menu; otherwise it shows a
            // hint.
            Component tip = menu.isLocked()
                    ? Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_lock_locked", menu.getLockedId())
                    : Component.translatable("gui.analysis_calibration_mod_1785553869.calculation_compositor_lock_hint");
            g.renderTooltip(font, tip, mouseX, mouseY);
        }
        // Hover regions for the speed and energy upgrade slots inside the upgrade panel.
        if (isHovering(220, 18, 18, 18, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_speed_hint"), mouseX, mouseY);
        }
        if (isHovering(220, 54, 18, 18, mouseX, mouseY)) {
            g.renderTooltip(font, Component.translatable("gui.analysis_calibration_mod_1785553869.upgrade_energy_hint"), mouseX, mouseY);
        }
    }

    private void drawTextScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // Translating before scaling keeps x and y in unscaled screen pixels while only the glyphs
        // shrink; the reverse order would scale the position too.
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1f);
        g.drawString(font, text, 0, 0, color);
        // Popping restores the pose, so later draws in the same frame are not affected by the
        // scale.
        pose.popPose();
    }
}
