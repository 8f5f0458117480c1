// Stand-in for AE2's grid: a network whose storage service holds the items (keys and amounts) put into it.
package appeng.standin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridService;
import appeng.api.networking.storage.IStorageService;
import appeng.api.storage.MEStorage;

public class Grid implements IGrid, IStorageService {
    private final MemoryStorage storage = new MemoryStorage();

    @Override
    public <C extends IGridService> C getService(Class<C> serviceClass) {
        return serviceClass.isInstance(this) ? serviceClass.cast(this) : null;
    }

    @Override
    public MEStorage getInventory() {
        return storage;
    }
}
