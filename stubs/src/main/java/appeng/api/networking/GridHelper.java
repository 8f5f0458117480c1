// Stand-in for AE2's GridHelper: makes managed nodes for owners and runs callbacks on a block entity's first server tick.
package appeng.api.networking;

import appeng.standin.ManagedGridNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class GridHelper {
    private static final List<Runnable> FIRST_TICK = new ArrayList<>();
    private static boolean listening;

    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) {
        return new ManagedGridNode<>(owner, listener);
    }

    /** Runs the callback at the end of the next server tick, unless the block entity was removed by then. */
    public static synchronized <T extends BlockEntity> void onFirstTick(T blockEntity, Consumer<? super T> callback) {
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, e -> runPending());
        }
        FIRST_TICK.add(() -> {
            if (!blockEntity.isRemoved()) {
                callback.accept(blockEntity);
            }
        });
    }

    private static void runPending() {
        List<Runnable> due;
        synchronized (GridHelper.class) {
            due = new ArrayList<>(FIRST_TICK);
            FIRST_TICK.clear();
        }
        due.forEach(Runnable::run);
    }
}
