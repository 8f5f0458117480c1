// Stand-in for AE2's IGridNode: one node of a grid; getGrid() reaches the grid it belongs to.
package appeng.api.networking;

public interface IGridNode {
    IGrid getGrid();
}
