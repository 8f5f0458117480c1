/*
 * Holds the editable state of a 20×20 maze: a wall flag for each cell, plus an entrance cell and
 * an exit cell, each stored as a row-major index. The editing methods skip the outer ring, so
 * walls only ever appear inside it. The path rules let a walker enter the ring only at the
 * entrance or the exit. computeWalkPath reads this state in three steps: a breadth-first search
 * from the exit, a descent from the entrance that marks one shortest route, and a depth-first walk
 * that records every step, backtracking included.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 20×20 迷宫的纯数据模型。
 * <p>
 * 边界环（row/col 0 或 19）不可设墙，且只有被设为入口/出口的边界格才可通行。
 */
public class MazeGrid {

    public static final int GRID = 20;
    public static final int CELLS = GRID * GRID;
    /**
     * Marks an unset entrance or exit, and a cell the search has not reached.
     */
    public static final int NONE = -1;

    /**
     * Row-major numbering with no range check: indexOf(3, 7) is 67, and rowOf(67) and colOf(67)
     * give back 3 and 7.
     */
    public static final int indexOf(int row, int col) {
        return row * GRID + col;
    }

    public static final int rowOf(int index) {
        return index / GRID;
    }

    public static final int colOf(int index) {
        return index % GRID;
    }

    public static boolean isBoundary(int row, int col) {
        return row == 0 || row == GRID - 1 || col == 0 || col == GRID - 1;
    }

    /**
     * One byte per cell; nonzero means wall.
     */
    private final byte[] walls = new byte[CELLS];
    private int entrance = NONE;
    private int exit = NONE;

    public boolean isWall(int cell) {
        return walls[cell] != 0;
    }

    /**
     * Only checks for a wall; unlike isWalkableForPath, it does not block the outer ring.
     */
    public boolean isWalkable(int cell) {
        return !isWall(cell);
    }

    /** 中心格 10,10 四周任一邻格为墙时返回 true */
    public boolean centerHasWall() {
        // The center cell 210 has the neighbours 190, 230, 209 and 211.
        for (int n : neighbors(CENTER_CELL)) {
            if (isWall(n)) return true;
        }
        return false;
    }

    /** 路径搜索/走法合法性判定：不能穿墙，也不能穿过边界环（入口/出口除外） */
    public boolean isWalkableForPath(int cell) {
        // The wall test comes first, so an entrance or exit placed on a wall cell is still
        // blocked.
        if (isWall(cell)) return false;
        if (cell == entrance || cell == exit) return true;
        return !isBoundary(rowOf(cell), colOf(cell));
    }

    public int getEntrance() {
        return entrance;
    }

    public int getExit() {
        return exit;
    }

    public byte[] getWalls() {
        // Returns a copy, so callers cannot change the grid through it; copyWalls takes such a
        // copy back.
        return walls.clone();
    }

    /** 设置/再次设置（再次点击同一格即取消）入口 */
    public void setEntrance(int cell) {
        // Choosing the current entrance again clears it; choosing any other cell moves it there.
        entrance = (entrance == cell) ? NONE : cell;
    }

    public void setEntranceState(int cell) {
        // Assigns directly, with no toggle and no range check.
        entrance = cell;
    }

    public void setExitState(int cell) {
        exit = cell;
    }

    /** 设置/再次设置（再次点击同一格即取消）出口 */
    public void setExit(int cell) {
        exit = (exit == cell) ? NONE : cell;
    }

    /** 翻转墙壁；边界环不可更改 */
    public void toggleWall(int cell) {
        int row = rowOf(cell);
        int col = colOf(cell);
        if (isBoundary(row, col)) return;
        walls[cell] = (byte) (walls[cell] == 0 ? 1 : 0);
    }

    /** 直接设置墙壁状态（边界环忽略） */
    public void setWallState(int cell, boolean isWall) {
        int row = rowOf(cell);
        int col = colOf(cell);
        if (isBoundary(row, col)) return;
        walls[cell] = (byte) (isWall ? 1 : 0);
    }

    /** 全部重置：清空所有墙壁，入口/出口清空 */
    public void reset() {
        Arrays.fill(walls, (byte) 0);
        entrance = NONE;
        exit = NONE;
    }

    /**
     * 从 {@link #getWalls()} 快照数据重建墙壁布局：边界环忽略,
     * 中间按 data 赋值; 入口/出口不受影响.
     */
    public void copyWalls(byte[] data) {
        // Clearing first means a null or short array leaves the missing cells open. Entries past
        // 400 are ignored, and boundary entries never become walls.
        Arrays.fill(walls, (byte) 0);
        if (data == null) return;
        int len = Math.min(CELLS, data.length);
        for (int i = 0; i < len; i++) {
            int row = rowOf(i);
            int col = colOf(i);
            if (!isBoundary(row, col) && data[i] != 0) walls[i] = 1;
        }
    }

    public static final int CENTER_CELL = indexOf(10, 10);

    /** 该格四向邻格均无墙、且都不是边界环/入口/出口时返回 true */
    public boolean shouldCancelWalking(int cell) {
        // Any cell in row or column 0, 1, 18 or 19 has a ring neighbour, so only cells from 2 to
        // 17 in both directions can return true. The cell's own wall state is not checked.
        if (cell < 0 || cell >= CELLS) return false;
        for (int n : neighbors(cell)) {
            if (isWall(n)) return false;
            if (n == entrance || n == exit) return false;
            if (isBoundary(rowOf(n), colOf(n))) return false;
        }
        return true;
    }

    /**
     * Neighbours come in the order up, down, left, right; edge cells get fewer than four.
     */
    private static List<Integer> neighbors(int cell) {
        int row = rowOf(cell);
        int col = colOf(cell);
        List<Integer> out = new ArrayList<>(4);
        if (row > 0) out.add(indexOf(row - 1, col));
        if (row < GRID - 1) out.add(indexOf(row + 1, col));
        if (col > 0) out.add(indexOf(row, col - 1));
        if (col < GRID - 1) out.add(indexOf(row, col + 1));
        return out;
    }

    /**
     * 计算从入口到出口的行走轨迹。
     * 先以出口为根做一次 BFS 得到每个可通行格到出口的最短距离，再从入口沿距离递减
     * 得到一条最短「核心路径」；最后从入口做 DFS（非核心格优先，回溯时记录返回的格子），
     * 得到包含回退步骤的完整格子序列。未设置入口/出口或不可达时返回 null。
     */
    public List<Integer> computeWalkPath() {
        if (entrance < 0 || exit < 0) return null;
        int[] distFromExit = new int[CELLS];
        Arrays.fill(distFromExit, NONE);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        // Distances are counted outward from the exit. The exit itself is seeded without checking
        // isWalkableForPath.
        distFromExit[exit] = 0;
        q.add(exit);
        while (!q.isEmpty()) {
            int u = q.poll();
            for (int n : neighbors(u)) {
                // Each cell gets its distance once, when first reached, which in breadth-first
                // order is its fewest steps to the exit.
                if (isWalkableForPath(n) && distFromExit[n] < 0) {
                    distFromExit[n] = distFromExit[u] + 1;
                    q.add(n);
                }
            }
        }
        if (distFromExit[entrance] < 0) return null;
        boolean[] core = new boolean[CELLS];
        int c = entrance;
        core[entrance] = true;
        // Steps down one distance at a time, taking the first match in neighbour order. From
        // distance 5 the loop visits cells at 4, 3, 2 and 1, then ends on the exit at 0.
        while (c != exit) {
            int best = -1;
            int d = distFromExit[c] - 1;
            for (int n : neighbors(c)) {
                if (isWalkableForPath(n) && distFromExit[n] == d) {
                    best = n;
                    break;
                }
            }
            if (best < 0) return null;
            c = best;
            core[c] = true;
        }
        List<Integer> trail = new ArrayList<>();
        boolean[] visited = new boolean[CELLS];
        trail.add(entrance);
        visited[entrance] = true;
        // Every step into a cell and every return is appended, so the trail can repeat cells; the
        // method returns null if the walk fails.
        if (!dfs(entrance, exit, core, visited, trail)) return null;
        return trail;
    }

    private boolean dfs(int u, int exit, boolean[] core, boolean[] visited, List<Integer> trail) {
        if (u == exit) return true;
        List<Integer> ns = neighbors(u);
        // 非核心格优先，核心格最后走
        ns.sort((a, b) -> Boolean.compare(core[a], core[b]));
        for (int n : ns) {
            if (isWalkableForPath(n) && !visited[n]) {
                trail.add(n);
                visited[n] = true;
                if (dfs(n, exit, core, visited, trail)) return true;
                // After a dead end the current cell is appended again, so going from E into D and
                // back gives E, D, E.
                trail.add(u);
            }
        }
        // visited is never cleared, so each cell is entered at most once in the whole walk.
        return false;
    }
}
