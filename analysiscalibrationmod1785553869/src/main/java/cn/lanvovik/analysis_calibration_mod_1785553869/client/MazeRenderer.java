/*
 * Draws a 20 by 20 maze as coloured cells from a local MazeGrid and maps mouse positions back to
 * cell indices. Server pushes replace walls, entrance, exit, walker and solving flag through
 * applyMazeState, applyWalk changes only walker and flag, and applyLocalWall edits one wall on the
 * client. Both render and cellAt offset by the origin set in setBounds, which stays at (0,0) until
 * called.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.client;

import cn.lanvovik.analysis_calibration_mod_1785553869.util.MazeGrid;

import net.minecraft.client.gui.GuiGraphics;

/**
 * 迷宫渲染器。
 *
 * <p>左上角在 (mazeX, mazeY)；格子 6 象素、间隙 1 象素、pitch=7。
 * <ul>
 *   <li>边界：0xFF3F3F3F</li>
 *   <li>过道：0xFFC9C9C9</li>
 *   <li>墙：0xFF4A6BD6</li>
 *   <li>入口：0xFFD94040</li>
 *   <li>出口：0xFF40C040</li>
 *   <li>走迷标记方块：0xFFF2D14A</li>
 * </ul>
 */
public class MazeRenderer {

    public static final int GRID = 20;
    public static final int CELL = 6;
    /** 格子间隙像素。 */
    public static final int GAP = 1;
    /**
     * Distance from one cell's left edge to the next, 6 + 1 = 7 pixels, so column col starts at
     * mazeX + col * 7.
     */
    public static final int PITCH = CELL + GAP;

    private int mazeX, mazeY;
    /**
     * Mutated in place by the apply methods; getMaze returns this same instance, so callers read
     * and can change the state that render draws.
     */
    private final MazeGrid maze = new MazeGrid();

    private int walkCell = -1;     // 玩家当前位置标记（-1=未设置）
    private boolean solving = false;   // 是否正在自动走

    // ----- 配色 -----
    private static final int COLOR_BOUNDARY = 0xFF3F3F3F;  // 边界：深石板灰
    private static final int COLOR_INNER    = 0xFFC9C9C9;  // 内部过道：浅灰
    private static final int COLOR_WALL     = 0xFF4A6BD6;  // 墙
    private static final int COLOR_ENTRANCE = 0xFFD94040;
    private static final int COLOR_EXIT     = 0xFF40C040;
    private static final int COLOR_WALKER   = 0xFFF2D14A;

    public void setBounds(int mx, int my) {
        this.mazeX = mx;
        this.mazeY = my;
    }

    /** 用服务端推送覆盖本地迷宫状态。 */
    public void applyMazeState(byte[] wallBits, int entranceCell, int exitCell, boolean solving, int walkCell) {
        maze.copyWalls(wallBits);
        maze.setEntranceState(entranceCell);
        maze.setExitState(exitCell);
        this.solving = solving;
        this.walkCell = walkCell;
    }

    /** 仅更新走迷位置。 */
    public void applyWalk(int walkCell, boolean solving) {
        this.walkCell = walkCell;
        this.solving = solving;
    }

    /** 客户端本地墙体变更。 */
    public void applyLocalWall(int idx, boolean wall) {
        maze.setWallState(idx, wall);
    }

    public MazeGrid getMaze() {
        return this.maze;
    }

    public boolean isSolving() {
        return solving;
    }

    /** 把屏幕坐标（单位象素）转换为格子 index，越界返回 -1。 */
    public int cellAt(double mx, double my) {
        // The int cast truncates toward zero, so a point less than 7 pixels left of or above the
        // origin still yields column or row 0; the edge checks below reject it.
        int col = (int) ((mx - mazeX) / PITCH);
        int row = (int) ((my - mazeY) / PITCH);
        if (col < 0 || row < 0 || col >= GRID || row >= GRID) return -1;
        // 排除落在间隙里的点击
        int cellLeft = mazeX + col * PITCH;
        int cellTop = mazeY + row * PITCH;
        // Example with mazeX = 10: mx = 30.5 gives col 2 and cellLeft 24, and 30.5 is at or past
        // 30 (24 + 6), so the point lies in the gap and -1 is returned.
        if (mx < cellLeft || mx >= cellLeft + CELL) return -1;
        if (my < cellTop || my >= cellTop + CELL) return -1;
        return MazeGrid.indexOf(row, col);
    }

    public void render(GuiGraphics g) {
        // 单一颜色填充渲染（gaps 不覆写，透出父容器底色形成格线）
        for (int row = 0; row < GRID; row++) {
            for (int col = 0; col < GRID; col++) {
                int idx = MazeGrid.indexOf(row, col);
                int x = mazeX + col * PITCH;
                int y = mazeY + row * PITCH;
                int color = colorOf(row, col, idx);
                g.fill(x, y, x + CELL, y + CELL, color);
            }
        }

        // Drawn after the grid so it covers whatever colour colorOf gave that cell, including
        // entrance or exit; the default -1 or any index outside 0..399 draws nothing.
        if (walkCell >= 0 && walkCell < GRID * GRID) {
            int wr = MazeGrid.rowOf(walkCell);
            int wc = MazeGrid.colOf(walkCell);
            int x = mazeX + wc * PITCH;
            int y = mazeY + wr * PITCH;
            g.fill(x, y, x + CELL, y + CELL, COLOR_WALKER);
        }
    }

    /** 按覆盖优先级返回单格颜色：入口 > 出口 > 墙 > 边界 > 内部过道。 */
    private int colorOf(int row, int col, int idx) {
        if (idx == maze.getEntrance()) return COLOR_ENTRANCE;
        if (idx == maze.getExit()) return COLOR_EXIT;
        if (maze.isWall(idx)) return COLOR_WALL;
        return MazeGrid.isBoundary(row, col) ? COLOR_BOUNDARY : COLOR_INNER;
    }

}
