// Stand-in for AE2's IGrid: a network of nodes that offers services (here the storage service).
package appeng.api.networking;

public interface IGrid {
    <C extends IGridService> C getService(Class<C> serviceClass);
}
