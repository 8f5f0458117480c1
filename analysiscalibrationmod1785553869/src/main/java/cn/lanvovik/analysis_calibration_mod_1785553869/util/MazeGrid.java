package cn.lanvovik.analysis_calibration_mod_1785553869.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 20x20 grid; cell index = row*20 + col. The boundary ring can never hold a wall.
public class MazeGrid {
    public static final int GRID = 20;
    public static final int CELLS = GRID * GRID;
    public static final int NONE = -1;
    /**
     * Row 10, col 10 gives 10*20 + 10 = 210. With an even GRID this is the lower-right of the four
     * middle cells.
     */
    public static final int CENTER_CELL = indexOf(GRID / 2, GRID / 2);

    /**
     * Holds only 0 or 1. Every writer normalises the value, and none writes a boundary cell.
     */
    private final byte[] walls = new byte[CELLS]; // 1 = wall
    private int entrance = NONE;
    private int exit = NONE;

    public static int indexOf(int row, int col) {
        return row * GRID + col;
    }

    public static int rowOf(int index) {
        return index / GRID;
    }

    public static int colOf(int index) {
        return index % GRID;
    }

    public static boolean isBoundary(int row, int col) {
        return row == 0 || col == 0 || row == GRID - 1 || col == GRID - 1;
    }

    public boolean isWall(int cell) {
        return walls[cell] != 0;
    }

    public boolean isWalkable(int cell) {
        return !isWall(cell);
    }

    /**
     * Checks only the four orthogonal neighbours of the centre; the centre cell's own wall state
     * is ignored.
     */
    public boolean centerHasWall() {
        for (int n : neighbors(CENTER_CELL)) {
            if (isWall(n)) return true;
        }

        return false;
    }

    // Pathing view of a cell: walls block it, and boundary cells are only passable
    // when they are the entrance or the exit.
    public boolean isWalkableForPath(int cell) {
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
        // Returns a copy, so writing to it does not change the grid.
        return walls.clone();
    }

    public void setEntrance(int cell) {
        // Acts as a toggle: choosing the current entrance again clears it to NONE.
        // setEntranceState assigns without toggling.
        entrance = entrance == cell ? NONE : cell;
    }

    public void setEntranceState(int cell) {
        entrance = cell;
    }

    public void setExitState(int cell) {
        exit = cell;
    }

    public void setExit(int cell) {
        exit = exit == cell ? NONE : cell;
    }

    public void toggleWall(int cell) {
        int row = rowOf(cell);
        int col = colOf(cell);
        if (isBoundary(row, col)) return; // boundary ring is not editable
        walls[cell] = (byte) (walls[cell] == 0 ? 1 : 0);
    }

    public void setWallState(int cell, boolean wall) {
        int row = rowOf(cell);
        int col = colOf(cell);
        if (isBoundary(row, col)) return;
        walls[cell] = (byte) (wall ? 1 : 0);
    }

    public void reset() {
        Arrays.fill(walls, (byte) 0);
        entrance = NONE;
        exit = NONE;
    }

    // Copies a wall array, leaving the boundary ring free of walls.
    public void copyWalls(byte[] data) {
        // Cleared first so a null or short array leaves the remaining cells open. Entries past
        // CELLS are ignored.
        Arrays.fill(walls, (byte) 0);
        if (data == null) return;

        int len = Math.min(CELLS, data.length);
        for (int i = 0; i < len; i++) {
            int row = rowOf(i);
            int col = colOf(i);
            if (isBoundary(row, col)) continue;
            walls[i] = data[i] != 0 ? (byte) 1 : 0;
        }
    }

    // True when the 3x3 neighbourhood around the cell contains no wall.
    public boolean shouldCancelWalking(int cell) {
        // An out-of-range index never cancels. Neighbours outside the grid are skipped, so a
        // corner cell checks only four cells.
        if (cell < 0 || cell >= CELLS) return false;
        int row = rowOf(cell);
        int col = colOf(cell);

        for (int dr = -1; dr <= 1; dr++) {
            for (int dc = -1; dc <= 1; dc++) {
                int r = row + dr;
                int c = col + dc;
                if (r < 0 || r >= GRID || c < 0 || c >= GRID) continue;

                int idx = indexOf(r, c);
                if (isWall(idx)) return false;
            }
        }

        return true;
    }

    /**
     * Order is up, down, left, right. The core pass takes the first match and the DFS keeps this
     * order among equals, so reordering changes the walk.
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

    // Computes a walk from the entrance to the exit. A BFS from the exit gives each
    // cell its distance to the exit; one shortest path is marked as the "core"; a DFS
    // from the entrance then records every step, including backtracking.
    // Returns cell indices or null if the exit is unreachable.
    public List<Integer> computeWalkPath() {
        // NONE is -1, so an unset entrance or exit gives null.
        if (entrance < 0 || exit < 0) return null;

        // 1) BFS from the exit over walkable cells -> shortest distance to the exit.
        int[] fromExit = new int[CELLS];
        Arrays.fill(fromExit, -1);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        // The exit is seeded even when it lies on the boundary. Other boundary cells are reached
        // only if they are the entrance.
        fromExit[exit] = 0;
        queue.add(exit);
        while (!queue.isEmpty()) {
            int u = queue.poll();
            for (int n : neighbors(u)) {
                if (isWalkableForPath(n) && fromExit[n] < 0) {
                    fromExit[n] = fromExit[u] + 1;
                    queue.add(n);
                }
            }
        }

        // Also null when the entrance is a wall, because the BFS never enters it.
        if (fromExit[entrance] < 0) return null;

        // 2) Mark one shortest path as the core by walking from the entrance towards
        //    the exit, one strictly decreasing distance step at a time.
        boolean[] core = new boolean[CELLS];
        core[entrance] = true;
        int c = entrance;
        while (c != exit) {
            int best = -1;
            // The BFS guarantees a walkable neighbour one step closer, e.g. distance 7 has a
            // neighbour at 6. The loop therefore ends after fromExit[entrance] steps.
            int targetDist = fromExit[c] - 1;
            for (int n : neighbors(c)) {
                if (isWalkableForPath(n) && fromExit[n] == targetDist) {
                    best = n;
                    break;
                }
            }

            if (best < 0) return null; // should not happen; defensive
            c = best;
            core[c] = true;
        }

        // 3) DFS from the entrance; the trail records every step taken, including
        //    the steps back after a dead end.
        List<Integer> trail = new ArrayList<>();
        boolean[] visited = new boolean[CELLS];
        trail.add(entrance);
        visited[entrance] = true;
        if (!dfs(entrance, exit, core, visited, trail)) return null;

        return trail;
    }

    private boolean dfs(int u, int exit, boolean[] core, boolean[] visited, List<Integer> trail) {
        if (u == exit) return true;

        List<Integer> ns = neighbors(u);
        // Off-core neighbours are tried first, core neighbours last.
        ns.sort((a, b) -> Boolean.compare(core[a], core[b]));
        for (int n : ns) {
            // visited is never cleared, so each cell is entered at most once and the trail stays
            // finite.
            if (!isWalkableForPath(n) || visited[n]) continue;
            trail.add(n);
            visited[n] = true;
            if (dfs(n, exit, core, visited, trail)) return true;
            // Keeps the trail contiguous: a dead end at n reached from u records u, n, u.
            trail.add(u); // step back after a dead end
        }

        return false;
    }
}
