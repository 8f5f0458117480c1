// Stand-in for AE2's IGridNodeListener: the owner's callbacks from its node (here: node data changed and wants saving).
package appeng.api.networking;

public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);
}
