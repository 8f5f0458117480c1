// Stand-in for AE2's managed grid node: keeps the owner's settings; create() makes the node (its own grid), destroy() drops it.
package appeng.standin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class ManagedGridNode<T> implements IManagedGridNode {
    private final T owner;
    private final IGridNodeListener<T> listener;
    private double idlePowerUsage;
    private boolean inWorldNode;
    private Set<Direction> exposedOnSides = EnumSet.noneOf(Direction.class);
    private String tagName = "gn";
    private CompoundTag savedData = new CompoundTag();
    private GridNode node;

    public ManagedGridNode(T owner, IGridNodeListener<T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> directions) {
        this.exposedOnSides = directions.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(directions);
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IGridNode getNode() {
        return node;
    }

    @Override
    public void create(Level level, BlockPos blockPos) {
        if (node != null) {
            throw new IllegalStateException("Grid node already created");
        }
        // The level and position are ignored, and each node gets a new grid of its own, so
        // neighbouring blocks never share one. In AE2, connected in-world nodes join one grid.
        node = new GridNode();
        listener.onSaveChanges(owner, node);
    }

    @Override
    public void destroy() {
        node = null;
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean ifPresent(Consumer<IGrid> action) {
        if (node == null) {
            return false;
        }
        action.accept(node.getGrid());
        return true;
    }

    /** Writes the node's saved data under the tag name (the stand-in node keeps no further state). */
    @Override
    public void saveToNBT(CompoundTag tag) {
        if (node != null) {
            tag.put(tagName, savedData.copy());
        }
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        if (tag.contains(tagName)) {
            savedData = tag.getCompound(tagName).copy();
        }
    }

    public double getIdlePowerUsage() {
        return idlePowerUsage;
    }

    public boolean isInWorldNode() {
        return inWorldNode;
    }

    public Set<Direction> getExposedOnSides() {
        return exposedOnSides;
    }
}
