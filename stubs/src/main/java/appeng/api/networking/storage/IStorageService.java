// Stand-in for AE2's IStorageService: the grid service whose inventory is the network's whole ME storage.
package appeng.api.networking.storage;

import appeng.api.networking.IGridService;
import appeng.api.storage.MEStorage;

public interface IStorageService extends IGridService {
    MEStorage getInventory();
}
