package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

/**
 * Grows {@code cluster} blocks on each free (air or water source) face every growth pass.
 *
 * Two variants:
 *   - Generic ({@link #isEnergyOnly()} false): each grown cluster is a random registered cluster type.
 *   - Energy   ({@link #isEnergyOnly()} true): only ever grows Energy Crystal Clusters.
 */
public class UniversalBuddingCrystalBlockEntity extends BlockEntity {
  /** Ticks between growth passes. */
  public static final int GROWTH_INTERVAL = 500;

  /**
   * Cached once so each growth pass does not clone the values() array.
   */
  private static final Direction[] DIRECTIONS = Direction.values();

  /** Every registered block path ending with "cluster", cached lazily on first generic growth. */
  private static java.util.List<Block> otherClusterBlocks = null;

  private int growTicks = 0;

  /** If true, only grows Energy Crystal Clusters. */
  private boolean energyOnly = false;

  public UniversalBuddingCrystalBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.UNIVERSAL_BUDDING_CRYSTAL.get(), pos, state);
  }

  public boolean isEnergyOnly() {
    return energyOnly;
  }

  public void setEnergyOnly(boolean energyOnly) {
    this.energyOnly = energyOnly;
    setChanged();
  }

  // ===== Ticking =====

  public static void tick(Level level, BlockPos pos, BlockState state, UniversalBuddingCrystalBlockEntity be) {
    if (level.isClientSide) return;
    be.serverTick(level);
  }

  private void serverTick(Level level) {
    growTicks++;
    // The counter is saved, so progress toward the 500-tick pass survives a reload.
    if (growTicks < GROWTH_INTERVAL) return;
    growTicks = 0;
    tryGrow(level);
    // Marks the reset counter as dirty so it gets saved.
    setChanged();
  }

  // ===== Growth =====

  private void tryGrow(Level level) {
    for (Direction direction : DIRECTIONS) {
      BlockPos target = worldPosition.relative(direction);
      BlockState current = level.getBlockState(target);

      // Don't grow over existing crystals.
      if (isClusterBlock(current.getBlock())) continue;

      if (canGrowAt(current)) {
        // Each face picks independently, so one pass can grow different cluster types.
        Block cluster = pickCluster(level);
        // Null only when the generic candidate list is empty, in which case the face is skipped.
        if (cluster == null) continue;

        BlockState placed = buildClusterState(cluster, direction, current);
        level.setBlockAndUpdate(target, placed);
      }
    }
  }

  private Block pickCluster(Level level) {
    if (energyOnly) {
      return ModBlocks.ENERGY_CRYSTAL_CLUSTER.get();
    }
    java.util.List<Block> candidates = getOtherClusterBlocks();
    if (candidates.isEmpty()) return null;
    return candidates.get(level.random.nextInt(candidates.size()));
  }

  /**
   * Places a cluster block facing away from the budding block, waterlogged if the target position
   * held water.
   */
  private BlockState buildClusterState(Block cluster, Direction direction, BlockState adjacent) {
    BlockState state = cluster.defaultBlockState();

    // Direction is the offset from the budding block, so the cluster points outward.
    if (state.hasProperty(BlockStateProperties.FACING)) {
      state = state.setValue(BlockStateProperties.FACING, direction);
    }

    if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
      // Only true when the target held water. Growing into air gives a dry cluster.
      boolean water = adjacent.getFluidState().getType() == Fluids.WATER;
      state = state.setValue(BlockStateProperties.WATERLOGGED, water);
    }

    return state;
  }

  // ===== Helpers =====

  private boolean canGrowAt(BlockState state) {
    // An amount of 8 means a full water block. Lower flowing-water levels are not grown into.
    return state.isAir() || (state.is(Blocks.WATER) && state.getFluidState().getAmount() == 8);
  }

  private boolean isClusterBlock(Block block) {
    String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
    return path.endsWith("cluster");
  }

  /**
   * Lazily builds and caches the list of every registered block whose path ends with "cluster"
   * (air and our energy cluster excluded). Built only once and shared by all instances.
   */
  private java.util.List<Block> getOtherClusterBlocks() {
    if (otherClusterBlocks == null) {
      java.util.List<Block> list = new java.util.ArrayList<>();
      Block energyCluster = ModBlocks.ENERGY_CRYSTAL_CLUSTER.get();
      for (Block block : BuiltInRegistries.BLOCK) {
        // The energy cluster is excluded, so the generic variant never grows it.
        if (block == Blocks.AIR || block == energyCluster) continue;
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();
        if (path.endsWith("cluster")) list.add(block);
      }
      otherClusterBlocks = java.util.List.copyOf(list);
    }
    return otherClusterBlocks;
  }

  // ===== Persistence =====

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    tag.putInt("grow_ticks", growTicks);
    tag.putBoolean("energy_only", energyOnly);
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // A negative saved count is clamped to 0, so the wait is never longer than one interval.
    growTicks = Math.max(0, tag.getInt("grow_ticks"));
    energyOnly = tag.getBoolean("energy_only");
  }
}
