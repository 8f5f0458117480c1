package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnergyDividerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.EnergyDividerEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundEnergyDividerSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnergyDividerMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Energy Divider machine block entity.
 *
 * <p>Every {@code SCAN_INTERVAL} server ticks, scans blocks within {@code rangeRadius} chunks
 * of this machine for usable energy handlers.
 *
 * <p><b>Supply mode</b> — when the machine has stored energy, it pushes up to
 * {@code TRANSFER_PER_CONTAINER} FE per target per operation.
 *
 * <p><b>Balance mode</b> — when the machine's own buffer is empty, operations are capped at
 * {@code BALANCE_OPERATIONS} per tick. It repeatedly picks the fullest target and drains it
 * into the emptiest target until all scanned machines are within a fixed threshold
 * of the average stored energy. When a target cannot receive more energy or a source cannot
 * provide more energy, it is skipped for the rest of the current tick; its position is not
 * added to the persistent {@code excludedPositions} set. If no valid source or target
 * remains, balancing stops immediately and waits for the next tick.
 */
public class EnergyDividerBlockEntity extends BlockEntity implements MenuProvider {

    // ──── Configuration ────────────────────────────────────────────────────────
    /** Machine internal buffer capacity in FE. */
    public static final long ENERGY_CAPACITY = 9200000000000000000L;
    /** Maximum receive rate of the internal buffer. */
    public static final long MAX_RECEIVE = 9200000000000000000L;
    /** Maximum extract rate of the internal buffer. */
    public static final long MAX_EXTRACT = 9200000000000000000L;
    /** Supported scan range radius. The UI and persisted config are clamped to this value. */
    public static final int MIN_RANGE = 0;
    public static final int MAX_RANGE = 24;
    /** Scan for targets every this many server ticks (1 second). */
    public static final int SCAN_INTERVAL = 20;
    /** Maximum FE transferred to a single target container per operation. */
    public static final int TRANSFER_PER_CONTAINER = 10_000_000;
    /** Maximum balance transfer operations per machine tick. */
    public static final int BALANCE_OPERATIONS = 64;
    /** Maximum number of valid targets stored from a single range scan. */
    public static final int MAX_TARGETS = 256;

    // ──── Internal energy ──────────────────────────────────────────────────────
    private final EnergyDividerEnergyStorage energyStorage =
            new EnergyDividerEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, MAX_EXTRACT);

    // ──── Persistent state ─────────────────────────────────────────────────────
    /** Scan range in chunks: 0 = own chunk only, 24 = a 49×49 chunk area. */
    private int rangeRadius = 0;
    /** Whether to render the scan-range circle. */
    private boolean showRange = false;
    /** Whether the machine is active. When false, it skips supply and balance work. */
    private boolean enabled = true;

    // ──── Target data ──────────────────────────────────────────────────────────
    /** Discovered energy receivers, rebuilt on each scan. */
    private record EnergyTarget(BlockPos pos, String blockDescId, ItemStack icon) {}
    private final List<EnergyTarget> targets = new ArrayList<>();
    /**
     * Positions excluded from auto-supply / balancing.
     * <b>Saved to NBT</b> as LongArray so exclusions survive server restarts.
     * Stored as {@link BlockPos#asLong()} values.
     */
    private final Set<Long> excludedPositions = new HashSet<>();

    private int scanTimer = 0;

    // ──── Range visibility registry ────────────────────────────────────────────
    /**
     * Block entities whose scan range should be rendered.
     * Use a WeakHashMap-backed Collections set so unloaded BEs don't linger.
     */
    private static final Set<EnergyDividerBlockEntity> RANGE_VISIBLE =
            Collections.newSetFromMap(new WeakHashMap<>());

    // ──── ContainerData bridge (11 indices) ───────────────────────────────────
    // [0–3] energy low/mid-low/mid-high/high  (4× 16-bit = 64 bits)
    // [4–7] maxEnergy low/mid-low/mid-high/high
    // [8]   rangeRadius
    // [9]   showRange (0/1)
    // [10]  enabled (0/1)
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int i) {
            // Each slot carries one 16-bit slice of a long, because container data values reach
            // the client as 16-bit numbers; the screen rebuilds energy from slots 0–3 and capacity
            // from slots 4–7. Example: energy 0x0001_0002_0003_0004 gives slots 0..3 = 4, 3, 2, 1.
            // Capacity stays below Long.MAX_VALUE, so slot 3 and slot 7 never hold a sign bit.
            return switch (i) {
                case 0 -> (int) (energyStorage.getEnergy() & 0xFFFFL);
                case 1 -> (int) ((energyStorage.getEnergy() >> 16) & 0xFFFFL);
                case 2 -> (int) ((energyStorage.getEnergy() >> 32) & 0xFFFFL);
                case 3 -> (int) ((energyStorage.getEnergy() >> 48) & 0xFFFFL);
                case 4 -> (int) (energyStorage.getMaxEnergy() & 0xFFFFL);
                case 5 -> (int) ((energyStorage.getMaxEnergy() >> 16) & 0xFFFFL);
                case 6 -> (int) ((energyStorage.getMaxEnergy() >> 32) & 0xFFFFL);
                case 7 -> (int) ((energyStorage.getMaxEnergy() >> 48) & 0xFFFFL);
                case 8  -> rangeRadius;
                case 9  -> showRange ? 1 : 0;
                case 10 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
            // Only indices 8–10 are writable; writes to the energy slots or unknown indices are
            // dropped. Writes go through the setters, so the range is clamped and an unchanged
            // value triggers no update.
            switch (i) {
                case 8 -> setRangeRadius(v);
                case 9 -> setShowRange(v != 0);
                case 10 -> setEnabled(v != 0);
            }
        }

        @Override
        public int getCount() { return 11; }
    };

    public EnergyDividerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENERGY_DIVIDER.get(), pos, state);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Server tick
    // ══════════════════════════════════════════════════════════════════════════

    /** Tick entry point; does nothing on the client. */
    public static void tick(Level level, BlockPos pos, BlockState state, EnergyDividerBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // The timer starts at 0, so the first server tick scans at once. Setting it to 0 elsewhere
        // forces a scan on the next tick.
        if (--scanTimer <= 0) {
            scanTimer = SCAN_INTERVAL;
            rescanTargets(serverLevel);
        }

        // Scanning above still runs while disabled, so the target list shown in the screen stays
        // current.
        if (!enabled) {
            BlockState state = level.getBlockState(worldPosition);
            if (state.getValue(EnergyDividerBlock.LIT)) {
                level.setBlock(worldPosition, state.setValue(EnergyDividerBlock.LIT, false), Block.UPDATE_ALL);
            }
            return;
        }

        boolean active;
        // Supply and balance are exclusive. Any stored energy means supply only; balancing between
        // targets starts only once the buffer is empty.
        if (energyStorage.getEnergy() > 0) {
            active = supplyEnergy();
        } else {
            active = balanceEnergy();
        }

        // Update LIT state only when it actually changes (reduces unnecessary block updates)
        BlockState state = level.getBlockState(worldPosition);
        boolean lit = state.getValue(EnergyDividerBlock.LIT);
        if (lit != active) {
            level.setBlock(worldPosition, state.setValue(EnergyDividerBlock.LIT, active), Block.UPDATE_ALL);
        }
    }

    @Nullable
    private IEnergyStorage resolveHandler(EnergyTarget target) {
        // Handlers are looked up fresh on every use rather than kept, so a block that was broken
        // or replaced since the scan yields null.
        if (!(level instanceof ServerLevel serverLevel)) return null;
        return findEnergyHandler(serverLevel, target.pos());
    }

    // ──── Scanning ────────────────────────────────────────────────────────────

    /**
     * Iterates all loaded chunks within {@code rangeRadius} chunks of this machine and
     * collects every {@link BlockEntity} that exposes a usable energy handler.
     * Does NOT trigger chunk loading.
     */
    private void rescanTargets(ServerLevel serverLevel) {
        // The radius is clamped again here. The scan covers (2r+1)² chunks, for example 49×49 =
        // 2401 at r = 24.
        int r = Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius));
        ChunkPos center = new ChunkPos(worldPosition);
        List<EnergyTarget> found = new ArrayList<>();

        outer:
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                LevelChunk chunk = serverLevel.getChunkSource()
                        .getChunkNow(center.x + dx, center.z + dz);
                // getChunkNow returns null for chunks that are not loaded, so such chunks are
                // skipped rather than loaded.
                if (chunk == null) continue;

                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    if (p.equals(worldPosition)) continue; // skip self

                    // Verify the block has a usable energy handler.
                    // For standard NeoForge blocks use level.getCapability; for Mekanism
                    // use a reflection fallback against the BlockEntity.
                    IEnergyStorage handler = findEnergyHandler(serverLevel, p);
                    if (!isFunctionalHandler(handler)) continue;

                    ItemStack icon = new ItemStack(be.getBlockState().getBlock().asItem());
                    // Blocks without an item form give an empty stack, so a redstone block stands
                    // in as the icon.
                    if (icon.isEmpty()) icon = new ItemStack(Blocks.REDSTONE_BLOCK);

                    found.add(new EnergyTarget(p.immutable(),
                            be.getBlockState().getBlock().getDescriptionId(), icon));
                    // Stops the whole scan at 256 targets. Which targets are kept depends on chunk
                    // order and each chunk's block-entity iteration order.
                    if (found.size() >= MAX_TARGETS) break outer;
                }
            }
        }

        // The list is replaced only after the scan finishes, so supply and balance never see a
        // half-built list.
        targets.clear();
        targets.addAll(found);
        setChanged();
        syncToViewers();
    }

    // ──── Energy handler lookup ────────────────────────────────────────────────

    /**
     * Looks up an {@link IEnergyStorage} for the block at {@code pos} from the given level.
     *
     * <ol>
     *   <li>Try {@code null} (unspecified side) through NeoForge's capability system.</li>
     *   <li>Try all six explicit directions — covers blocks that only expose the
     *       capability on some faces.</li>
     *   <li>For Mekanism blocks: if the standard lookup returns nothing, find the
     *       BlockEntity directly and call its own energy methods via reflection.</li>
     * </ol>
     */
    @Nullable
    private static IEnergyStorage findEnergyHandler(ServerLevel serverLevel, BlockPos pos) {
        // Standard: null side
        IEnergyStorage handler = serverLevel.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        // The unsided lookup is tried first; after that, the first face whose handler qualifies is
        // used.
        if (isFunctionalHandler(handler)) return handler;

        // Standard: per-direction fallback
        for (Direction dir : Direction.values()) {
            handler = serverLevel.getCapability(Capabilities.EnergyStorage.BLOCK, pos, dir);
            if (isFunctionalHandler(handler)) return handler;
        }

        // Mekanism BE: reflection fallback on the block entity's own energy methods
        return findMekEnergyHandler(serverLevel, pos);
    }

    private record MekMethods(
            Method receive, Method extract, Method getEnergy,
            Method getMaxEnergy, Method canReceive, Method canExtract) {}

    private static final Map<Class<?>, MekMethods> MEK_METHOD_CACHE = new ConcurrentHashMap<>();

    /**
     * For Mekanism block entities, use reflection to create an {@link IEnergyStorage} wrapper
     * that directly delegates to the block entity's native {@code receiveEnergy}/{@code extractEnergy}
     * methods.
     */
    @Nullable
    private static IEnergyStorage findMekEnergyHandler(ServerLevel serverLevel, BlockPos pos) {
        BlockEntity be = serverLevel.getBlockEntity(pos);
        if (be == null) return null;
        ResourceLocation blockId =
                serverLevel.getBlockState(pos).getBlock().builtInRegistryHolder().key().location();
        // The reflection bridge is tried only for blocks registered under the "mekanism"
        // namespace.
        if (blockId == null || !"mekanism".equals(blockId.getNamespace())) return null;

        MekMethods m = resolveMekMethods(be.getClass());
        if (m == null) return null;
        return new MekEnergyBridge(be, m);
    }

    @Nullable
    private static MekMethods resolveMekMethods(Class<?> cls) {
        // Only successful lookups are cached. A class without the methods is walked again on every
        // call.
        MekMethods cached = MEK_METHOD_CACHE.get(cls);
        if (cached != null) return cached;

        Method receive = findMekMethod(cls, "receiveEnergy", long.class, boolean.class);
        Method extract = findMekMethod(cls, "extractEnergy", long.class, boolean.class);
        Method getEnergy  = findMekMethod(cls, "getEnergy");
        Method getMax     = findMekMethod(cls, "getMaxEnergy");
        Method canRecv    = findMekMethod(cls, "canReceive");
        Method canExt     = findMekMethod(cls, "canExtract");

        // Only the four transfer and level methods are required; the two capability flags are
        // optional.
        if (receive == null || extract == null || getEnergy == null || getMax == null) return null;

        MekMethods res = new MekMethods(receive, extract, getEnergy, getMax, canRecv, canExt);
        // If two threads resolve the same class at once, the first entry is kept; both results
        // hold the same methods.
        MEK_METHOD_CACHE.putIfAbsent(cls, res);
        return res;
    }

    /** Walks class hierarchy + all interfaces to find a public method with the given signature. */
    @Nullable
    private static Method findMekMethod(Class<?> cls, String name, Class<?>... params) {
        // The recursion ends when the superclass chain runs out. Interfaces are searched before
        // the superclass.
        if (cls == null) return null;
        try {
            return cls.getMethod(name, params);
        } catch (NoSuchMethodException ignored) {}
        for (Class<?> iface : cls.getInterfaces()) {
            Method m = findMekMethod(iface, name, params);
            if (m != null) return m;
        }
        return findMekMethod(cls.getSuperclass(), name, params);
    }

    /**
     * Reflection-based {@link IEnergyStorage} wrapper for Mekanism block entities.
     * Calls the Mekanism handler's native methods directly, bypassing capability
     * lookup for the target block.
     */
    private static final class MekEnergyBridge implements IEnergyStorage {
        private final Object handler;
        private final MekMethods m;

        MekEnergyBridge(Object handler, MekMethods m) {
            this.handler = handler;
            this.m = m;
        }

        /**
         * Any reflection failure, including a null method or a non-numeric result, reads as 0,
         * which callers treat as "nothing moved".
         */
        private long callLong(Method method, Object... args) {
            try { return ((Number) method.invoke(handler, args)).longValue(); }
            catch (Exception e) { return 0L; }
        }
        /**
         * canReceive and canExtract may be unresolved; invoking a null method throws and is
         * caught, so a missing method reports false.
         */
        private boolean callBool(Method method) {
            try { return (Boolean) method.invoke(handler); }
            catch (Exception e) { return false; }
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The Mekanism side works in long, while IEnergyStorage works in int. Results are
            // clamped to 0..Integer.MAX_VALUE, so 5 000 000 000 stored reads as 2 147 483 647.
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE,
                    callLong(m.receive, (long) maxReceive, simulate)));
        }
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE,
                    callLong(m.extract, (long) maxExtract, simulate)));
        }
        @Override
        public int getEnergyStored() {
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, callLong(m.getEnergy)));
        }
        @Override
        public int getMaxEnergyStored() {
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, callLong(m.getMaxEnergy)));
        }
        @Override
        public boolean canExtract() { return callBool(m.canExtract); }
        @Override
        public boolean canReceive() { return callBool(m.canReceive); }
    }

    private static boolean isFunctionalHandler(@Nullable IEnergyStorage handler) {
        if (handler == null) return false;
        // A handler counts if it reports a capacity or would accept 1 FE. The check is a
        // simulation, so no energy moves.
        return handler.getMaxEnergyStored() > 0 || handler.receiveEnergy(1, true) > 0;
    }

    // ──── Energy distribution ──────────────────────────────────────────────────

    private boolean supplyEnergy() {
        boolean moved = false;
        for (EnergyTarget t : targets) {
            if (excludedPositions.contains(t.pos().asLong())) continue;
            IEnergyStorage h = resolveHandler(t);
            if (h == null) continue;
            long stored = energyStorage.getEnergy();
            // Stops once the buffer is drained, so later targets get nothing this tick.
            if (stored <= 0) break;
            // The result is at most 10 000 000, so the int cast cannot overflow.
            int desired = (int) Math.min(TRANSFER_PER_CONTAINER, stored);
            int accepted = h.receiveEnergy(desired, true);
            if (accepted <= 0) continue;
            // Only what the target accepted in simulation is taken from the buffer, and only what
            // left the buffer is delivered.
            int given = (int) energyStorage.extractEnergyLong(accepted, false);
            if (given > 0) {
                h.receiveEnergy(given, false);
                moved = true;
            }
        }
        if (moved) setChanged();
        return moved;
    }

    /**
     * Runs only when the own buffer is empty. The average is taken once from a snapshot at the
     * start and is not recomputed as energy moves, while each search below rereads the current
     * stored values.
     */
    private boolean balanceEnergy() {
        if (targets.isEmpty()) return false;
        java.util.List<EnergyTarget> active = new java.util.ArrayList<>();
        long total = 0;
        for (EnergyTarget t : targets) {
            if (excludedPositions.contains(t.pos().asLong())) continue;
            IEnergyStorage h = resolveHandler(t);
            if (h == null) continue;
            active.add(t);
            // Stored values are ints summed into a long, so 256 full targets cannot overflow the
            // total.
            total += h.getEnergyStored();
        }
        // With fewer than two reachable targets there is nothing to even out, so the machine
        // reports idle.
        if (active.size() < 2) return false;
        long avg = total / active.size();
        // A target counts as balanced within ±2048 FE of the average. Example: stored 0, 10 000
        // and 50 000 give an average of 20 000, so a source needs more than 22 048 and a target
        // less than 17 952; here 50 000 feeds 0.
        final long THRESHOLD = 2048L;
        java.util.Set<EnergyTarget> failedSources = new java.util.HashSet<>();
        java.util.Set<EnergyTarget> failedTargets = new java.util.HashSet<>();
        boolean moved = false;
        int ops = 0;

        // The counter grows only on a successful transfer. A failed attempt instead adds its
        // source or target to a failed set, and each set only grows, so the loop still ends.
        while (ops < BALANCE_OPERATIONS) {
            EnergyTarget source = null;
            long sourceEnergy = 0;
            for (EnergyTarget t : active) {
                if (failedSources.contains(t)) continue;
                IEnergyStorage h = resolveHandler(t);
                if (h == null) continue;
                long e = h.getEnergyStored();
                // A source must pass a simulated 1 FE extract as well as sit above the band; the
                // fullest such source wins.
                if (h.extractEnergy(1, true) > 0 && e > avg + THRESHOLD
                        && (source == null || e > sourceEnergy)) {
                    source = t;
                    sourceEnergy = e;
                }
            }

            EnergyTarget target = null;
            long targetEnergy = Long.MAX_VALUE;
            for (EnergyTarget t : active) {
                if (failedTargets.contains(t)) continue;
                IEnergyStorage h = resolveHandler(t);
                if (h == null) continue;
                long e = h.getEnergyStored();
                if (e < avg - THRESHOLD && (target == null || e < targetEnergy)) {
                    target = t;
                    targetEnergy = e;
                }
            }

            if (source == null || target == null) break;
            IEnergyStorage srcHandler = resolveHandler(source);
            IEnergyStorage dstHandler = resolveHandler(target);
            if (srcHandler == null || dstHandler == null) break;

            long excess = sourceEnergy - avg;
            long deficit = avg - targetEnergy;
            // Moves the smaller of the excess and the deficit, capped per operation and at least
            // 1. Continuing the example, the excess is 30 000 and the deficit is 20 000, so 20 000
            // FE is requested.
            int desired = (int) Math.max(1, Math.min(TRANSFER_PER_CONTAINER, Math.min(excess, deficit)));
            int accepted = dstHandler.receiveEnergy(desired, true);
            // Only the receiver's simulated acceptance is extracted from the source, and only the
            // amount actually extracted is delivered.
            if (accepted <= 0) { failedTargets.add(target); continue; }
            int extracted = srcHandler.extractEnergy(accepted, false);
            if (extracted <= 0) { failedSources.add(source); continue; }
            dstHandler.receiveEnergy(extracted, false);
            moved = true;
            ops++;
        }

        if (moved) setChanged();
        return moved;
    }

    // ──── Network sync ──────────────────────────────────────────────────────────

    /** Toggle exclusion for a target position, then broadcast to all open screens. */
    public void toggleExcluded(BlockPos pos) {
        long key = pos.asLong();
        boolean targetExists = false;
        for (EnergyTarget t : targets) {
            if (t.pos().asLong() == key) {
                targetExists = true;
                break;
            }
        }
        // Only positions in the current target list can be toggled. An exclusion stays saved even
        // after its block leaves the list.
        if (!targetExists) return;
        // remove returns false when the key was absent, so a single call flips the state.
        if (!excludedPositions.remove(key)) {
            excludedPositions.add(key);
        }
        setChanged();
        syncToViewers();
    }

    public List<ClientboundEnergyDividerSyncPayload.TargetEntry> buildTargetSnapshot() {
        List<ClientboundEnergyDividerSyncPayload.TargetEntry> out = new ArrayList<>(targets.size());
        for (EnergyTarget t : targets)
            out.add(new ClientboundEnergyDividerSyncPayload.TargetEntry(
                    t.pos().asLong(), t.blockDescId(), t.icon(),
                    excludedPositions.contains(t.pos().asLong())));
        return out;
    }

    /** Push latest target list to every ServerPlayer who currently has this machine's menu open. */
    public void syncToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        List<ClientboundEnergyDividerSyncPayload.TargetEntry> snapshot = buildTargetSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players whose open menu belongs to this machine's position receive the list.
            if (player.containerMenu instanceof EnergyDividerMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, new ClientboundEnergyDividerSyncPayload(snapshot));
            }
        }
    }

    private void syncToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundEnergyDividerSyncPayload(buildTargetSnapshot()));
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Range-visibility registry
    // ══════════════════════════════════════════════════════════════════════════

    /** Returns the set of BEs whose range circle should be rendered. */
    public static Set<EnergyDividerBlockEntity> getRangeVisible() { return RANGE_VISIBLE; }

    /** Adds or removes this BE from the registry according to {@link #showRange}. */
    private void updateRegistries() {
        // Registration needs a level. loadAdditional can run before the level is set, which is why
        // onLoad calls this again.
        if (showRange && level != null) {
            RANGE_VISIBLE.add(this);
        } else {
            RANGE_VISIBLE.remove(this);
        }
    }

    // ──── Sync helpers ─────────────────────────────────────────────────────────

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                    Block.UPDATE_ALL);
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Public accessors / mutators
    // ══════════════════════════════════════════════════════════════════════════

    public void setEnabled(boolean v) {
        if (enabled == v) return;
        enabled = v;
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() { return enabled; }

    public void setRangeRadius(int v) {
        int clamped = Math.max(MIN_RANGE, Math.min(MAX_RANGE, v));
        if (rangeRadius == clamped) return;
        rangeRadius = clamped;
        scanTimer = 0; // force immediate rescan at new range
        setChanged();
        syncToClient();
    }

    public void setShowRange(boolean v) {
        if (showRange == v) return;
        showRange = v;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public int getRangeRadius() { return rangeRadius; }
    public boolean isShowRange() { return showRange; }

    /** Returns the live energy storage. */
    public EnergyDividerEnergyStorage getEnergyStorage() { return energyStorage; }

    /** Returns the {@link ContainerData} bridge for this block entity. */
    public ContainerData getContainerData() { return data; }

    // ══════════════════════════════════════════════════════════════════════════
    // MenuProvider
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.energy_divider");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        EnergyDividerMenu menu = new EnergyDividerMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            // Force the next scan and send the target list once the menu has been opened.
            scanTimer = 0;
            MinecraftServer server = level.getServer();
            if (server != null) {
                Level syncLevel = level;
                BlockPos selfPos = worldPosition;
                // The send is deferred to the server's task queue. The block entity is fetched
                // again by position, so nothing is sent if it was removed or replaced in the
                // meantime.
                server.execute(() -> {
                    BlockEntity blockEntity = syncLevel.getBlockEntity(selfPos);
                    if (blockEntity instanceof EnergyDividerBlockEntity be) be.syncToPlayer(sp);
                });
            }
        }
        return menu;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // NBT
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("energy", energyStorage.getEnergy());
        tag.putInt("range", rangeRadius);
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("enabled", enabled);
        long[] excluded = excludedPositions.stream().mapToLong(Long::longValue).toArray();
        tag.putLongArray("excluded", excluded);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getLong("energy"));
        // Saved ranges outside 0..24 are clamped on load.
        rangeRadius = Math.max(MIN_RANGE, Math.min(MAX_RANGE, tag.getInt("range")));
        showRange = tag.getBoolean("showRange");
        // A tag without the key loads as enabled.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        excludedPositions.clear();
        for (long l : tag.getLongArray("excluded")) excludedPositions.add(l);
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag carries only range and showRange; energy and the enabled flag
        // reach the client through the container data.
        CompoundTag tag = new CompoundTag();
        tag.putInt("range", rangeRadius);
        tag.putBoolean("showRange", showRange);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the contents of getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ──── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        super.onLoad();
        updateRegistries();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Explicit removal keeps the render set accurate without waiting for the weak map to drop
        // the entry.
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        RANGE_VISIBLE.remove(this);
    }
}
