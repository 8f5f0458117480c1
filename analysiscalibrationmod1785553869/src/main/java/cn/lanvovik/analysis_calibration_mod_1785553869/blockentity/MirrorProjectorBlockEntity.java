/*
 * Runs a powered machine that keeps a capped set of registered block positions ("mirrors") inside
 * a square of chunks around itself and charges stored energy for each one every server tick. Each
 * tick it drops registered positions that turned to air in loaded chunks. When any remain, it then
 * either pays the cost or, if disabled or short of energy, sets the loaded ones to air and empties
 * the registry. Finally it sets the block's LIT property. Registry changes mark the entity dirty
 * and push a block update plus a snapshot payload to players with this machine's menu open. Static
 * weak sets track loaded instances and range-showing ones so positions can be matched to a
 * covering machine.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MirrorProjectorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMirrorProjectorSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MirrorProjectorMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Mirror Projector: high-capacity machine that draws {@link #ENERGY_PER_MIRROR} FE per tick per mirror block.
 *
 * <ul>
 *   <li>Registers up to 500 mirror blocks within a ±5-chunk radius.</li>
 *   <li>Pulls {@link #ENERGY_PER_MIRROR} FE per tick per registered mirror from its internal buffer.
 *       Clears all mirrors when disabled or when energy is exhausted.</li>
 *   <li>Does not generate energy on its own.</li>
 * </ul>
 */
public class MirrorProjectorBlockEntity extends BlockEntity implements MenuProvider {

    public static final int ENERGY_CAPACITY = 10_000_000;
    /**
     * Also caps the per-tick charge in serverTick; the largest possible cost, 500 mirrors × 1,000
     * = 500,000, stays well below it.
     */
    public static final int MAX_RECEIVE     = 10_000_000;
    /**
     * Projection range radius in chunks from which mirror blocks can be registered.
     */
    public static final int RANGE_RADIUS      = 5;
    /**
     * Maximum mirror blocks per machine.
     */
    public static final int MAX_MIRROR_BLOCKS = 500;
    /**
     * Energy consumed per registered mirror block per tick.
     */
    public static final int ENERGY_PER_MIRROR = 1_000;

    /**
     * Drained once per tick by serverTick through consumeEnergy; its stored and maximum values
     * reach open menus through the data slots.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * Gates both paying the tick cost and canPlaceMirror; change it through setEnabled so the
     * registries and clients follow.
     */
    private boolean enabled = false;
    /**
     * Decides whether updateRegistries puts this instance into RANGE_VISIBLE.
     */
    private boolean showRange = false;
    /**
     * Block positions (packed via BlockPos#asLong) of registered mirror blocks.
     */
    private final Set<Long> mirrorBlocks = new HashSet<>();
    /**
     * Block registry id string per packed position, captured when registering a non-air block;
     * positions without an entry get an empty id in buildMirrorSnapshot.
     */
    private final Map<Long, String> mirrorBlockIds = new HashMap<>();
    /**
     * Kept as a subset of mirrorBlocks: toggleHighlight only adds registered keys and every
     * removal path removes the key here too.
     */
    private final Set<Long> highlightedMirrors = new HashSet<>();

    /**
     * Active/range-visible registries — auto-cleaned via weak references.
     */
    private static final Set<MirrorProjectorBlockEntity> ACTIVE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Weak keys let an instance that was never removed through setRemoved or onChunkUnloaded drop
     * out after garbage collection; any iteration must hold the set's own lock.
     */
    private static final Set<MirrorProjectorBlockEntity> RANGE_VISIBLE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Six int slots for the menu; each 32-bit energy value is split into low and high 16-bit
     * halves, e.g. capacity 10,000,000 = 0x989680 gives slot 2 = 0x9680 (38,528) and slot 3 = 0x98
     * (152), rebuilt as low | high << 16.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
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
            // Only slots 4 and 5 can be written from the menu side; they go through the setters so
            // registry membership and client sync stay in step, and other indices are ignored.
            switch (index) {
                case 4 -> setShowRange(value != 0);
                case 5 -> setEnabled(value != 0);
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

    // -------------------------------------------------------------------------
    // Server tick — energy consumption
    // -------------------------------------------------------------------------

    public static void tick(Level level, BlockPos pos, BlockState state, MirrorProjectorBlockEntity be) {
        // All machine logic is server-only; clients rely on the update tag and payloads.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Pruning first keeps positions that became air out of this tick's count and cost.
        pruneBrokenMirrorBlocks(serverLevel);

        int count = mirrorBlocks.size();
        if (count > 0) {
            // Multiplies in long before narrowing; e.g. 500 mirrors cost 500,000, and the min with
            // MAX_RECEIVE keeps the cast to int in range.
            long cost = (long) ENERGY_PER_MIRROR * count;
            int perTick = (int) Math.min(MAX_RECEIVE, cost);

            // All or nothing: if hasEnergy rejects the full cost, the whole registry is cleared
            // and world blocks are set to air rather than a partial set being kept.
            if (!enabled || !energyStorage.hasEnergy(perTick)) {
                // Disabled or not enough energy — remove all projections.
                clearMirrorBlocks();
                setChanged();
            } else {
                energyStorage.consumeEnergy(perTick);
                setChanged();
            }
        }

        // Only writes the state when LIT actually differs; flag 3 notifies neighbours and sends
        // the change to clients.
        BlockState state = level.getBlockState(worldPosition);
        boolean running = enabled && count > 0;
        if (state.getValue(MirrorProjectorBlock.LIT) != running) {
            level.setBlock(worldPosition, state.setValue(MirrorProjectorBlock.LIT, running), 3);
        }
    }

    // -------------------------------------------------------------------------
    // Range / mirror-block helpers
    // -------------------------------------------------------------------------

    public boolean isInRange(BlockPos pos) {
        // Shifting by 4 turns block coordinates into chunk coordinates, flooring negatives, so the
        // range is an 11×11 chunk square; e.g. machine at x=-1 is chunk -1, x=70 is chunk 4
        // (difference 5, inside) and x=80 is chunk 5 (difference 6, outside). Y is ignored.
        int mx = worldPosition.getX() >> 4;
        int mz = worldPosition.getZ() >> 4;
        int px = pos.getX() >> 4;
        int pz = pos.getZ() >> 4;
        return Math.abs(px - mx) <= RANGE_RADIUS && Math.abs(pz - mz) <= RANGE_RADIUS;
    }

    /**
     * Returns the first active projector in the same level whose range contains {@code pos}, or null.
     */
    @Nullable
    public static MirrorProjectorBlockEntity findMachineInRange(Level level, BlockPos pos) {
        // The lock on the synchronized set must be held while iterating. Which overlapping machine
        // wins depends on hash-set order, and neither enabled nor energy is checked here.
        synchronized (ACTIVE) {
            for (MirrorProjectorBlockEntity be : ACTIVE) {
                if (be.level != level) continue;
                if (be.isRemoved()) continue;
                if (be.isInRange(pos)) return be;
            }
        }
        return null;
    }

    /**
     * Returns true if a new mirror block can be registered to this machine (not at cap, enabled, energised).
     */
    public boolean canPlaceMirror() {
        // Checks energy for a single mirror's cost only, not for the total that serverTick will
        // charge once the new mirror is added.
        return enabled && mirrorBlocks.size() < MAX_MIRROR_BLOCKS
                && energyStorage.hasEnergy(ENERGY_PER_MIRROR);
    }

    /**
     * Register a block position as a mirror.
     *
     * @return true if successfully registered
     */
    public boolean registerMirrorBlock(BlockPos pos) {
        // Checks only the cap and range; enabled and energy checks live in canPlaceMirror.
        if (mirrorBlocks.size() >= MAX_MIRROR_BLOCKS) return false;
        if (!isInRange(pos)) return false;
        // Set add returns false for an already registered position, so a duplicate returns false
        // with no sync.
        if (mirrorBlocks.add(pos.asLong())) {
            // Records the block present at registration time; when the level is null or the
            // position is air, no id is stored.
            BlockState state = level != null ? level.getBlockState(pos) : null;
            if (state != null && !state.isAir()) {
                mirrorBlockIds.put(pos.asLong(), BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            }
            setChanged();
            syncToClient();
            syncToViewers();
            return true;
        }
        return false;
    }

    /**
     * Remove a block position from the mirror registry.
     *
     * @return true if it was registered
     */
    public boolean unregisterMirrorBlock(BlockPos pos) {
        // Returns false without syncing when the position was not registered; unlike
        // breakMirrorBlock it leaves the world block in place.
        if (mirrorBlocks.remove(pos.asLong())) {
            mirrorBlockIds.remove(pos.asLong());
            highlightedMirrors.remove(pos.asLong());
            setChanged();
            syncToClient();
            syncToViewers();
            return true;
        }
        return false;
    }

    public boolean isMirrorBlock(BlockPos pos) {
        return mirrorBlocks.contains(pos.asLong());
    }

    /**
     * Positions in unloaded chunks are skipped and kept, and only air counts as broken. Clients
     * are synced once after the loop, not per removal.
     */
    private void pruneBrokenMirrorBlocks(ServerLevel serverLevel) {
        boolean changed = false;
        Iterator<Long> it = mirrorBlocks.iterator();
        while (it.hasNext()) {
            BlockPos p = BlockPos.of(it.next());
            if (!serverLevel.isLoaded(p)) continue;
            if (serverLevel.getBlockState(p).isAir()) {
                // Removing through the iterator avoids a ConcurrentModificationException on the
                // set being walked.
                it.remove();
                mirrorBlockIds.remove(p.asLong());
                highlightedMirrors.remove(p.asLong());
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            syncToClient();
            syncToViewers();
        }
    }

    /**
     * Removes all projection blocks and clears the mirror registry.
     */
    public void clearMirrorBlocks() {
        if (mirrorBlocks.isEmpty()) return;
        if (level instanceof ServerLevel serverLevel) {
            // Iterates over a copy so the registry stays untouched during the loop; positions in
            // unloaded chunks are left in the world but still dropped from the registry below.
            for (Long key : new HashSet<>(mirrorBlocks)) {
                BlockPos pos = BlockPos.of(key);
                if (serverLevel.isLoaded(pos)) {
                    serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        mirrorBlocks.clear();
        mirrorBlockIds.clear();
        highlightedMirrors.clear();
        setChanged();
        syncToClient();
        syncToViewers();
    }

    /**
     * Returns the new highlight state; also returns false, with no change or sync, for an
     * unregistered position.
     */
    public boolean toggleHighlight(BlockPos pos) {
        long key = pos.asLong();
        if (!mirrorBlocks.contains(key)) return false;
        boolean now;
        if (highlightedMirrors.contains(key)) {
            highlightedMirrors.remove(key);
            now = false;
        } else {
            highlightedMirrors.add(key);
            now = true;
        }
        setChanged();
        syncToClient();
        syncToViewers();
        return now;
    }

    /**
     * Unlike unregisterMirrorBlock, this also sets the loaded block to air, and it drops the
     * registry entry even when the chunk is not loaded.
     */
    public void breakMirrorBlock(BlockPos pos) {
        long key = pos.asLong();
        if (!mirrorBlocks.contains(key)) return;

        if (level instanceof ServerLevel serverLevel && serverLevel.isLoaded(pos)) {
            serverLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        mirrorBlocks.remove(key);
        mirrorBlockIds.remove(key);
        highlightedMirrors.remove(key);
        setChanged();
        syncToClient();
        syncToViewers();
    }

    // -------------------------------------------------------------------------

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Early return avoids redundant registry updates and block updates; enabled reaches open
        // menus through data slot 5 instead of a snapshot.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        // Also re-adds this instance to ACTIVE, which updateRegistries does unconditionally.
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

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    /**
     * Returns the live set, so any change made through it skips setChanged and every sync.
     */
    public Set<Long> getMirrorBlockKeys() {
        return mirrorBlocks;
    }

    public Set<Long> getHighlightedMirrorKeys() {
        return highlightedMirrors;
    }

    public boolean isHighlighted(BlockPos pos) {
        return highlightedMirrors.contains(pos.asLong());
    }

    /**
     * Entries are ordered by packed position through the TreeSet, so repeated snapshots list
     * mirrors in the same order.
     */
    public List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> buildMirrorSnapshot() {
        List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> out = new ArrayList<>(mirrorBlocks.size());
        TreeSet<Long> sorted = new TreeSet<>(mirrorBlocks);
        for (Long key : sorted) {
            String blockId = mirrorBlockIds.getOrDefault(key, "");
            ItemStack icon = ItemStack.EMPTY;
            if (level != null) {
                ResourceLocation id = ResourceLocation.tryParse(blockId);
                if (id != null) {
                    Block b = BuiltInRegistries.BLOCK.get(id);
                    // Ids that fail to parse or resolve to air keep ItemStack.EMPTY as the icon.
                    if (b != null && b != Blocks.AIR) {
                        icon = new ItemStack(b);
                    }
                }
            }
            out.add(new ClientboundMirrorProjectorSyncPayload.MirrorEntry(
                    key,
                    blockId,
                    icon,
                    highlightedMirrors.contains(key)
            ));
        }
        return out;
    }

    /**
     * Sends an authoritative mirror snapshot to all viewers of this machine.
     */
    public void syncToViewers() {
        // The snapshot is built once and the same list goes to every matching player.
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> snapshot = buildMirrorSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players whose currently open menu is a MirrorProjectorMenu bound to this exact
            // position receive it.
            if (player.containerMenu instanceof MirrorProjectorMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, new ClientboundMirrorProjectorSyncPayload(snapshot));
            }
        }
    }

    /**
     * Sends the full snapshot to one player; used by the deferred task in createMenu.
     */
    private void syncToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundMirrorProjectorSyncPayload(buildMirrorSnapshot()));
    }

    /**
     * Machines with showRange == true.
     */
    public static Set<MirrorProjectorBlockEntity> getRangeVisible() {
        // Returns a copy made under the lock, so callers can iterate without holding it.
        synchronized (RANGE_VISIBLE) {
            return new HashSet<>(RANGE_VISIBLE);
        }
    }

    public static Set<MirrorProjectorBlockEntity> getActive() {
        synchronized (ACTIVE) {
            return new HashSet<>(ACTIVE);
        }
    }

    // -------------------------------------------------------------------------
    // MenuProvider
    // -------------------------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.mirror_projector");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets the live data object, so its slot reads always reflect this entity's
        // current fields.
        var menu = new MirrorProjectorMenu(
                containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable()
        );
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            // Server-authoritative menu sync: queued on the server thread after server-side menu creation.
            MinecraftServer server = level.getServer();
            if (server != null) {
                Level syncLevel = level;
                BlockPos selfPos = worldPosition;
                // Runs later on the server thread and looks the entity up again at the position,
                // so nothing is sent if the block entity was replaced or removed in between.
                server.execute(() -> {
                    if (syncLevel.getBlockEntity(selfPos) instanceof MirrorProjectorBlockEntity be) {
                        be.syncToPlayer(sp);
                    }
                });
            }
        }
        return menu;
    }

    // -------------------------------------------------------------------------
    // Registry helpers
    // -------------------------------------------------------------------------

    private void updateRegistries() {
        // ACTIVE receives every instance that loads or changes a flag, enabled or not, until it is
        // removed or unloaded.
        ACTIVE.add(this);
        if (showRange) RANGE_VISIBLE.add(this);
        else RANGE_VISIBLE.remove(this);
    }

    // -------------------------------------------------------------------------
    // Client sync
    // -------------------------------------------------------------------------

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Passing the same state as old and new triggers no block change but makes tracking
            // clients receive getUpdatePacket's data.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Energy is saved as a plain int; the id map is saved as a list of pos/id compounds.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("showRange", showRange);
        // Save mirror block positions
        var mirrorList = new ListTag();
        for (long key : mirrorBlocks) mirrorList.add(LongTag.valueOf(key));
        tag.put("mirrorBlocks", mirrorList);
        var idList = new ListTag();
        for (var e : mirrorBlockIds.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.putLong("pos", e.getKey());
            c.putString("id", e.getValue());
            idList.add(c);
        }
        tag.put("mirrorBlockIds", idList);
        var highlightList = new ListTag();
        for (long key : highlightedMirrors) highlightList.add(LongTag.valueOf(key));
        tag.put("highlightedMirrors", highlightList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys fall back to CompoundTag defaults (0, false, empty lists), so older or
        // partial tags load without errors.
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        showRange = tag.getBoolean("showRange");
        mirrorBlocks.clear();
        for (var t : tag.getList("mirrorBlocks", Tag.TAG_LONG)) {
            mirrorBlocks.add(((LongTag) t).getAsLong());
        }
        mirrorBlockIds.clear();
        for (var t : tag.getList("mirrorBlockIds", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            mirrorBlockIds.put(c.getLong("pos"), c.getString("id"));
        }
        highlightedMirrors.clear();
        for (var t : tag.getList("highlightedMirrors", Tag.TAG_LONG)) {
            highlightedMirrors.add(((LongTag) t).getAsLong());
        }
        // Registry membership is refreshed after loading, since showRange may have changed.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Omits energy and enabled; clients viewing the menu get those through the data slots.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("showRange", showRange);
        var mirrorList = new ListTag();
        for (long key : mirrorBlocks) mirrorList.add(LongTag.valueOf(key));
        tag.put("mirrorBlocks", mirrorList);
        var highlightList = new ListTag();
        for (long key : highlightedMirrors) highlightList.add(LongTag.valueOf(key));
        tag.put("highlightedMirrors", highlightList);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the data from getUpdateTag.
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
        // Unloaded machines are removed at once so findMachineInRange and the range set stop
        // returning them.
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Clears both registries so a removed machine is not found before garbage collection.
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }
}
