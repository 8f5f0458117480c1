// Stand-in for Minecraft's LevelAccessor: a level that can be changed (blocks, entities) and has a server.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean drop, Entity entity);

    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    boolean addFreshEntity(Entity entity);

    MinecraftServer getServer();

    RandomSource getRandom();

    long getGameTime();

    long getDayTime();
}
