package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.client.MazeRenderer;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorCancelPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorClickPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorDragPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorPausePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorResetPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLogicCalculatorSolvePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MazeGrid;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Logic calculator GUI: the 20×20 maze drawn by MazeRenderer, an energy bar beside it, a column of
 * solve / pause / cancel / reset buttons with the operation prime output below them, and the
 * player inventory at the bottom.
 * <p>
 * Maze edits: left click on a boundary cell sets the entrance, right click the exit; left click
 * on an inner cell toggles its wall, and dragging on from there paints inner cells to that same
 * state. The server owns the maze and pushes it back (LogicCalculatorClientHelper →
 * onServerMazeState / onServerWalk); dragged walls are shown locally at once.
 */
public class LogicCalculatorScreen extends AbstractContainerScreen<LogicCalculatorMenu> {

    private static final String NS = "autoforge_bricks";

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

    // The maze is GRID cells at PITCH, 139 pixels square.
    private static final int MAZE_X = 28;
    private static final int MAZE_Y = 18;
    private static final int MAZE_SIZE = (MazeRenderer.GRID - 1) * MazeRenderer.PITCH + MazeRenderer.CELL;

    // The energy bar runs the full height of the maze.
    private static final int ENERGY_X = 8;
    private static final int ENERGY_Y = 18;
    private static final int ENERGY_W = 14;
    private static final int ENERGY_H = MAZE_SIZE;

    // Button column right of the maze: solve, pause/resume, cancel, reset.
    private static final int BTN_X = 176;
    private static final int BTN_W = 50;
    private static final int BTN_H = 14;
    private static final int[] BTN_YS = {18, 36, 54, 72};
    private static final int STATUS_Y = 92;

    private static final int SPLIT_Y = 162;

    private final MazeRenderer maze = new MazeRenderer();
    /** Set by a left click on an inner cell; the wall state a drag paints. */
    private boolean wallDragging = false;
    private boolean dragWall = false;
    private int lastDragCell = -1;

    public LogicCalculatorScreen(LogicCalculatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 234;
        this.imageHeight = 259;
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = LogicCalculatorMenu.PLAYER_INV_X;
        // Inside the split bar drawn from y 162 to 176.
        this.inventoryLabelY = SPLIT_Y + 2;
    }

    @Override
    protected void init() {
        super.init();
        // The renderer works in screen coordinates, so it follows leftPos/topPos.
        maze.setBounds(leftPos + MAZE_X, topPos + MAZE_Y);
    }

    /** Full maze state pushed by the server (on open and after every edit or solve change). */
    public void onServerMazeState(byte[] walls, int entrance, int exit, boolean solving, int walkCell) {
        maze.applyMazeState(walls, entrance, exit, solving, walkCell);
    }

    /** Walker position pushed by the server while solving, or -1 when it stops. */
    public void onServerWalk(int walkCell, boolean solving) {
        maze.applyWalk(walkCell, solving);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int x = leftPos, y = topPos;
        int W = imageWidth, H = imageHeight;

        // Fill background
        g.blit(TEX_FILL, x + 5, y + 5, 0.0F, 0.0F, W - 10, H - 10, 1, 1);

        // Borders: 5×5 corners and 1-pixel edges stretched between them.
        g.blit(TEX_TL, x, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0.0F, 0.0F, 5, 5, 5, 5);
        g.blit(TEX_ET, x + 5, y, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0.0F, 0.0F, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0.0F, 0.0F, 5, H - 10, 5, 1);

        // Maze: a dark backing one pixel larger on each side shows through the 1-pixel gaps as
        // grid lines.
        g.fill(x + MAZE_X - 1, y + MAZE_Y - 1, x + MAZE_X + MAZE_SIZE + 1, y + MAZE_Y + MAZE_SIZE + 1, 0xFF202020);
        maze.render(g);

        renderEnergyBar(g, x + ENERGY_X, y + ENERGY_Y);

        // Buttons: pause turns into resume while paused.
        boolean solving = menu.isSolving();
        renderButton(g, x, y, 0, trans("logic_calc_solve"), !solving);
        renderButton(g, x, y, 1, trans(menu.isPaused() ? "logic_calc_resume" : "logic_calc_pause"), solving);
        renderButton(g, x, y, 2, trans("logic_calc_cancel"), solving);
        renderButton(g, x, y, 3, trans("logic_calc_reset"), !solving && !menu.isPaused());

        // Status: whether a wall stands next to the maze centre.
        g.drawString(font, trans(menu.isCenterValid() ? "logic_calc_center_valid" : "logic_calc_center_invalid"),
                x + BTN_X, y + STATUS_Y, menu.isCenterValid() ? 0xFF3F7F3F : 0xFF9F3F3F, false);

        // Output slot
        Slot output = menu.slots.get(LogicCalculatorMenu.OUTPUT_SLOT_INDEX);
        g.blit(TEX_SLOT, x + output.x - 1, y + output.y - 1, 0.0F, 0.0F, 18, 18, 18, 18);

        // Split bar and player inventory
        g.blit(TEX_SPLIT, x + 5, y + SPLIT_Y, 0.0F, 0.0F, W - 10, 14, 1, 14);
        g.blit(TEX_PSLOT, x + LogicCalculatorMenu.PLAYER_INV_X - 1, y + LogicCalculatorMenu.PLAYER_INV_Y - 1,
                0.0F, 0.0F, 162, 76, 162, 76);
    }

    private void renderButton(GuiGraphics g, int x, int y, int index, Component label, boolean active) {
        int base = active ? 0xFF2E8B57 : 0xFF3A3A3A;
        int border = active ? 0xFF3BFF3B : 0xFF555555;
        int rx = x + BTN_X, ry = y + BTN_YS[index];
        g.fill(rx, ry, rx + BTN_W, ry + BTN_H, base);
        g.fill(rx, ry, rx + BTN_W, ry + 1, border);
        g.fill(rx, ry + BTN_H - 1, rx + BTN_W, ry + BTN_H, border);
        g.fill(rx, ry, rx + 1, ry + BTN_H, border);
        g.fill(rx + BTN_W - 1, ry, rx + BTN_W, ry + BTN_H, border);
        int tw = font.width(label);
        g.drawString(font, label, rx + (BTN_W - tw) / 2, ry + 3, 0xFFFFFF);
    }

    private void renderEnergyBar(GuiGraphics g, int barX, int barY) {
        // A maximum of 0 gives an empty bar instead of dividing by zero.
        float fill = menu.getMaxEnergy() > 0 ? (float) menu.getEnergy() / menu.getMaxEnergy() : 0f;
        int fillHeight = (int) (ENERGY_H * fill);

        g.fill(barX, barY, barX + ENERGY_W, barY + ENERGY_H, 0xFF3D3D3D);
        g.fill(barX - 1, barY - 1, barX + ENERGY_W + 1, barY + 1, 0xFF000000);
        g.fill(barX - 1, barY + ENERGY_H - 1, barX + ENERGY_W + 1, barY + ENERGY_H + 1, 0xFF000000);

        if (fillHeight > 0) {
            // Filled one row at a time from the bottom; t runs from 0 at the top of the bar to
            // almost 1 at the bottom, so each row keeps its colour at any charge.
            int top = barY + ENERGY_H - fillHeight;
            for (int row = 0; row < fillHeight; row++) {
                int py = top + row;
                float t = (float) (py - barY) / ENERGY_H;
                int r = (int) (200 + 55 * (1 - t)), gr = (int) (50 * t), bl = (int) (50 * t);
                g.fill(barX + 1, py, barX + ENERGY_W - 1, py + 1, 0xFF000000 | (r << 16) | (gr << 8) | bl);
            }
        }

        // Nine tick lines, one every tenth of the height.
        for (int div = 1; div < 10; div++) {
            int py = barY + ENERGY_H * div / 10;
            g.fill(barX, py, barX + ENERGY_W, py + 1, 0x66000000);
        }
    }

    private static Component trans(String key) {
        return Component.translatable("gui.analysis_calibration_mod_1785553869." + key);
    }

    /** The maze can be edited only while no solve runs or is held paused; the server refuses otherwise. */
    private boolean canEdit() {
        return !menu.isSolving() && !menu.isPaused();
    }

    private static boolean isInner(int cell) {
        return !MazeGrid.isBoundary(MazeGrid.rowOf(cell), MazeGrid.colOf(cell));
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons (left click only). Returning true keeps the click from reaching the slots.
        if (button == 0) {
            for (int i = 0; i < BTN_YS.length; i++) {
                if (isHovering(BTN_X, BTN_YS[i], BTN_W, BTN_H, mouseX, mouseY)) {
                    PacketDistributor.sendToServer(buttonPayload(i));
                    return true;
                }
            }
        }
        // Maze cells: left and right click.
        if (button == 0 || button == 1) {
            int cell = maze.cellAt(mouseX, mouseY);
            if (cell >= 0) {
                if (canEdit()) {
                    if (button == 0 && isInner(cell)) {
                        // The click toggles this wall on the server; a drag from here paints the
                        // new state.
                        dragWall = !maze.getMaze().isWall(cell);
                        maze.applyLocalWall(cell, dragWall);
                        wallDragging = true;
                        lastDragCell = cell;
                    }
                    PacketDistributor.sendToServer(new ServerboundLogicCalculatorClickPayload(cell, button));
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private static CustomPacketPayload buttonPayload(int index) {
        return switch (index) {
            case 0 -> new ServerboundLogicCalculatorSolvePayload();
            case 1 -> new ServerboundLogicCalculatorPausePayload();
            case 2 -> new ServerboundLogicCalculatorCancelPayload();
            default -> new ServerboundLogicCalculatorResetPayload();
        };
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (wallDragging && button == 0) {
            int cell = maze.cellAt(mouseX, mouseY);
            // Each inner cell is sent once per pass, and only when its wall actually changes.
            if (cell >= 0 && cell != lastDragCell && isInner(cell) && canEdit()
                    && maze.getMaze().isWall(cell) != dragWall) {
                maze.applyLocalWall(cell, dragWall);
                PacketDistributor.sendToServer(new ServerboundLogicCalculatorDragPayload(cell, dragWall));
            }
            if (cell >= 0) lastDragCell = cell;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            wallDragging = false;
            lastDragCell = -1;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Tooltips are drawn after super.render so they sit above the slots.
        renderTooltip(g, mx, my);
        if (isHovering(ENERGY_X, ENERGY_Y, ENERGY_W, ENERGY_H, mx, my))
            g.renderTooltip(font, Component.literal(String.format("%,d / %,d FE", menu.getEnergy(), menu.getMaxEnergy())), mx, my);
    }
}
