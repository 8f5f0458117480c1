// Stand-in for AE2's IInWorldGridNodeHost: a block-side object that hands out its grid node per side.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction dir);
}
