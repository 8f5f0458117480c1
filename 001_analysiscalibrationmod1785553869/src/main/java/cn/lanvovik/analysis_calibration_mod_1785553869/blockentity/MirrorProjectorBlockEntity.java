/*
 * Keeps a set of registered block positions alive by charging energy for each one on every server
 * tick, and turns them all back to air once the machine is switched off or runs short of energy.
 * Positions are stored as packed longs and are accepted only inside a square of chunks around the
 * machine. Positions that have already become air are dropped each tick before billing. Two static
 * weak-keyed sets list loaded machines and those showing their range, so findMachineInRange can
 * find a machine for a position. The ContainerData feeds energy and both flags to the menu, and
 * block updates push showRange and the positions to clients.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MirrorProjectorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorMenu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MirrorProjectorBlockEntity extends BlockEntity implements MenuProvider {

    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int RANGE_RADIUS = 5;
    public static final int MAX_MIRROR_BLOCKS = 500;
    /**
     * Upkeep is charged per position per tick: 500 positions cost 500,000 a tick, so a full
     * 10,000,000 buffer lasts 20 ticks.
     */
    public static final int ENERGY_PER_MIRROR = 1000;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    private boolean enabled = false;
    private boolean showRange = false;

    /**
     * Keys come from BlockPos.asLong, so a position appears at most once and registering a
     * duplicate returns false.
     */
    private final Set<Long> mirrorBlocks = new HashSet<>();

    // 机械自身的注册表（弱引用，方块实体卸载或移除时清除）
    private static final Set<MirrorProjectorBlockEntity> ACTIVE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * These sets are synchronized wrappers, but iterating them still needs a manual lock on the
     * set, as getActive and getRangeVisible take.
     */
    private static final Set<MirrorProjectorBlockEntity> RANGE_VISIBLE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Menu data slots carry only 16 bits each, so energy is split into a low and a
                // high half. For example, 10,000,000 (0x989680) gives a low half of 38528 and a
                // high half of 152, and low | high << 16 rebuilds it.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> showRange ? 1 : 0;
                case 5 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Only the two flags are writable, and they go through the setters so the
                // registries and client sync stay current. Writes to indices 0 to 3 are ignored.
                case 4 -> setShowRange(value != 0);
                case 5 -> setEnabled(value != 0);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public MirrorProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MIRROR_PROJECTOR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, MirrorProjectorBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Pruning runs before counting, so positions that have already turned to air are not
        // billed.
        pruneBrokenMirrorBlocks(serverLevel);

        int count = mirrorBlocks.size();
        if (count > 0) {
            long cost = (long) ENERGY_PER_MIRROR * count;
            // With at most 500 registered positions the cost stays at 500,000 or less. The cap
            // only keeps the int cast within range.
            int perTick = (int) Math.min(ENERGY_CAPACITY, cost);
            // Upkeep is all or nothing: if it cannot be paid in full, every position is wiped, not
            // just some of them.
            if (enabled && energyStorage.hasEnergy(perTick)) {
                energyStorage.consumeEnergy(perTick);
                setChanged();
            } else {
                // 能量不足或被禁用：清理所有已放置的反射镜方块，恢复成空气。
                clearMirrorBlocks();
                setChanged();
            }
        }

        BlockState state = level.getBlockState(worldPosition);
        // count is read before any clear, so a tick that wipes for lack of energy still reports
        // lit. The next tick sees zero and turns the light off.
        boolean running = enabled && count > 0;
        // The block state is written only on a real change, so neighbours are not updated every
        // tick.
        if (state.getValue(MirrorProjectorBlock.LIT) != running) {
            level.setBlock(worldPosition, state.setValue(MirrorProjectorBlock.LIT, running), 3);
        }
    }

    public boolean isInRange(BlockPos pos) {
        // Shifting by 4 gives chunk coordinates, with floor rounding for negative values. The
        // range is an 11 by 11 chunk square around the machine's chunk and ignores Y. A machine at
        // x=0 (chunk 0) does not cover x=96 (chunk 6).
        int mx = worldPosition.getX() >> 4;
        int mz = worldPosition.getZ() >> 4;
        int px = pos.getX() >> 4;
        int pz = pos.getZ() >> 4;
        return Math.abs(px - mx) <= RANGE_RADIUS && Math.abs(pz - mz) <= RANGE_RADIUS;
    }

    @Nullable
    public static MirrorProjectorBlockEntity findMachineInRange(Level level, BlockPos pos) {
        synchronized (ACTIVE) {
            for (MirrorProjectorBlockEntity be : ACTIVE) {
                // ACTIVE can also hold client-side instances that share the same static set, so
                // the level check keeps lookups inside one world. When ranges overlap, the first
                // match in iteration order wins.
                if (be.level == level && !be.isRemoved() && be.isInRange(pos)) {
                    return be;
                }
            }
        }
        return null;
    }

    /**
     * Energy is checked for only one more position, not for the full upkeep per tick.
     */
    public boolean canPlaceMirror() {
        return enabled
                && mirrorBlocks.size() < MAX_MIRROR_BLOCKS
                && energyStorage.hasEnergy(ENERGY_PER_MIRROR);
    }

    /**
     * 将一个反射镜方块的位置登记到机械体。成功时返回 true。
     */
    public boolean registerMirrorBlock(BlockPos pos) {
        // Registration checks only the limit, the range and duplicates, not enabled or energy;
        // canPlaceMirror covers those two.
        if (mirrorBlocks.size() >= MAX_MIRROR_BLOCKS) return false;
        if (!isInRange(pos)) return false;
        if (mirrorBlocks.add(pos.asLong())) {
            setChanged();
            syncToClient();
            return true;
        }
        return false;
    }

    public boolean unregisterMirrorBlock(BlockPos pos) {
        if (mirrorBlocks.remove(pos.asLong())) {
            setChanged();
            syncToClient();
            return true;
        }
        return false;
    }

    public boolean isMirrorBlock(BlockPos pos) {
        return mirrorBlocks.contains(pos.asLong());
    }

    private void pruneBrokenMirrorBlocks(ServerLevel serverLevel) {
        boolean changed = false;
        Iterator<Long> it = mirrorBlocks.iterator();
        while (it.hasNext()) {
            BlockPos p = BlockPos.of(it.next());
            // Positions in unloaded chunks are kept, because their state cannot be read.
            if (serverLevel.isLoaded(p) && serverLevel.getBlockState(p).isAir()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    public void clearMirrorBlocks() {
        if (mirrorBlocks.isEmpty()) return;
        if (level instanceof ServerLevel serverLevel) {
            // Iterating a copy keeps the loop intact even if the set changes while blocks are
            // being replaced.
            for (Long key : new HashSet<>(mirrorBlocks)) {
                BlockPos pos = BlockPos.of(key);
                // Positions in unloaded chunks are not set to air, but they are still forgotten by
                // the clear below.
                if (serverLevel.isLoaded(pos)) {
                    serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        mirrorBlocks.clear();
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public boolean isShowRange() {
        return showRange;
    }

    public void setShowRange(boolean showRange) {
        if (this.showRange == showRange) return;
        this.showRange = showRange;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public int getRangeRadius() {
        return RANGE_RADIUS;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    /**
     * Returns the live set, so changes made by callers skip setChanged and client sync.
     */
    public Set<Long> getMirrorBlockKeys() {
        return mirrorBlocks;
    }

    public static Set<MirrorProjectorBlockEntity> getRangeVisible() {
        synchronized (RANGE_VISIBLE) {
            return new HashSet<>(RANGE_VISIBLE);
        }
    }

    public static Set<MirrorProjectorBlockEntity> getActive() {
        synchronized (ACTIVE) {
            return new HashSet<>(ACTIVE);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.mirror_projector");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new MirrorProjectorMenu(id, inv, data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
    }

    private void updateRegistries() {
        // Every loaded machine joins ACTIVE whether enabled or not; only showRange decides
        // RANGE_VISIBLE membership.
        ACTIVE.add(this);
        if (showRange) RANGE_VISIBLE.add(this);
        else RANGE_VISIBLE.remove(this);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // sendBlockUpdated causes getUpdatePacket to be sent, which carries getUpdateTag to
            // nearby clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("showRange", showRange);
        ListTag mirrorList = new ListTag();
        for (Long key : mirrorBlocks) {
            mirrorList.add(LongTag.valueOf(key));
        }
        tag.put("mirrorBlocks", mirrorList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        showRange = tag.getBoolean("showRange");
        mirrorBlocks.clear();
        for (Tag t : tag.getList("mirrorBlocks", Tag.TAG_LONG)) {
            mirrorBlocks.add(((LongTag) t).getAsLong());
        }
        // Loading re-adds the machine to the registries, because a freshly loaded entity starts
        // outside them.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only showRange and the positions reach clients this way. Energy and enabled reach the
        // open menu through ContainerData.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("showRange", showRange);
        ListTag mirrorList = new ListTag();
        for (Long key : mirrorBlocks) {
            mirrorList.add(LongTag.valueOf(key));
        }
        tag.put("mirrorBlocks", mirrorList);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateRegistries();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Removing the entry here keeps lookups from landing on machines in unloaded chunks; the
        // weak keys alone only clear once the object is collected.
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }
}
