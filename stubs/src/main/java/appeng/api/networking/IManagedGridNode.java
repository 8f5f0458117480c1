// Stand-in for AE2's IManagedGridNode: a node configured by its owner, created in a level on demand, saved to NBT.
package appeng.api.networking;

import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setIdlePowerUsage(double usagePerTick);

    IManagedGridNode setInWorldNode(boolean inWorldNode);

    IManagedGridNode setExposedOnSides(Set<Direction> directions);

    IManagedGridNode setTagName(String tagName);

    IGridNode getNode();

    void create(Level level, BlockPos blockPos);

    void destroy();

    boolean isReady();

    boolean ifPresent(Consumer<IGrid> action);

    void saveToNBT(CompoundTag tag);

    void loadFromNBT(CompoundTag tag);
}
