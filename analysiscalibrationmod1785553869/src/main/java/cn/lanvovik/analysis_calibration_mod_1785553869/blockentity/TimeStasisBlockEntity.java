/*
 * Runs a powered machine that freezes blocks and entities, answering "is this frozen?" queries
 * through static registries shared by every instance. Each server tick drains energy while enabled
 * and switches off when the buffer runs short, then resyncs two weak-keyed sets: enabled machines
 * for range checks and range-visible machines for display. Range freezing covers a square XZ
 * column area minus per-machine exempt blocks and entity UUIDs. Individually frozen blocks and
 * entities sit in static maps keyed to the freezing machine's position and count only while that
 * machine is enabled. State reaches clients through block updates and reaches the menu through a
 * seven-slot ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.TimeStasisMenu;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Time Stasis Field Generator logic.
 *
 * While enabled and powered, everything inside the square XZ range around the
 * machine is frozen, except the machine itself and the per-machine exempt
 * blocks/entities. Individual blocks and entities can additionally be frozen
 * by a machine; those stay frozen only while that machine is enabled.
 */
public class TimeStasisBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity equals the receive limit, so one insert can fill an empty buffer; at 20,000 per
     * tick a full buffer runs 500 ticks.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 20_000;
    public static final int MIN_RANGE = 0;
    public static final int MAX_RANGE = 64;

    /**
     * The final 0 is the extract limit passed to the storage.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    private boolean enabled = false;
    private int rangeBlocks = 0;
    private boolean showRange = false;

    /**
     * Weak keys let a machine that is dropped without setRemoved or onChunkUnloaded leave the set
     * once collected; every iteration over it synchronizes on the set.
     */
    private static final Set<TimeStasisBlockEntity> ACTIVE_STASIS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private static final Set<TimeStasisBlockEntity> RANGE_VISIBLE = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Per dimension: individually frozen block position -> position of the machine that froze it. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, BlockPos>> FROZEN_BLOCKS = new ConcurrentHashMap<>();

    /** Individually frozen entity -> position of the machine that froze it. */
    private static final Map<UUID, BlockPos> FROZEN_ENTITIES = new ConcurrentHashMap<>();

    private final Set<BlockPos> exemptBlocks = new HashSet<>();

    private final Set<UUID> exemptEntities = new HashSet<>();

    /**
     * Energy is split into low and high 16-bit halves so each slot fits in 16 bits: 10,000,000
     * (0x989680) becomes slot 0 = 38528 and slot 1 = 152, and the reader rebuilds it as 152 *
     * 65536 + 38528.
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
                case 5 -> rangeBlocks;
                case 6 -> showRange ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only slots 4 to 6 are writable; the energy slots ignore writes because energy
            // changes only through the storage.
            switch (index) {
                case 4 -> setEnabled(value != 0);
                case 5 -> setRangeBlocks(value);
                case 6 -> setShowRange(value != 0);
                default -> { }
            }
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    public TimeStasisBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TIME_STASIS.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TimeStasisBlockEntity self) {
        if (level.isClientSide) return;
        self.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel)) return;

        if (enabled) {
            // If the stored energy drops below 20,000, the machine turns off rather than running a
            // partial tick.
            if (energyStorage.hasEnergy(ENERGY_PER_TICK)) {
                energyStorage.consumeEnergy(ENERGY_PER_TICK);
                setChanged();
            } else {
                // not enough energy for this tick — switch off
                setEnabled(false);
            }
        }

        // Runs every tick, even when disabled, so the static sets always match the current enabled
        // and showRange flags.
        updateRegistries();
    }

    /** Square XZ range check around the machine; height is ignored. */
    public boolean isInRange(BlockPos pos) {
        // With range 0 only the machine's own column counts; with range 3 at x = 10, x from 7 to
        // 13 qualifies, so the maximum 64 covers a 129 by 129 column square.
        return Math.abs(pos.getX() - worldPosition.getX()) <= rangeBlocks
                && Math.abs(pos.getZ() - worldPosition.getZ()) <= rangeBlocks;
    }

    /**
     * Combines every enabled machine in the same level with the individual-freeze map: exemption
     * is per machine, so a block exempted by one machine is still frozen by an overlapping machine
     * that does not exempt it.
     */
    public static boolean isFrozen(Level level, BlockPos pos) {
        boolean frozen = false;

        // check range-based global freeze (the generator's own block is never frozen)
        synchronized (ACTIVE_STASIS) {
            for (TimeStasisBlockEntity pse : ACTIVE_STASIS) {
                if (pse == null || pse.isRemoved() || pse.level != level) continue;
                // Returning here, even after an earlier machine set frozen, means an enabled
                // machine's own position is never frozen, and the individual-freeze check below is
                // skipped for it.
                if (pse.worldPosition.equals(pos)) return false;
                if (pse.isInRange(pos) && !pse.exemptBlocks.contains(pos)) {
                    frozen = true;
                }
            }
        }

        // individually frozen block, as long as its machine is enabled
        Map<BlockPos, BlockPos> direct = FROZEN_BLOCKS.get(level.dimension());
        if (direct != null) {
            // The lookup key is made immutable to match how keys are stored in toggleFrozenBlock.
            BlockPos machinePos = direct.get(pos.immutable());
            if (machinePos != null && isMachineEnabled(level, machinePos)) {
                frozen = true;
            }
        }

        return frozen;
    }

    /**
     * Works like isFrozen but tests the entity's current block position and exempt UUIDs; no
     * special case exists for a machine's own position, and players are skipped before any lookup.
     */
    public static boolean isEntityFrozen(Entity entity) {
        if (entity instanceof Player) return false; // never freeze players

        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        UUID uuid = entity.getUUID();

        boolean frozen = false;

        // check range-based global freeze (per-machine exempt override)
        synchronized (ACTIVE_STASIS) {
            for (TimeStasisBlockEntity pse : ACTIVE_STASIS) {
                if (pse == null || pse.isRemoved() || pse.level != level) continue;
                if (pse.isInRange(pos) && !pse.exemptEntities.contains(uuid)) {
                    frozen = true;
                }
            }
        }

        // individually frozen entity, as long as its machine is enabled
        BlockPos machinePos = FROZEN_ENTITIES.get(uuid);
        if (machinePos != null && isMachineEnabled(level, machinePos)) {
            frozen = true;
        }

        return frozen;
    }

    /**
     * Entries whose machine is gone, or is another block entity type, read as disabled, so stale
     * map entries have no effect until they are removed.
     */
    private static boolean isMachineEnabled(Level level, BlockPos machinePos) {
        if (level.getBlockEntity(machinePos) instanceof TimeStasisBlockEntity be) {
            return be.isEnabled();
        }
        return false;
    }

    /**
     * Returns true when the block is now frozen. Removal ignores the owner, so toggling a block
     * frozen by another machine unfreezes it instead of reassigning it.
     */
    public static boolean toggleFrozenBlock(Level level, BlockPos pos, BlockPos machinePos) {
        Map<BlockPos, BlockPos> map = FROZEN_BLOCKS.computeIfAbsent(level.dimension(), k -> new ConcurrentHashMap<>());
        if (map.remove(pos.immutable()) == null) {
            map.put(pos.immutable(), machinePos.immutable());
            return true;
        }
        return false;
    }

    public static void removeFrozenBlock(Level level, BlockPos pos) {
        Map<BlockPos, BlockPos> map = FROZEN_BLOCKS.get(level.dimension());
        if (map != null) {
            map.remove(pos.immutable());
        }
    }

    /**
     * Returns true when the entity is now frozen; like toggleFrozenBlock, an entry owned by
     * another machine is removed rather than moved.
     */
    public static boolean toggleFrozenEntity(UUID uuid, BlockPos machinePos) {
        if (FROZEN_ENTITIES.remove(uuid) == null) {
            FROZEN_ENTITIES.put(uuid, machinePos.immutable());
            return true;
        }
        return false;
    }

    public static void removeFrozenEntity(UUID uuid) {
        FROZEN_ENTITIES.remove(uuid);
    }

    /**
     * Returns true when the block is now exempt; each change is saved and pushed to clients
     * through syncToClient.
     */
    public boolean toggleExemptBlock(BlockPos pos) {
        BlockPos check = pos.immutable();
        if (exemptBlocks.remove(check)) {
            setChanged();
            syncToClient();
            return false;
        }
        exemptBlocks.add(check);
        setChanged();
        syncToClient();
        return true;
    }

    public boolean isExemptBlock(BlockPos pos) {
        return exemptBlocks.contains(pos);
    }

    /**
     * Unlike the toggle, this neither marks the entity changed nor sends a client update.
     */
    public boolean removeExemptBlock(BlockPos pos) {
        return exemptBlocks.remove(pos.immutable());
    }

    public boolean toggleExemptEntity(UUID uuid) {
        if (exemptEntities.remove(uuid)) {
            setChanged();
            syncToClient();
            return false;
        }
        exemptEntities.add(uuid);
        setChanged();
        syncToClient();
        return true;
    }

    public boolean isExemptEntity(UUID uuid) {
        return exemptEntities.contains(uuid);
    }

    public boolean removeExemptEntity(UUID uuid) {
        return exemptEntities.remove(uuid);
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate without holding it while
     * machines are added or removed.
     */
    public static Set<TimeStasisBlockEntity> getRangeVisible() {
        synchronized (RANGE_VISIBLE) {
            return new HashSet<>(RANGE_VISIBLE);
        }
    }

    /**
     * The null-level guard keeps a machine that is not yet placed in a level out of both sets.
     */
    private void updateRegistries() {
        // range registry reflects enabled state
        if (enabled && level != null) {
            ACTIVE_STASIS.add(this);
        } else {
            ACTIVE_STASIS.remove(this);
        }

        // range visibility registry reflects showRange state
        if (showRange && level != null) {
            RANGE_VISIBLE.add(this);
        } else {
            RANGE_VISIBLE.remove(this);
        }
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Flag 3 both notifies neighbours and sends the block update to clients, which carries
            // getUpdateTag's data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Equal values return early to avoid needless saves and packets; the sets update at once, so
     * freezing starts or stops without waiting for the next tick.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    /**
     * Values are clamped to 0..64, so 100 becomes 64 and -5 becomes 0; the sets need no update
     * because range is read live in isInRange.
     */
    public void setRangeBlocks(int range) {
        int clamped = Math.max(MIN_RANGE, Math.min(MAX_RANGE, range));
        if (this.rangeBlocks == clamped) return;
        this.rangeBlocks = clamped;
        setChanged();
        syncToClient();
    }

    public void setShowRange(boolean showRange) {
        if (this.showRange == showRange) return;
        this.showRange = showRange;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getRangeBlocks() {
        return rangeBlocks;
    }

    public boolean isShowRange() {
        return showRange;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.time_stasis");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // The menu gets this machine's live data object, so its reads track current state and its
        // writes go through the setters above.
        return new TimeStasisMenu(id, inventory, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // Energy is written only in the save tag; the menu receives it through the data slots
        // instead.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putInt("range", rangeBlocks);
        tag.putBoolean("showRange", showRange);

        ListTag exemptBlocksTag = new ListTag();
        for (BlockPos pos : exemptBlocks) {
            exemptBlocksTag.add(NbtUtils.writeBlockPos(pos));
        }
        tag.put("exemptBlocks", exemptBlocksTag);

        ListTag exemptEntitiesTag = new ListTag();
        for (UUID uuid : exemptEntities) {
            exemptEntitiesTag.add(NbtUtils.createUUID(uuid));
        }
        tag.put("exemptEntities", exemptEntitiesTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        // The stored range is clamped again, so edited or old save data cannot go beyond 0..64.
        rangeBlocks = Math.max(MIN_RANGE, Math.min(MAX_RANGE, tag.getInt("range")));
        showRange = tag.getBoolean("showRange");

        exemptBlocks.clear();
        ListTag exemptBlocksTag = tag.getList("exemptBlocks", 11); // 11 = INT_ARRAY (BlockPos)
        for (int i = 0; i < exemptBlocksTag.size(); i++) {
            exemptBlocks.add(new BlockPos(
                    exemptBlocksTag.getIntArray(i)[0],
                    exemptBlocksTag.getIntArray(i)[1],
                    exemptBlocksTag.getIntArray(i)[2]));
        }

        exemptEntities.clear();
        ListTag exemptEntitiesTag = tag.getList("exemptEntities", 11); // 11 = INT_ARRAY (UUID)
        for (int i = 0; i < exemptEntitiesTag.size(); i++) {
            exemptEntities.add(NbtUtils.loadUUID(exemptEntitiesTag.get(i)));
        }

        // Puts a loaded machine that was saved as enabled or showing its range back into the
        // static sets.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Mirrors saveAdditional without energy, so clients get the flags, range and exempt lists
        // needed for display.
        CompoundTag tag = super.getUpdateTag(provider);
        tag.putBoolean("enabled", enabled);
        tag.putInt("range", rangeBlocks);
        tag.putBoolean("showRange", showRange);

        ListTag exemptBlocksTag = new ListTag();
        for (BlockPos pos : exemptBlocks) {
            exemptBlocksTag.add(NbtUtils.writeBlockPos(pos));
        }
        tag.put("exemptBlocks", exemptBlocksTag);

        ListTag exemptEntitiesTag = new ListTag();
        for (UUID uuid : exemptEntities) {
            exemptEntitiesTag.add(NbtUtils.createUUID(uuid));
        }
        tag.put("exemptEntities", exemptEntitiesTag);

        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's data, which the client applies through loadAdditional.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers the machine as soon as it loads instead of waiting for its first tick.
        updateRegistries();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Removing the machine here stops an unloaded machine from freezing anything until onLoad
        // adds it back.
        ACTIVE_STASIS.remove(this);
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal takes effect at once; isFrozen and isEntityFrozen also skip removed machines in
        // case an entry lingers.
        ACTIVE_STASIS.remove(this);
        RANGE_VISIBLE.remove(this);
    }
}
