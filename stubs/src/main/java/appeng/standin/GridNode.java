// Stand-in for AE2's grid node: a node on its own grid (the stand-in does not join nodes into larger grids).
package appeng.standin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public class GridNode implements IGridNode {
    private final Grid grid = new Grid();

    @Override
    public IGrid getGrid() {
        return grid;
    }
}
