// Stand-in for AE2's IGridService: marker of a service a grid offers.
package appeng.api.networking;

public interface IGridService {
}
