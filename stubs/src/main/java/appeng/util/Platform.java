// Stand-in for AE2's Platform helpers: whether block entities at a position are being ticked.
package appeng.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Platform {
    private Platform() {
    }

    /** A server level of the stand-in ticks every block entity it holds, so: a server level with a block entity there. */
    public static boolean areBlockEntitiesTicking(Level level, BlockPos pos) {
        return level != null && !level.isClientSide() && level.getBlockEntity(pos) != null;
    }
}
