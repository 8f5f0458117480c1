/*
 * Runs a server-side energy hub that rebuilds, every SCAN_INTERVAL ticks, a list of nearby block
 * entities exposing a usable FE handler. On each enabled tick it either pushes its own stored FE
 * into those targets or, when its own storage is empty, moves FE from the fullest targets to the
 * emptiest. serverTick drives rescanTargets, supplyEnergy and balanceEnergy, and sets the block's
 * LIT state to whether any energy moved that tick. Menu settings travel through the ContainerData
 * slots, the target list and exclusions reach open menus through
 * ClientboundEnergyDividerSyncPayload, and range visibility is tracked in a shared static set.
 * Targets are never saved; only energy, settings and exclusions persist.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.EnergyDividerEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.mekanism.MekanismCompat;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * 能量分配器方块实体（服务端）：周期性扫描范围内区块中的 FE 能量容器。FE 通过 long 存储。
 *
 * 工作模式：
 * A) 有 FE：每 tick 从自身 FE 向各目标注入（每个目标最多 {@code SUPPLY_TRANSFER_PER_CONTAINER} FE/次）。
 * B) 自身 FE 为 0：在目标之间执行均衡（每 tick 最多 {@code BALANCE_OPERATIONS} 次转移），阈值 2048 FE。
 */
public class EnergyDividerBlockEntity extends BlockEntity implements MenuProvider {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Just below Long.MAX_VALUE, so stored energy fits a long; the receive and extract limits
     * equal the capacity, leaving the per-tick caps below as the real throttles.
     */
    public static final long ENERGY_CAPACITY  = 9_200_000_000_000_000_000L;
    public static final long MAX_RECEIVE      = ENERGY_CAPACITY;
    public static final long MAX_EXTRACT      = ENERGY_CAPACITY;

    public static final int MIN_RANGE    = 0;
    /**
     * Radius in chunks around the divider's own chunk; 24 gives a 49 by 49 chunk square, so one
     * scan makes 2401 chunk lookups.
     */
    public static final int MAX_RANGE    = 24;
    /**
     * Ticks between rescans; serverTick reloads scanTimer with this value after each scan.
     */
    public static final int SCAN_INTERVAL = 20;

    /**
     * Per-target cap in supply mode; it stays below Integer.MAX_VALUE, so the int cast in
     * supplyEnergy cannot wrap.
     */
    public static final int SUPPLY_TRANSFER_PER_CONTAINER = 2_100_000_000;
    /**
     * Per-move cap in balance mode, applied to each source-to-sink transfer.
     */
    public static final int TRANSFER_PER_CONTAINER        = 10_000_000;
    /**
     * Successful moves allowed per balanceEnergy call; failed attempts do not count toward it.
     */
    public static final int BALANCE_OPERATIONS            = 64;
    /**
     * Upper bound on targets collected by one scan; scanning stops as soon as the list reaches it.
     */
    public  static final int MAX_TARGETS = 256;

    // ─── Types ────────────────────────────────────────────────────────────────

    private record EnergyTarget(BlockPos pos, String blockDescId, ItemStack icon) {}
    // ─── State ────────────────────────────────────────────────────────────────

    private final EnergyDividerEnergyStorage energyStorage;
    /**
     * Kept within MIN_RANGE..MAX_RANGE by both setRangeRadius and loadAdditional.
     */
    private int     rangeRadius = MIN_RANGE;
    private boolean showRange   = false;
    private boolean enabled     = true;  // 新创建默认启用
    /**
     * Rebuilt wholesale by rescanTargets and never persisted, so it is empty after load until the
     * first scan runs.
     */
    private final List<EnergyTarget> targets     = new ArrayList<>();
    /**
     * Excluded targets keyed by BlockPos.asLong; entries survive rescans even when the block drops
     * out of the list, and they are saved to NBT.
     */
    private final Set<Long>          excludedPositions = new HashSet<>();
    /**
     * Counts down once per server tick; starting at zero makes the first tick scan, and setting it
     * to 0 forces a scan on the next tick.
     */
    private int     scanTimer   = 0;

    // ─── Registries ───────────────────────────────────────────────────────────

    private static final java.util.Set<EnergyDividerBlockEntity> RANGE_VISIBLE =
            java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

    // ─── Container Data（网络同步：能量值按 16-bit 切片）──────────────────────────

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Energy and capacity are each split into four unsigned 16-bit slices, lowest first,
            // because vanilla syncs each data slot as a short. For energy 70000, slot 0 holds 4464
            // and slot 1 holds 1, and the long is rebuilt as slot0 | slot1<<16 | slot2<<32 |
            // slot3<<48.
            return switch (index) {
                case 0  -> (int)(energyStorage.getEnergy()    & 0xFFFFL);
                case 1  -> (int)((energyStorage.getEnergy()   >> 16) & 0xFFFFL);
                case 2  -> (int)((energyStorage.getEnergy()   >> 32) & 0xFFFFL);
                case 3  -> (int)((energyStorage.getEnergy()   >> 48) & 0xFFFFL);
                case 4  -> (int)(energyStorage.getMaxEnergy()   & 0xFFFFL);
                case 5  -> (int)((energyStorage.getMaxEnergy()  >> 16) & 0xFFFFL);
                case 6  -> (int)((energyStorage.getMaxEnergy()  >> 32) & 0xFFFFL);
                case 7  -> (int)((energyStorage.getMaxEnergy()  >> 48) & 0xFFFFL);
                case 8  -> rangeRadius;
                case 9  -> showRange ? 1 : 0;
                case 10 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only slots 8 to 10 are writable; writes to the energy slots are ignored. Each setter
            // clamps or converts the value itself, so any nonzero int means true.
            switch (index) {
                case 8  -> setRangeRadius(value);
                case 9  -> setShowRange(value != 0);
                case 10 -> setEnabled(value != 0);
            }
        }

        // Must equal the highest index handled in get plus one.
        @Override public int getCount() { return 11; }
    };

    // ─── Constructor ──────────────────────────────────────────────────────────

    public EnergyDividerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_DIVIDER.get(), pos, state);
        this.energyStorage = new EnergyDividerEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, MAX_EXTRACT);
    }

    // ─── Tick ─────────────────────────────────────────────────────────────────

    public static void tick(
        @org.jetbrains.annotations.NotNull Level level,
        BlockPos pos,
        BlockState state,
        EnergyDividerBlockEntity be
    ) {
        // Ticking is server-only; the client copy never moves energy.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The scan runs before the enabled check, so a paused divider still refreshes its targets
        // and pushes them to open menus.
        if (--scanTimer <= 0) {
            scanTimer = SCAN_INTERVAL;
            rescanTargets(serverLevel);
        }

        if (!enabled) {
            // 暂停模式只关闭 LIT 状态
            BlockState s = level.getBlockState(worldPosition);
            if (s.getValue(cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock.LIT)) {
                level.setBlock(worldPosition, s
                    .setValue(cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock.LIT, false),
                    3);
            }
            // While paused, no transfer of either kind happens this tick.
            return;
        }

        boolean active;
        // The mode depends only on own storage: any stored FE means supply, even if no target
        // accepts it, so balancing happens only at exactly zero.
        if (energyStorage.getEnergy() > 0L) {
            active = supplyEnergy();
        } else {
            active = balanceEnergy();
        }

        // The state is re-read and written only on change, since setBlock with flag 3 notifies
        // neighbours and sends an update to clients.
        BlockState state = level.getBlockState(worldPosition);
        boolean currentlyLit = state.getValue(cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock.LIT);
        if (currentlyLit != active) {
            level.setBlock(worldPosition, state
                .setValue(cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock.LIT, active),
                3);
        }
    }

    /**
     * 重新查询目标位置当前可用的能量 handler；非服务端时返回 null。
     */
    @Nullable
    private IEnergyStorage resolveHandler(EnergyTarget target) {
        // Handlers are looked up again on each use rather than cached, so a target that lost its
        // capability since the scan yields null and is skipped.
        if (!(level instanceof ServerLevel sl)) return null;
        return findEnergyHandler(sl, target.pos());
    }

    private void rescanTargets(ServerLevel serverLevel) {
        // Clamped again here, so a radius of 0 scans only the divider's own chunk.
        int r = Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius));
        ChunkPos center = new ChunkPos(worldPosition);

        List<EnergyTarget> found = new ArrayList<>();
        outer:
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // getChunkNow returns null for chunks that are not currently loaded, so scanning
                // never loads chunks.
                LevelChunk chunk = serverLevel.getChunkSource()
                    .getChunkNow(center.x + dx, center.z + dz);
                if (chunk == null) continue;

                for (var be : chunk.getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    // Skips the divider's own position so it is never its own target.
                    if (p.equals(worldPosition)) continue;
                    if (!serverLevel.isLoaded(p)) continue;

                    // 只收录暴露了可用 FE 能量桶的方块实体
                    IEnergyStorage handler = findEnergyHandler(serverLevel, p);
                    if (!isFunctionalHandler(handler)) {
                        continue;
                    }

                    String blockId = be.getBlockState().getBlock().getDescriptionId();
                    ItemStack icon = new ItemStack(be.getBlockState().getBlock().asItem());
                    // Blocks without an item form fall back to a redstone block icon for the menu
                    // list.
                    if (icon.isEmpty()) icon = new ItemStack(Blocks.REDSTONE_BLOCK);
                    // immutable() keeps the stored position from changing if the source position
                    // was mutable.
                    found.add(new EnergyTarget(p.immutable(), blockId, icon));

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("[EnergyDivider] detected energy container at {}, type={}, maxEnergy={}",
                            p, blockId, handler.getMaxEnergyStored());
                    }

                    // The labelled break leaves all three loops at once. Chunks are visited with
                    // dx outer and dz inner, so when candidates exceed the cap, the western chunks
                    // fill the list first.
                    if (found.size() >= MAX_TARGETS) break outer;
                }
            }
        }

        // The list is swapped only after the full scan. Every scan marks the entity dirty and
        // pushes a fresh snapshot to open menus, even when nothing changed.
        targets.clear();
        targets.addAll(found);
        setChanged();
        syncToViewers();
    }

    /**
     * 标准 FE 能量桶识别。
     * <p>
     * 1. 先查 null 面（不区分方向）的 {@code EnergyStorage.BLOCK}。
     * 2. 再按 {@link Direction#values()} 逐面查。
     * 3. 最后尝试 Mekanism 的能量接口。
     * <p>
     * 每一步都要求通过 {@link #isFunctionalHandler} 判定。
     */
    @Nullable
    private static IEnergyStorage findEnergyHandler(ServerLevel serverLevel, BlockPos pos) {
        // The side-less query comes first; a match there skips the six sided lookups.
        IEnergyStorage handler = serverLevel.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        if (isFunctionalHandler(handler)) return handler;
        // Direction.values() runs DOWN, UP, NORTH, SOUTH, WEST, EAST, so the first functional side
        // in that order wins.
        for (Direction dir : Direction.values()) {
            handler = serverLevel.getCapability(Capabilities.EnergyStorage.BLOCK, pos, dir);
            if (isFunctionalHandler(handler)) return handler;
        }
        // Last resort for blocks that expose only a Mekanism energy interface; the result must
        // still pass the same check.
        handler = MekanismCompat.findStrictEnergy(serverLevel, pos);
        if (isFunctionalHandler(handler)) return handler;
        return null;
    }
    /**
     * 识别阶段的"功能性"判定：容量大于 0，或模拟接收 1 FE 成功。
     */
    private static boolean isFunctionalHandler(@Nullable IEnergyStorage handler) {
        if (handler == null) return false;
        // The capacity test comes first, and the simulated receive is only reached for handlers
        // that report zero capacity. Being a simulation, it changes no stored energy.
        if (handler.getMaxEnergyStored() > 0) return true;
        // 容量报 0 时，模拟接收 1 FE 返回 >0 也算可用
        return handler.receiveEnergy(1, true) > 0;
    }

    // ─── Logic ────────────────────────────────────────────────────────────────

    /**
     * 依次向各目标注入能量，每个目标每次最多 {@link #SUPPLY_TRANSFER_PER_CONTAINER} FE。
     */
    private boolean supplyEnergy() {
        // Targets are served in list order and each gets at most one transfer per tick. Once own
        // storage hits 0 the loop stops, so earlier targets have priority when energy is short.
        boolean moved = false;

        for (EnergyTarget t : targets) {
            if (excludedPositions.contains(t.pos().asLong())) continue;
            // The loaded check comes before the capability lookup, so unloaded positions are never
            // queried.
            if (level instanceof ServerLevel sl2 && !sl2.isLoaded(t.pos())) continue;
            IEnergyStorage h = resolveHandler(t);
            if (h == null) continue;

            long stored = energyStorage.getEnergy();
            if (stored <= 0) break;

            // 单次注入量：取当前存量和单容器上限的较小值
            int desired = (int) Math.min((long) SUPPLY_TRANSFER_PER_CONTAINER, stored);
            // Simulating first sizes the extraction to what the target will take, so FE leaves own
            // storage only in the amount the target offered to accept.
            int accepted = h.receiveEnergy(desired, true);
            if (accepted <= 0) continue;

            // Example: with 5000 stored and a target that simulates accepting 3000, 3000 is
            // extracted and then delivered for real.
            int given = (int) energyStorage.extractEnergyLong(accepted, false);
            if (given > 0) {
                h.receiveEnergy(given, false);
                moved = true;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("[EnergyDivider] injected {} FE into {} ({})",
                        given, t.pos(), t.blockDescId());
                }
            }
        }
        // Marks the entity dirty only when FE moved, so the saved energy follows the transfers.
        if (moved) setChanged();
        return moved;
    }

    /**
     * 自身 FE 为 0 时执行电网均衡：在目标之间从最富者向最穷者转移 FE，
     * 每次调用最多完成 {@link #BALANCE_OPERATIONS} 次成功转移。
     */
    private boolean balanceEnergy() {
        // Needs at least two live, non-excluded targets. The average is computed once per call
        // from their stored FE and is not updated as transfers happen.
        if (targets.isEmpty()) return false;

        // 收集所有有 handler 且未被排除的 target，算总能量和平均值
        var active = new java.util.ArrayList<EnergyTarget>();
        long total = 0;
        for (EnergyTarget t : targets) {
            if (excludedPositions.contains(t.pos().asLong())) continue;
            if (level instanceof ServerLevel sl2 && !sl2.isLoaded(t.pos())) continue;
            IEnergyStorage h = resolveHandler(t);
            if (h == null) continue;
            active.add(t);
            total += h.getEnergyStored();
        }
        if (active.size() < 2) return false;

        // Example: stored values of 10000, 0 and 2000 give a total of 12000 and an avg of 4000, so
        // a source must exceed 6048 and a sink must be below 1952.
        final long avg = total / active.size();
        // 与平均值的差不超过该容差时视为已均衡
        final long threshold = 2048L;
        // 本次均衡中转移失败的供给方/接受方不再参与
        java.util.Set<EnergyTarget> failedSources = new java.util.HashSet<>();
        java.util.Set<EnergyTarget> failedTargets = new java.util.HashSet<>();

        boolean moved = false;
        int ops = 0;
        // The loop always ends: each pass either counts a successful move, adds a source or sink
        // to a failed set, or breaks when no pair remains.
        while (ops < BALANCE_OPERATIONS) {
            // 找能量最多、高于 avg + threshold 且能提取的供给方
            EnergyTarget source = null;
            long sourceEnergy = 0;
            for (EnergyTarget t : active) {
                if (failedSources.contains(t)) continue;
                IEnergyStorage h = resolveHandler(t);
                if (h == null) continue;
                long e = h.getEnergyStored();
                // A source must both sit above avg + threshold and allow a simulated extraction of
                // 1 FE; on ties, the earlier target in list order is kept.
                if (h.extractEnergy(1, true) > 0 && e > avg + threshold) {
                    if (source == null || e > sourceEnergy) {
                        source = t;
                        sourceEnergy = e;
                    }
                }
            }

            // 找能量最少、低于 avg - threshold 的接受方
            EnergyTarget target = null;
            long targetEnergy = Long.MAX_VALUE;
            for (EnergyTarget t : active) {
                if (failedTargets.contains(t)) continue;
                IEnergyStorage h = resolveHandler(t);
                if (h == null) continue;
                long e = h.getEnergyStored();
                // Sinks need no simulated receive here; a refusal is caught below, and that sink
                // is then dropped for the rest of the call.
                if (e < avg - threshold && e < targetEnergy) {
                    targetEnergy = e;
                    target = t;
                }
            }

            if (source == null || target == null) break; // 已比较均衡，或可转移目标全失败
            IEnergyStorage srcHandler = resolveHandler(source);
            IEnergyStorage dstHandler = resolveHandler(target);
            if (srcHandler == null || dstHandler == null) break;

            long excess = sourceEnergy - avg;
            long deficit = avg - targetEnergy;
            // Moves the smaller of the source's excess and the sink's deficit, capped at
            // TRANSFER_PER_CONTAINER and at least 1. In the example, min(6000, 4000) = 4000 leaves
            // 6000, 4000 and 2000, and the next pass finds no source above 6048 and stops.
            int desired = (int) Math.max(1, Math.min(TRANSFER_PER_CONTAINER, Math.min(excess, deficit)));
            int accepted = dstHandler.receiveEnergy(desired, true);
            if (accepted <= 0) { failedTargets.add(target); continue; }
            // Extracts only what the sink simulated accepting, then delivers the amount actually
            // extracted.
            int extracted = srcHandler.extractEnergy(accepted, false);
            if (extracted <= 0) { failedSources.add(source); continue; }
            dstHandler.receiveEnergy(extracted, false);
            moved = true;
            ops++;
        }
        if (moved) setChanged();
        return moved;
    }

    // ─── Exclusion ────────────────────────────────────────────────────────────

    public void toggleExcluded(BlockPos pos) {
        // Toggles membership: an excluded listed position is included again, otherwise it becomes
        // excluded. Positions not in the current target list are ignored.
        long key = pos.asLong();
        // 只允许排除确实在 targets 列表里的位置
        boolean targetExists = false;
        for (EnergyTarget t : targets) {
            if (t.pos().asLong() == key) { targetExists = true; break; }
        }
        if (!targetExists) return;
        // remove returns false when the key was absent, which is what flips an included target to
        // excluded.
        if (!excludedPositions.remove(key)) {
            excludedPositions.add(key);
        }
        setChanged();
        syncToViewers();
    }

    // ─── Sync ─────────────────────────────────────────────────────────────────

    public java.util.List<ClientboundEnergyDividerSyncPayload.TargetEntry> buildTargetSnapshot() {
        // Each entry carries the packed position, the description id, the icon and the excluded
        // flag, in target list order.
        java.util.List<ClientboundEnergyDividerSyncPayload.TargetEntry> out = new java.util.ArrayList<>(targets.size());
        for (EnergyTarget t : targets) {
            out.add(new ClientboundEnergyDividerSyncPayload.TargetEntry(
                t.pos().asLong(),
                t.blockDescId(),
                t.icon(),
                excludedPositions.contains(t.pos().asLong())
            ));
        }
        return out;
    }

    public void syncToViewers() {
        // Only the server sends snapshots; on the client, or with a missing level or server,
        // nothing is sent.
        if (level == null || level.isClientSide) return;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return;
        // The snapshot is built once and shared by every viewer's payload.
        java.util.List<ClientboundEnergyDividerSyncPayload.TargetEntry> snapshot = buildTargetSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Viewers are found by checking every online player for an open divider menu bound to
            // this position.
            if (player.containerMenu instanceof EnergyDividerMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player,
                        new ClientboundEnergyDividerSyncPayload(snapshot));
            }
        }
    }

    private void syncToPlayer(ServerPlayer player) {
        // Sends to one player regardless of which menu they have open; createMenu uses it for the
        // player who just opened this divider.
        if (player == null) return;
        PacketDistributor.sendToPlayer(player,
                new ClientboundEnergyDividerSyncPayload(buildTargetSnapshot()));
    }

    // ─── Ranges ───────────────────────────────────────────────────────────────

    public static java.util.Set<EnergyDividerBlockEntity> getRangeVisible() {
        // The set is backed by a WeakHashMap, so its entries do not keep block entities alive.
        // Iterating a synchronized set requires holding its lock, which is why callers get a copy
        // made under the lock.
        synchronized (RANGE_VISIBLE) {
            return new java.util.HashSet<>(RANGE_VISIBLE);
        }
    }

    private void updateRegistries() {
        // Registration is skipped while level is null, so onLoad repeats this once the entity sits
        // in a level.
        if (showRange && level != null) {
            RANGE_VISIBLE.add(this);
        } else {
            RANGE_VISIBLE.remove(this);
        }
    }

    // ─── Client Sync ──────────────────────────────────────────────────────────

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Old and new states are the same; this only triggers getUpdatePacket, which carries
            // range and showRange to clients.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // ─── Enabled ──────────────────────────────────────────────────────────────

    public void setEnabled(boolean enabled) {
        // Returns early when the value is unchanged, so setChanged and the block update run only
        // on real changes; ContainerData.set also reaches this setter.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() { return enabled; }

    // ─── Range ────────────────────────────────────────────────────────────────

    public void setRangeRadius(int rangeRadius) {
        int clamped = Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius));
        if (this.rangeRadius == clamped) return;
        this.rangeRadius = clamped;
        // A new radius forces a rescan on the next server tick.
        scanTimer = 0;
        setChanged();
        syncToClient();
    }

    public void setShowRange(boolean showRange) {
        if (this.showRange == showRange) return;
        this.showRange = showRange;
        // A visibility change updates the static range set before the client sync.
        updateRegistries();
        setChanged();
        syncToClient();
    }

    // ─── Getters ──────────────────────────────────────────────────────────────

    public int getRangeRadius() { return rangeRadius; }

    public boolean isShowRange() { return showRange; }

    public EnergyDividerEnergyStorage getEnergyStorage() { return energyStorage; }

    public ContainerData getContainerData() { return data; }

    // ─── MenuProvider ─────────────────────────────────────────────────────────

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.energy_divider");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        net.minecraft.world.inventory.AbstractContainerMenu menu = new EnergyDividerMenu(
            containerId, playerInventory, data,
            ContainerLevelAccess.create(level, worldPosition),
            worldPosition.immutable()
        );
        // Menus created on the client skip the forced rescan and the sync.
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            // 打开界面后让下一次 serverTick 立即重新扫描
            scanTimer = 0;
            net.minecraft.server.MinecraftServer server = level.getServer();
            if (server != null) {
                Level syncLevel = level;
                BlockPos selfPos = worldPosition;
                // The sync is deferred to a later server task so the menu opening can finish
                // first. The block entity is looked up again because it may have been removed in
                // between.
                server.execute(() -> {
                    var be = syncLevel.getBlockEntity(selfPos);
                    if (be instanceof EnergyDividerBlockEntity self) {
                        self.syncToPlayer(sp);
                    }
                });
            }
        }
        return menu;
    }

    // ─── Persistence ──────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(@org.jetbrains.annotations.NotNull CompoundTag tag, @org.jetbrains.annotations.NotNull HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Targets are not saved; they return with the first scan after load.
        tag.putLong("energy",    energyStorage.getEnergy());
        tag.putInt("range",      rangeRadius);
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("enabled",   enabled);
        // Excluded positions are stored as a long array of packed BlockPos values.
        long[] excluded = excludedPositions.stream().mapToLong(Long::longValue).toArray();
        tag.putLongArray("excluded", excluded);
    }

    @Override
    protected void loadAdditional(@org.jetbrains.annotations.NotNull CompoundTag tag, @org.jetbrains.annotations.NotNull HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getLong("energy"));
        // Range is clamped on load, so out-of-range saved values are corrected.
        this.rangeRadius = Math.max(MIN_RANGE, Math.min(MAX_RANGE, tag.getInt("range")));
        this.showRange   = tag.getBoolean("showRange");
        // 没有 enabled 字段时默认 true
        this.enabled     = !tag.contains("enabled") || tag.getBoolean("enabled");
        excludedPositions.clear();
        for (long l : tag.getLongArray("excluded")) {
            excludedPositions.add(l);
        }
        // During load, level may still be null; in that case onLoad does the registration later.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(@org.jetbrains.annotations.NotNull HolderLookup.Provider registries) {
        // The client update tag holds only range and showRange; energy and enabled reach the
        // client through ContainerData, and exclusions through the sync payload.
        CompoundTag tag = new CompoundTag();
        tag.putInt("range", rangeRadius);
        tag.putBoolean("showRange", showRange);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag.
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
        // Removing the entity on chunk unload and in setRemoved keeps the range set from listing
        // gone entities, without waiting for garbage collection.
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        RANGE_VISIBLE.remove(this);
    }
}
