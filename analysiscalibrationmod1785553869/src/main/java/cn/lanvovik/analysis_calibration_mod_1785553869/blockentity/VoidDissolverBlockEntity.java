/*
 * Runs a machine that, while enabled and powered, drains energy each tick and every 160 progress
 * points either turns a random block within a 21-by-21-chunk square into a Dark Shell, which adds
 * fluid to an internal tank, or kills or discards one random non-player entity there. serverTick
 * drives progress, performAction picks the action, and the two action methods share the
 * chunk-square geometry that isInRange also checks. Per-machine exemption sets of block positions
 * and entity UUIDs are skipped by both actions; they are saved to disk and also sent to clients.
 * Static weak registries track loaded machines for range lookups and range rendering. Tank
 * contents reach open menus through a dedicated payload, not the block update tag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidDissolverBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidDissolverTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidDissolverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Void Dissolver machine.
 *
 * Consumes energy every tick while enabled and, once {@link #ACTION_INTERVAL} progress is reached, either:
 *  - converts a random nearby block into a Dark Shell and produces Meta-Energy fluid, or
 *  - kills a random nearby non-player entity (non-living entities are discarded).
 *
 * Actions alternate between block replacement and entity destruction.
 * The affected area spans {@link #RANGE_RADIUS} chunks on each side of the machine chunk.
 */
public class VoidDissolverBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Energy is per tick before upgrade scaling; receive rate equals capacity, so one insertion
     * can fill an empty buffer, and the zero extract rate passed below means no outside
     * extraction.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 10_000;

    /** Ticks between actions. Roughly 8 seconds. */
    public static final int ACTION_INTERVAL = 160;
    /** Chunks from the machine chunk that can be affected on each side. */
    public static final int RANGE_RADIUS = 10;
    /** Fluid tank capacity, mB. */
    public static final int FLUID_CAPACITY = 1_000_000;
    /** mB produced per successful block conversion. */
    public static final int FLUID_PER_ACTION = 100;

    /** Ticks between periodic tank syncs to viewers. */
    private static final int SYNC_INTERVAL = 20;

    /**
     * Upper bound on random position samples per replace action; if every sample lands in an
     * unloaded chunk, on air, on an exempt spot or on Dark Shell, the action reports failure.
     */
    private static final int REPLACE_ATTEMPTS = 256;

    // ── State ─────────────────────────────────────────────────────────────────

    private final ModEnergyStorage energyStorage =
            new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * The validator admits only non-empty Meta-Energy source fluid, so emptying any other fluid
     * into the tank through handleFluidClick fails.
     */
    private final FluidTank fluidTank = new FluidTank(FLUID_CAPACITY,
            fluid -> !fluid.isEmpty() && fluid.getFluid() == ModFluids.META_ENERGY_SOURCE.get()) {
        @Override
        protected void onContentsChanged() {
            VoidDissolverBlockEntity.this.setChanged();
            // Client-side tanks and a tank not yet in a level only mark the entity dirty; on the
            // server every content change also pushes a block update and a fresh tank snapshot to
            // open menus.
            if (VoidDissolverBlockEntity.this.level != null && !VoidDissolverBlockEntity.this.level.isClientSide) {
                VoidDissolverBlockEntity.this.level.sendBlockUpdated(
                        VoidDissolverBlockEntity.this.worldPosition,
                        VoidDissolverBlockEntity.this.getBlockState(),
                        VoidDissolverBlockEntity.this.getBlockState(), 3);
                VoidDissolverBlockEntity.this.syncTankToViewers();
            }
        }
    };

    /**
     * enabled starts true so a newly placed machine runs at once; actionTimer counts whole
     * progress points and speedAccumulator keeps the fractional remainder between ticks.
     */
    private boolean enabled = true;
    private boolean showRange = false;
    private int actionTimer = 0;
    private double speedAccumulator = 0.0;
    private boolean alternateAction = false;

    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    /**
     * Block exemptions are stored as BlockPos.asLong keys and entity exemptions by UUID, so an
     * entity stays exempt when it moves.
     */
    private final Set<Long> exemptBlocks = new HashSet<>();
    private final Set<UUID> exemptEntities = new HashSet<>();

    /**
     * Starts at 0, so the first server tick already sends a tank snapshot.
     */
    private int syncTimer = 0;

    // ── Static registries of loaded Dissolvers ────────────────────────────────

    private static final Set<VoidDissolverBlockEntity> ACTIVE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Both sets hold entities weakly and are wrapped as synchronized; ACTIVE lists every loaded
     * machine for findMachineInRange and RANGE_VISIBLE only those with showRange set.
     */
    private static final Set<VoidDissolverBlockEntity> RANGE_VISIBLE =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    // ── MenuProvider ──────────────────────────────────────────────────────────

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Menu data slots carry 16 bits each, so energy is split into low and high halves;
            // 10,000,000 (0x989680) becomes 38528 (0x9680) in slot 0 and 152 (0x98) in slot 1.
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
            // Only the two toggle slots are writable; writes to energy slots or unknown indices
            // are ignored.
            switch (index) {
                case 4 -> VoidDissolverBlockEntity.this.setShowRange(value != 0);
                case 5 -> VoidDissolverBlockEntity.this.setEnabled(value != 0);
            }
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public VoidDissolverBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_DISSOLVER.get(), pos, state);
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    public static void tick(Level level, BlockPos pos, BlockState state, VoidDissolverBlockEntity be) {
        // Clients do no work here; all progress, actions and syncing happen on the server.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel sl)) return;
        int energyPerTick = upgrades.scaleEnergy(ENERGY_PER_TICK);

        // The machine runs only if the full scaled cost for this tick is available, so a partly
        // charged buffer below that cost stops it.
        boolean running = enabled && energyStorage.hasEnergy(energyPerTick);

        if (running) {
            energyStorage.consumeEnergy(energyPerTick);
            // Fractional speed is carried over: with a multiplier of 1.5, tick one adds 1 and
            // keeps 0.5, tick two adds 2 and keeps 0, giving 3 points per 2 ticks.
            speedAccumulator += upgrades.speedMultiplier();
            actionTimer += (int) speedAccumulator;
            speedAccumulator -= (int) speedAccumulator;
            if (actionTimer >= ACTION_INTERVAL) {
                actionTimer = 0;
                performAction(sl);
            }
            setChanged();
        } else {
            actionTimer = 0;
            speedAccumulator = 0.0;
        }

        // Periodic resync every SYNC_INTERVAL ticks, running or not, keeps open menus current even
        // when the tank does not change.
        if (--syncTimer <= 0) {
            syncTimer = SYNC_INTERVAL;
            syncTankToViewers();
        }

        // Keep the LIT blockstate in step with the running flag.
        BlockState cur = level.getBlockState(worldPosition);
        boolean lit = running;
        // The blockstate is written only when LIT differs, avoiding a block update every tick.
        if (cur.getValue(VoidDissolverBlock.LIT) != lit) {
            level.setBlock(worldPosition,
                    cur.setValue(VoidDissolverBlock.LIT, lit), 3);
        }
    }

    private void performAction(ServerLevel sl) {
        // The preferred action alternates each cycle and each falls back to the other when it
        // finds no target; the flag flips even if both fail.
        if (!alternateAction) {
            boolean replaced = replaceOneBlock(sl);
            if (!replaced) killOneEntity(sl);
        } else {
            boolean killed = killOneEntity(sl);
            if (!killed) replaceOneBlock(sl);
        }
        alternateAction = !alternateAction;
        setChanged();
    }

    private boolean replaceOneBlock(ServerLevel sl) {
        int originChunkX = worldPosition.getX() >> 4;
        int originChunkZ = worldPosition.getZ() >> 4;

        for (int attempt = 0; attempt < REPLACE_ATTEMPTS; attempt++) {
            // Chunk offsets range from -10 to 10, covering the same 21-by-21-chunk square that
            // isInRange accepts.
            int offX = sl.random.nextInt(RANGE_RADIUS * 2 + 1) - RANGE_RADIUS;
            int offZ = sl.random.nextInt(RANGE_RADIUS * 2 + 1) - RANGE_RADIUS;

            // getChunkNow returns only chunks already loaded, so sampling never loads or generates
            // a chunk; an unloaded pick just costs one attempt.
            LevelChunk chunk = sl.getChunkSource().getChunkNow(originChunkX + offX, originChunkZ + offZ);
            if (chunk == null) continue;

            int localX = sl.random.nextInt(16);
            int localZ = sl.random.nextInt(16);
            // Y is uniform over the full build height, from the minimum build height up to one
            // below the maximum.
            int y = sl.getMinBuildHeight() + sl.random.nextInt(sl.getHeight());

            BlockPos target = new BlockPos((originChunkX + offX) * 16 + localX, y, (originChunkZ + offZ) * 16 + localZ);
            // The machine never replaces its own block.
            if (target.equals(worldPosition)) continue;
            if (exemptBlocks.contains(target.asLong())) continue;

            BlockState current = sl.getBlockState(target);
            // Air and existing Dark Shell are skipped so each success converts a new block and
            // yields fluid.
            if (current.isAir() || current.getBlock() == ModBlocks.DARK_SHELL.get()) continue;

            sl.setBlock(target, ModBlocks.DARK_SHELL.get().defaultBlockState(), Block.UPDATE_ALL);
            produceFluid();
            return true;
        }
        return false;
    }

    private boolean killOneEntity(ServerLevel sl) {
        int originChunkX = worldPosition.getX() >> 4;
        int originChunkZ = worldPosition.getZ() >> 4;
        // The box spans whole chunks: for a machine at x=40 (chunk 2) it runs from x=-128 to
        // x=208, the exclusive edge of chunk 12, matching the replace sampling square over the
        // full build height.
        AABB box = new AABB(
                (originChunkX - RANGE_RADIUS) * 16.0D,
                sl.getMinBuildHeight(),
                (originChunkZ - RANGE_RADIUS) * 16.0D,
                (originChunkX + RANGE_RADIUS + 1) * 16.0D,
                sl.getMaxBuildHeight(),
                (originChunkZ + RANGE_RADIUS + 1) * 16.0D);

        // Players, removed entities and exempt UUIDs are never candidates; the target is then
        // chosen uniformly among the rest.
        List<Entity> candidates = sl.getEntities((Entity) null, box,
                e -> !e.isRemoved() && !(e instanceof Player) && !exemptEntities.contains(e.getUUID()));
        if (candidates.isEmpty()) return false;

        Entity target = candidates.get(sl.random.nextInt(candidates.size()));
        // Living entities take maximal generic-kill damage so normal death handling runs; any
        // other entity is removed directly with discard.
        if (target instanceof LivingEntity le) {
            le.hurt(sl.damageSources().genericKill(), Float.MAX_VALUE);
        } else {
            target.discard();
        }
        return true;
    }

    private void produceFluid() {
        fluidTank.fill(new FluidStack(ModFluids.META_ENERGY_SOURCE.get(), FLUID_PER_ACTION),
                IFluidHandler.FluidAction.EXECUTE);
        setChanged();
        syncTankToViewers();
    }

    // ── Geometry ──────────────────────────────────────────────────────────────

    /**
     * True when {@code pos} lies within {@link #RANGE_RADIUS} chunks from the
     * chunk containing this BE's worldPosition.
     */
    public boolean isInRange(BlockPos pos) {
        int originChunkX = worldPosition.getX() >> 4;
        int originChunkZ = worldPosition.getZ() >> 4;
        int targetChunkX = pos.getX() >> 4;
        int targetChunkZ = pos.getZ() >> 4;
        // Shifting by 4 floors toward negative infinity, so x=-1 lies in chunk -1, not chunk 0,
        // and the check is a square of chunks, not a circle.
        return Math.abs(targetChunkX - originChunkX) <= RANGE_RADIUS
                && Math.abs(targetChunkZ - originChunkZ) <= RANGE_RADIUS;
    }

    /**
     * Finds a loaded Void Dissolver whose range covers {@code pos} in {@code level}.
     */
    @Nullable
    public static VoidDissolverBlockEntity findMachineInRange(Level level, BlockPos pos) {
        // Iterating a synchronized set requires holding its lock; machines in another level or
        // already removed are skipped, and the first match in set order wins.
        synchronized (ACTIVE) {
            for (VoidDissolverBlockEntity dissolver : ACTIVE) {
                if (dissolver.level == level && !dissolver.isRemoved() && dissolver.isInRange(pos)) {
                    return dissolver;
                }
            }
        }
        return null;
    }

    /** @return the new exempt state: {@code true} if now exempt, {@code false} if freed. */
    public boolean toggleBlockExempt(BlockPos pos) {
        long key = pos.asLong();
        // remove returns true if the key was present, so nowExempt is true only when the position
        // was not exempt before, and then it is added back.
        boolean nowExempt = !exemptBlocks.remove(key);
        if (nowExempt) exemptBlocks.add(key);
        setChanged();
        syncToClient();
        return nowExempt;
    }

    /** @return the new exempt state: {@code true} if now exempt, {@code false} if freed. */
    public boolean toggleEntityExempt(Entity entity) {
        UUID uuid = entity.getUUID();
        boolean nowExempt = !exemptEntities.remove(uuid);
        if (nowExempt) exemptEntities.add(uuid);
        setChanged();
        syncToClient();
        return nowExempt;
    }

    // ── Enable state ──────────────────────────────────────────────────────────

    public void setEnabled(boolean enabled) {
        // Unchanged values return early, avoiding a needless save mark and client update.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() {
        return enabled;
    }

    // ── Range visibility ──────────────────────────────────────────────────────

    public void setShowRange(boolean showRange) {
        if (this.showRange == showRange) return;
        this.showRange = showRange;
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public boolean isShowRange() {
        return showRange;
    }

    public int getRangeRadius() {
        return RANGE_RADIUS;
    }

    // ── Accessors ─────────────────────────────────────────────────────────────

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public FluidTank getFluidHandler() {
        return fluidTank;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.void_dissolver");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        VoidDissolverMenu menu = new VoidDissolverMenu(containerId, playerInventory,
                upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
        // The tank snapshot is scheduled as a later server task rather than sent inline, and only
        // goes out if a Void Dissolver still stands at this position when it runs.
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            var server = level.getServer();
            if (server == null) return menu;
            Level syncLevel = level;
            BlockPos selfPos = worldPosition;
            server.execute(() -> {
                BlockEntity be = syncLevel.getBlockEntity(selfPos);
                if (be instanceof VoidDissolverBlockEntity vdbe) {
                    vdbe.syncTankToPlayer(sp);
                }
            });
        }
        return menu;
    }

    /**
     * Handles a fluid click from the menu: fills the held container from the tank,
     * otherwise empties the held container into the tank.
     */
    public void handleFluidClick(ServerPlayer player) {
        if (level == null || level.isClientSide) return;
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;

        // A non-empty tank first tries to fill the held container, up to 1000 mB per click.
        if (!fluidTank.isEmpty()) {
            var result = FluidUtil.tryFillContainer(held, fluidTank, 1000, player, true);
            if (result.isSuccess()) {
                placeResult(player, held, result.getResult());
                setChanged();
                syncTankToViewers();
                return;
            }
        }
        // Reached when the tank is empty or filling failed; tries to pour the held container into
        // the tank, which accepts only Meta-Energy.
        var result = FluidUtil.tryEmptyContainer(held, fluidTank, 1000, player, true);
        if (result.isSuccess()) {
            placeResult(player, held, result.getResult());
            setChanged();
            syncTankToViewers();
        }
    }

    static void placeResult(ServerPlayer player, ItemStack held, ItemStack converted) {
        // A single held item is swapped for the result; from a larger stack one item is removed
        // and the result goes to the inventory, or is dropped at the player if it does not fit.
        if (held.getCount() <= 1) {
            player.setItemInHand(InteractionHand.MAIN_HAND, converted);
            return;
        }
        held.shrink(1);
        if (!player.getInventory().add(converted)) player.drop(converted, false);
    }

    // ── Registries and sync helpers ───────────────────────────────────────────

    public static Set<VoidDissolverBlockEntity> getRangeVisible() {
        synchronized (RANGE_VISIBLE) {
            // Returns a copy taken under the lock so callers can iterate without holding it or
            // being affected by later changes.
            return new HashSet<>(RANGE_VISIBLE);
        }
    }

    private void updateRegistries() {
        // Every call re-registers in ACTIVE; RANGE_VISIBLE membership follows the current
        // showRange flag.
        ACTIVE.add(this);
        if (showRange) RANGE_VISIBLE.add(this);
        else RANGE_VISIBLE.remove(this);
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public void syncTankToViewers() {
        if (level == null || level.isClientSide) return;
        var server = level.getServer();
        if (server == null) return;
        var payload = buildTankSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players whose open menu points at this machine position receive the snapshot;
            // all other players are not sent it.
            if (player.containerMenu instanceof VoidDissolverMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncTankToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, buildTankSnapshot());
    }

    private ClientboundVoidDissolverTankPayload buildTankSnapshot() {
        return new ClientboundVoidDissolverTankPayload(fluidTank.getFluid(), fluidTank.getCapacity());
    }

    // ── Serialization ─────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("showRange", showRange);
        tag.putInt("actionTimer", actionTimer);
        tag.putBoolean("alternateAction", alternateAction);

        CompoundTag tankTag = new CompoundTag();
        fluidTank.writeToNBT(registries, tankTag);
        tag.put("fluid_tank", tankTag);

        tag.put("upgrades", upgrades.serializeNBT(registries));

        // Exemptions persist as a long array of packed positions and a list of UUID strings.
        tag.putLongArray("exemptBlocks", exemptBlocks.stream().mapToLong(Long::longValue).toArray());
        ListTag exemptEntityList = new ListTag();
        for (UUID uuid : exemptEntities) {
            exemptEntityList.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("exemptEntities", exemptEntityList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        // A missing key means enabled, so data without this flag loads as a running machine.
        enabled = !tag.contains("enabled") || tag.getBoolean("enabled");
        showRange = tag.getBoolean("showRange");
        actionTimer = Math.max(0, tag.getInt("actionTimer"));
        alternateAction = tag.getBoolean("alternateAction");

        if (tag.contains("fluid_tank")) {
            fluidTank.readFromNBT(registries, tag.getCompound("fluid_tank"));
        }
        if (tag.contains("upgrades")) {
            upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        }

        exemptBlocks.clear();
        for (long l : tag.getLongArray("exemptBlocks")) exemptBlocks.add(l);
        exemptEntities.clear();
        // Type 8 is the NBT string tag type; malformed UUID strings are skipped instead of failing
        // the whole load.
        for (Tag entry : tag.getList("exemptEntities", 8)) {
            try {
                exemptEntities.add(UUID.fromString(entry.getAsString()));
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Loading can change showRange, so registry membership is refreshed to match.
        updateRegistries();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only range visibility and exemption data are sent to clients.
        CompoundTag tag = new CompoundTag();
        // Energy, tank and timer state are left out of this tag; the tank reaches clients through
        // its own payload.
        tag.putBoolean("showRange", showRange);
        tag.putLongArray("exemptBlocks", exemptBlocks.stream().mapToLong(Long::longValue).toArray());
        ListTag exemptEntityList = new ListTag();
        for (UUID uuid : exemptEntities) {
            exemptEntityList.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put("exemptEntities", exemptEntityList);
        return tag;
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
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
        // Unloaded machines leave both registries so findMachineInRange and range rendering ignore
        // them.
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal mirrors chunk unload, taking the machine out of both registries.
        ACTIVE.remove(this);
        RANGE_VISIBLE.remove(this);
    }
}
