/*
 * Repaints the biomes of loaded chunks in a square around this block with a chosen biome, one
 * chunk per server tick at a fixed energy cost. It puts the original biomes back a few chunks per
 * tick from the world generator's biome source, either after the machine is switched off or for
 * chunks left outside a shrunk radius. The static tick hook runs serverTick, which first drains
 * the pending-restore queue, then converts or restores, then updates the static teleport-blocker
 * registry and syncs the LIT block state. Settings arrive through the setters, mostly via the
 * ContainerData slots the menu writes, and all state except the scan cursor and completion flag is
 * saved to NBT.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.EnvironmentSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.EnvironmentSimulatorMenu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public class EnvironmentSimulatorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * At 100,000 per chunk, a full buffer of 10,000,000 pays for 100 conversions.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;

    public static final int MIN_RANGE = 0;
    /**
     * At the maximum radius of 24 the square is 49 by 49, so 2401 chunks.
     */
    public static final int MAX_RANGE = 24;

    /** Energy consumed per chunk conversion. */
    public static final int ENERGY_PER_CHUNK = 100_000;

    /** Chunks restored per tick. */
    private static final int RESTORE_PER_TICK = 8;

    private final ModEnergyStorage energyStorage =
            new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /** Empty string or invalid identifier means "do not convert". */
    private String selectedBiomeId = "";

    /** Radius in chunks. 0 => only current chunk. */
    private int rangeRadius = 0;

    /** When true, actively convert chunks; when false, restore converted chunks. */
    private boolean enabled = false;

    /** Chunks that need restoration or are currently converted. */
    private final Set<Long> convertedChunks = new HashSet<>();

    /** Index into the square scan so we don't rescan from the start every tick. */
    private int cursorIndex = 0;

    /** Last cycle reached the end of the patch with nothing left to convert. */
    private boolean allConverted = false;

    /** True while converted chunks are being restored after disabling. */
    private boolean restoreActive = false;

    /** Persistent queue of chunks left outside a shrunk radius; restored a few per tick, not instantly. */
    private final Set<Long> pendingRestore = new HashSet<>();

    /** GUI switch: block teleporting into this machine's chunk area. */
    private boolean teleportBlockSwitch = false;

    /**
     * Weak keys let an entity that is gone without setRemoved being called be garbage collected.
     * The synchronized wrapper still needs a manual lock while iterating, which isTeleportBlocked
     * takes.
     */
    private static final Set<EnvironmentSimulatorBlockEntity> ACTIVE_TELEPORT_BLOCKERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Each slot carries 16 bits, so energy is split into a low and a high half. For example,
     * 10,000,000 is sent as 38528 in the low slot and 152 in the high slot, and 152 * 65536 +
     * 38528 rebuilds it.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                case 5 -> rangeRadius;
                case 6 -> teleportBlockSwitch ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 4 -> setEnabled(value != 0);
                case 5 -> setRangeRadius(value);
                case 6 -> setTeleportBlockSwitch(value != 0);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            // Must match the highest index handled in get (6) plus one.
            return 7;
        }
    };

    public EnvironmentSimulatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENVIRONMENT_SIMULATOR.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, EnvironmentSimulatorBlockEntity be) {
        // All world edits happen on the server, and the client copy does nothing here.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Drain the restore queue regardless of the enabled state.
        if (!pendingRestore.isEmpty()) {
            tickPendingRestore(serverLevel);
        }

        // Converting and restoring never run in the same tick, and enabled takes priority over
        // restoreActive.
        if (enabled) {
            tickConvert(serverLevel);
        } else if (restoreActive) {
            tickRestore(serverLevel);
        }

        // Runs after the settings for this tick are final, so the registry reflects the current
        // enabled state and switch.
        updateTeleportBlocker();
        // Update LIT state to match enabled status.
        if (level != null && !level.isClientSide) {
            BlockState state = level.getBlockState(worldPosition);
            boolean running = enabled;
            if (state.getValue(EnvironmentSimulatorBlock.LIT) != running) {
                // Flag 3 notifies neighbours and sends the change to clients. The set is skipped
                // when LIT already matches, to avoid an update every tick.
                level.setBlock(worldPosition, state.setValue(EnvironmentSimulatorBlock.LIT, running), 3);
            }
        }

    }

    /**
     * Restores at most RESTORE_PER_TICK queued chunks. Passing false to getChunk never loads a
     * chunk, so unloaded entries are skipped without counting toward the limit and stay queued.
     */
    private void tickPendingRestore(ServerLevel serverLevel) {
        boolean changed = false;
        int restoredThisTick = 0;
        Iterator<Long> it = pendingRestore.iterator();
        while (it.hasNext() && restoredThisTick < RESTORE_PER_TICK) {
            ChunkPos chunkPos = new ChunkPos(it.next());
            ChunkAccess chunk = serverLevel.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.FULL, false);
            if (chunk == null) {
                // Chunk not currently loaded; leave queued and retry next tick.
                continue;
            }
            restoreChunkBiomes(serverLevel, chunkPos);
            it.remove();
            changed = true;
            restoredThisTick++;
        }
        if (changed) setChanged();
    }

    private void updateTeleportBlocker() {
        // Server-only condition; load/unload can still leave a stale entry, so callers also verify liveness.
        if (enabled && teleportBlockSwitch && level != null && !level.isClientSide) {
            ACTIVE_TELEPORT_BLOCKERS.add(this);
        } else {
            ACTIVE_TELEPORT_BLOCKERS.remove(this);
        }
    }

    private void tickConvert(ServerLevel serverLevel) {
        // Set by findNextChunk once every chunk in the square is tracked, which stops rescanning
        // until a setter or reload clears it.
        if (allConverted) return;

        if (selectedBiomeId == null || selectedBiomeId.isEmpty()) return;

        Holder<Biome> target = resolveBiome(serverLevel);
        if (target == null) return;

        // Energy is only checked here and is consumed below only after a loaded target chunk is
        // found, so a tick that finds nothing costs nothing.
        if (!energyStorage.hasEnergy(ENERGY_PER_CHUNK)) return;

        ChunkPos center = new ChunkPos(worldPosition);
        ChunkPos next = findNextChunk(serverLevel, center, Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius)));
        if (next == null) return;

        energyStorage.consumeEnergy(ENERGY_PER_CHUNK);
        // Removing the chunk from the queue stops a chunk that re-entered the square from being
        // restored right after it is repainted.
        pendingRestore.remove(ChunkPos.asLong(next.x, next.z));
        convertChunk(serverLevel, next, target);
        convertedChunks.add(ChunkPos.asLong(next.x, next.z));
        setChanged();
    }

    /**
     * Works down convertedChunks up to RESTORE_PER_TICK per tick. restoreActive stays true while
     * any entry remains, including entries for unloaded chunks that are retried later.
     */
    private void tickRestore(ServerLevel serverLevel) {
        boolean changed = false;
        int restoredThisTick = 0;
        Iterator<Long> it = convertedChunks.iterator();
        while (it.hasNext() && restoredThisTick < RESTORE_PER_TICK) {
            ChunkPos chunkPos = new ChunkPos(it.next());
            ChunkAccess chunk = serverLevel.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.FULL, false);
            if (chunk == null) continue;
            restoreChunkBiomes(serverLevel, chunkPos);
            it.remove();
            changed = true;
            restoredThisTick++;
        }
        if (convertedChunks.isEmpty()) {
            restoreActive = false;
        }
        if (changed) setChanged();
    }

    @Nullable
    private Holder<Biome> resolveBiome(ServerLevel serverLevel) {
        // tryParse yields null for malformed text, and an id missing from the biome registry gives
        // an empty Optional. Either way conversion is skipped for the tick.
        ResourceLocation id = ResourceLocation.tryParse(selectedBiomeId);
        if (id == null) return null;
        Registry<Biome> registry = serverLevel.registryAccess().registryOrThrow(Registries.BIOME);
        Optional<Holder.Reference<Biome>> holder = registry.getHolder(id);
        return holder.orElse(null);
    }

    @Nullable
    private ChunkPos findNextChunk(ServerLevel serverLevel, ChunkPos center, int radius) {
        // Walks the square in row-major order, starting at cursorIndex and wrapping. With radius
        // 1, size is 3 and total is 9, so index 0 is offset (-1,-1), index 4 is the centre and
        // index 8 is (1,1). An untracked but unloaded chunk sets anyUnconverted, so allConverted
        // stays false and a later tick retries it.
        int size = radius * 2 + 1;
        long total = (long) size * size;
        boolean anyUnconverted = false;
        for (long step = 0; step < total; step++) {
            int index = (int) ((cursorIndex + step) % total);
            int dx = (index % size) - radius;
            int dz = (index / size) - radius;
            ChunkPos pos = new ChunkPos(center.x + dx, center.z + dz);
            if (!convertedChunks.contains(ChunkPos.asLong(pos.x, pos.z))) {
                anyUnconverted = true;
                ChunkAccess chunk = serverLevel.getChunk(pos.x, pos.z, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                // The next search starts just after the chunk returned, so successive ticks sweep
                // the square instead of rechecking the first cells.
                cursorIndex = (int) ((index + 1) % total);
                return pos;
            }
        }
        if (!anyUnconverted) {
            allConverted = true;
        }
        return null;
    }

    /**
     * The resolver returns the target for every sample position, so the whole chunk becomes one
     * biome. Marking the chunk unsaved gets it written to disk, and the resend pushes the new
     * biomes to clients already tracking it.
     */
    private void convertChunk(ServerLevel serverLevel, ChunkPos chunkPos, Holder<Biome> target) {
        ChunkAccess chunk = serverLevel.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.FULL, false);
        if (chunk == null) return;
        BiomeResolver resolver = (x, y, z, sampler) -> target;
        chunk.fillBiomesFromNoise(resolver, serverLevel.getChunkSource().randomState().sampler());
        chunk.setUnsaved(true);
        serverLevel.getChunkSource().chunkMap.resendBiomesForChunks(java.util.List.of(chunk));
    }

    /**
     * Refills the chunk from the generator's own biome source and noise sampler, which recomputes
     * the biomes the generator would produce there.
     */
    private void restoreChunkBiomes(ServerLevel serverLevel, ChunkPos chunkPos) {
        ChunkAccess chunk = serverLevel.getChunk(chunkPos.x, chunkPos.z, ChunkStatus.FULL, false);
        if (chunk == null) return;
        chunk.fillBiomesFromNoise(serverLevel.getChunkSource().getGenerator().getBiomeSource(),
                serverLevel.getChunkSource().randomState().sampler());
        chunk.setUnsaved(true);
        serverLevel.getChunkSource().chunkMap.resendBiomesForChunks(java.util.List.of(chunk));
    }

    // --- Settings API ---------------------------------------------------------------------

    public void setSelectedBiomeId(String selectedBiomeId) {
        // A null id is stored as "", which tickConvert treats as "do not convert".
        final String next = selectedBiomeId == null ? "" : selectedBiomeId;
        if (this.selectedBiomeId.equals(next)) return;
        this.selectedBiomeId = next;
        // During a restore, convertedChunks is the restore work list, so it is kept. Otherwise
        // clearing it makes the next scan repaint every chunk in the square with the new biome.
        if (!restoreActive) convertedChunks.clear();
        allConverted = false;
        cursorIndex = 0;
        setChanged();
    }

    public void setRangeRadius(int rangeRadius) {
        final int clamped = Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius));
        if (this.rangeRadius == clamped) return;

        // Shrinking the radius while converting: chunks that are now outside the new radius
        // are added to the pending-restore queue (restored over ticks instead of instantly).
        if (enabled && !restoreActive && !convertedChunks.isEmpty() && clamped < this.rangeRadius) {
            ChunkPos center = new ChunkPos(worldPosition);
            long size = (long) clamped * 2 + 1;
            Set<Long> inRange = new HashSet<>((int) (size * size));
            for (long i = 0; i < size * size; i++) {
                int dx = (int) (i % size) - clamped;
                int dz = (int) (i / size) - clamped;
                inRange.add(ChunkPos.asLong(center.x + dx, center.z + dz));
            }
            for (Long key : convertedChunks) {
                if (!inRange.contains(key)) pendingRestore.add(key);
            }
        }

        this.rangeRadius = clamped;
        // After the reset the scan revisits the whole new square, so chunks still in range are
        // repainted again and charged energy again.
        if (!restoreActive) convertedChunks.clear();
        allConverted = false;
        cursorIndex = 0;
        setChanged();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        // Enabling abandons any unfinished restore: chunks still in convertedChunks are forgotten
        // and will be repainted by the new cycle.
        if (enabled) {
            // Starting a conversion cycle: previously tracked chunks are discarded.
            convertedChunks.clear();
            allConverted = false;
            restoreActive = false;
            cursorIndex = 0;
        } else {
            // Stopping: tracked converted chunks are restored a few per tick (never instantly reset).
            allConverted = false;
            // A restore runs only when something was converted. Otherwise it would be a no-op that
            // clears itself on the next tick.
            restoreActive = !convertedChunks.isEmpty();
            cursorIndex = 0;
            // Teleport blocking requires the machine to be enabled; turn the switch off.
            teleportBlockSwitch = false;
        }
        updateTeleportBlocker();
        setChanged();
    }

    public void setTeleportBlockSwitch(boolean value) {
        // The switch can only be turned on while the machine is enabled. A request made while it
        // is disabled stores false.
        final boolean next = value && enabled;
        if (teleportBlockSwitch == next) return;
        teleportBlockSwitch = next;
        updateTeleportBlocker();
        setChanged();
    }

    public boolean isTeleportBlockSwitch() {
        return teleportBlockSwitch;
    }

    /** True only on the server while enabled and the GUI switch is on. */
    public boolean isTeleportBlockActive() {
        return enabled && teleportBlockSwitch && level != null && !level.isClientSide;
    }

    /**
     * Scans the registry under its lock, removing entities that have been removed as it goes. An
     * entity matches only if it has the same level instance and its square contains the chunk.
     */
    public static boolean isTeleportBlocked(Level level, ChunkPos chunkPos) {
        synchronized (ACTIVE_TELEPORT_BLOCKERS) {
            for (Iterator<EnvironmentSimulatorBlockEntity> it = ACTIVE_TELEPORT_BLOCKERS.iterator(); it.hasNext();) {
                EnvironmentSimulatorBlockEntity be = it.next();
                if (be == null || be.isRemoved()) {
                    it.remove();
                    continue;
                }
                if (be.level != level) continue;
                if (be.coversChunk(chunkPos)) return true;
            }
        }
        return false;
    }

    /**
     * Uses the Chebyshev distance, which is the same square the conversion scan walks. With centre
     * (10,5) and radius 2, chunk (12,3) is covered but (13,5) is not.
     */
    public boolean coversChunk(ChunkPos chunkPos) {
        ChunkPos center = new ChunkPos(worldPosition);
        return Math.abs(chunkPos.x - center.x) <= rangeRadius
                && Math.abs(chunkPos.z - center.z) <= rangeRadius;
    }

    public String getSelectedBiomeId() {
        return selectedBiomeId;
    }

    public int getRangeRadius() {
        return rangeRadius;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    // --- MenuProvider ---------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.environment_simulator");
    }

    @Override
    @Nullable
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The biome id is a string and cannot travel through the integer ContainerData slots, so
        // it is handed to the menu directly.
        return new EnvironmentSimulatorMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), selectedBiomeId);
    }

    // --- Persistence ---------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The chunk sets are stored as arrays of packed ChunkPos longs. The scan cursor and
        // allConverted are not saved, so after loading the scan restarts from index 0.
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putString("biome", selectedBiomeId);
        tag.putInt("range", rangeRadius);
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("restoreActive", restoreActive);
        tag.putBoolean("teleportBlock", teleportBlockSwitch);
        long[] converted = convertedChunks.stream().mapToLong(Long::longValue).toArray();
        tag.putLongArray("converted", converted);
        long[] pending = pendingRestore.stream().mapToLong(Long::longValue).toArray();
        tag.putLongArray("pendingRestore", pending);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        selectedBiomeId = tag.getString("biome");
        // Clamped again so a saved tag with an out-of-range value cannot widen the square.
        rangeRadius = Math.max(MIN_RANGE, Math.min(MAX_RANGE, tag.getInt("range")));
        enabled = tag.getBoolean("enabled");
        restoreActive = tag.getBoolean("restoreActive");
        // Keeps the rule from setTeleportBlockSwitch that the switch is only on while enabled.
        teleportBlockSwitch = tag.getBoolean("teleportBlock") && enabled;
        convertedChunks.clear();
        for (long l : tag.getLongArray("converted")) convertedChunks.add(l);
        pendingRestore.clear();
        for (long l : tag.getLongArray("pendingRestore")) pendingRestore.add(l);
        // Forces a fresh scan, because the world may have changed while this entity was unloaded.
        allConverted = false;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries only what a client needs to display the machine. Energy, chunk sets and the
        // teleport switch are left out.
        CompoundTag tag = new CompoundTag();
        tag.putString("biome", selectedBiomeId);
        tag.putInt("range", rangeRadius);
        tag.putBoolean("enabled", enabled);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive only the biome, range and
        // enabled flag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removes the entity from the static registry at once, rather than waiting for
        // updateTeleportBlocker or the pruning in isTeleportBlocked.
        ACTIVE_TELEPORT_BLOCKERS.remove(this);
    }

}
