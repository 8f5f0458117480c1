/*
 * Produces energy only while at least one player has reported aiming at the block within the last
 * AIM_TIMEOUT ticks. setAiming records when each player last reported, and the static tick runs
 * serverTick on the server, which drops stale entries, adds energy, doubles the rate every
 * EFFICIENCY_INTERVAL ticks of unbroken generation, syncs the LIT block state and then pushes
 * stored energy into neighbours. The ContainerData exposes the stored and max energy to the menu
 * as 16-bit halves.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.TelekineticGeneratorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TelekineticGeneratorMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

public class TelekineticGeneratorBlockEntity extends BlockEntity implements MenuProvider {

  public static final int ENERGY_CAPACITY = 2100000000;
  public static final int BASE_FE_PER_TICK = 100;
  public static final int MAX_FE_PER_TICK = 2100000000;
  public static final int EFFICIENCY_INTERVAL = 1000;
  public static final int AIM_TIMEOUT = 120;

  private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, 0, ENERGY_CAPACITY);
  /**
   * Maps each aiming player to the game time of their latest report; serverTick removes an entry
   * once more than AIM_TIMEOUT ticks have passed since that time.
   */
  private final Map<UUID, Long> aimingPlayers = new HashMap<>();
  private int generationTicks;
  private long currentRate = BASE_FE_PER_TICK;

  private final ContainerData data = new ContainerData() {
    @Override
    public int get(int index) {
      return switch (index) {
        // Each int is split into low and high 16-bit halves so it fits a container data slot; for
        // example 70000 gives low 4464 and high 1.
        case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
        case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
        case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
        case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
        default -> 0;
      };
    }

    @Override
    public void set(int index, int value) {
      // 只读 — 客户端显示
    }

    @Override
    public int getCount() {
      // Matches the four cases in get: energy low and high, then capacity low and high.
      return 4;
    }
  };

  public TelekineticGeneratorBlockEntity(BlockPos pos, BlockState state) {
    super(ModBlockEntities.TELEKINETIC_GENERATOR.get(), pos, state);
  }

  // ===== Ticking =====

  public static void tick(Level level, BlockPos pos, BlockState state, TelekineticGeneratorBlockEntity be) {
    if (level.isClientSide) return;
    be.serverTick();
  }

  // ===== Aiming =====

  public void setAiming(UUID uuid, boolean aiming, long gameTime) {
    if (aiming) {
      aimingPlayers.put(uuid, gameTime);
    } else {
      aimingPlayers.remove(uuid);
    }
    setChanged();
  }

  private void serverTick() {
    if (level == null || level.isClientSide) return;

    long now = level.getGameTime();

    // 清理过期的瞄准玩家
    aimingPlayers.entrySet().removeIf(e -> now - e.getValue() > AIM_TIMEOUT);

    // An entry reported at tick t still counts up to tick t+120, because removal needs a gap
    // strictly greater than 120.
    boolean generating = !aimingPlayers.isEmpty();

    if (generating) {
      // The cast is lossless because currentRate never exceeds ENERGY_CAPACITY, which is an int.
      energyStorage.addEnergy((int) currentRate);
      generationTicks++;

      // 每 1000 tick 翻倍产能 (100 → 200 → 400 → ...), 封顶 2100000000
      if (generationTicks >= EFFICIENCY_INTERVAL) {
        generationTicks = 0;
        // currentRate is a long, so doubling cannot overflow before the cap applies: 100·2^24 =
        // 1,677,721,600 is kept, and the next doubling, 3,355,443,200, is clamped to
        // 2,100,000,000.
        currentRate = Math.min(ENERGY_CAPACITY, currentRate * 2);
      }
    } else {
      // A single tick with no aiming player resets both the tick counter and the rate to the base
      // of 100.
      generationTicks = 0;
      currentRate = BASE_FE_PER_TICK;
    }

    // 更新发光状态
    BlockState state = level.getBlockState(worldPosition);
    // The block is written only when LIT actually changes, which avoids a full block update on
    // every tick.
    if (state.getValue(TelekineticGeneratorBlock.LIT) != generating) {
      level.setBlock(worldPosition,
          state.setValue(TelekineticGeneratorBlock.LIT, generating), Block.UPDATE_ALL);
    }

    // 向邻居输出能量
    ejectEnergy();
  }

  // ===== Energy Ejection =====

  private void ejectEnergy() {
    if (level == null || level.isClientSide) return;
    if (energyStorage.getEnergyStored() <= 0) return;

    // Neighbours are served in Direction.values() order, so earlier faces can take energy before
    // later ones see any.
    for (Direction dir : Direction.values()) {
      BlockPos neighbor = worldPosition.relative(dir);
      IEnergyStorage handler = level.getCapability(Capabilities.EnergyStorage.BLOCK, neighbor, dir.getOpposite());
      if (handler == null) continue;

      // Each transfer is simulated on both sides first; then exactly the amount the neighbour said
      // it would accept is extracted for real and handed over.
      int toExtract = energyStorage.extractEnergy(energyStorage.getEnergyStored(), true);
      if (toExtract <= 0) continue;

      int accepted = handler.receiveEnergy(toExtract, true);
      if (accepted <= 0) continue;

      int extracted = energyStorage.extractEnergy(accepted, false);
      if (extracted <= 0) continue;

      handler.receiveEnergy(extracted, false);
      setChanged();
    }
  }

  // ===== Getters =====

  public ModEnergyStorage getEnergyStorage() {
    return energyStorage;
  }

  public ContainerData getContainerData() {
    return data;
  }

  // ===== MenuProvider =====

  @Override
  public Component getDisplayName() {
    return Component.translatable("container.analysis_calibration_mod_1785553869.telekinetic_generator");
  }

  @Nullable
  @Override
  public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
    return new TelekineticGeneratorMenu(containerId, playerInventory, data,
        ContainerLevelAccess.create(level, worldPosition),
        worldPosition.immutable());
  }

  // ===== Persistence =====

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    tag.putInt("energy", energyStorage.getEnergyStored());
    tag.putInt("generationTicks", generationTicks);
    tag.putLong("currentRate", currentRate);
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    energyStorage.setEnergy(tag.getInt("energy"));
    generationTicks = tag.getInt("generationTicks");
    currentRate = tag.getLong("currentRate");
    // A missing tag reads as 0, which falls below the base and so resets the rate to 100, as does
    // any out-of-range value.
    if (currentRate < BASE_FE_PER_TICK || currentRate > ENERGY_CAPACITY) {
      currentRate = BASE_FE_PER_TICK;
    }
    // aimingPlayers 不持久化 — 世界重载后重新开始
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Only the energy goes to clients; the rate and tick counter stay on the server.
    CompoundTag tag = new CompoundTag();
    tag.putInt("energy", energyStorage.getEnergyStored());
    return tag;
  }

  @Nullable
  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    // The packet's payload comes from getUpdateTag.
    return ClientboundBlockEntityDataPacket.create(this);
  }
}
