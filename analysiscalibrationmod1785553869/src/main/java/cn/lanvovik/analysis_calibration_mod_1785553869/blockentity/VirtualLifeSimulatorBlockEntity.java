/*
 * Turns power, and in spawner mode a special fluid, into items for a 24-slot output buffer, fed by
 * whatever block entity sits directly above it. With a carver above, each generated item is picked
 * at random from the carver's entity, crop and ore selections, and entity picks roll mob loot.
 * With a vanilla spawner above, each item is a loot roll for the spawner's mob and costs fluid and
 * weapon durability. Energy is charged once per running server tick, and upgrades set how many
 * items that tick may produce. Clients learn the state from block updates, from a ContainerData
 * read by the menu, and from a tank payload sent to players who have this machine's menu open.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VirtualLifeSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVirtualLifeSimulatorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VirtualLifeSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.GenesisCarverData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Implements MenuProvider so the block can open VirtualLifeSimulatorMenu through createMenu, which
 * hands over the handlers and the data object below.
 */
public class VirtualLifeSimulatorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    /**
     * This is the base cost before upgrades.scaleEnergy. It is charged once per running tick,
     * however many items the tick then produces.
     */
    public static final int ENERGY_PER_TICK = 10_000;

    public static final int FLUID_CAPACITY = 1_000_000;
    /**
     * Despite the name, this is drained once per spawner-mode item rather than once per tick. A
     * full 1,000,000 mB tank therefore covers 200,000 items.
     */
    public static final int FLUID_PER_TICK = 5;

    public static final int OUTPUT_SLOTS = 24;

    /**
     * The tank payload is re-sent every 20 server ticks, driven by the syncTimer countdown in
     * serverTick.
     */
    private static final int SYNC_INTERVAL = 20;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * isItemValid returns false, so insertItem calls from outside are refused. The machine fills
     * this buffer itself, through setStackInSlot and by growing existing stacks directly.
     */
    private final ItemStackHandler outputHandler = new ItemStackHandler(OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                // Flag 3 re-sends the block to clients, so getUpdateTag reaches them after each
                // slot change.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }
    };

    /**
     * This single slot holds one item at most, and only stacks accepted by isWeapon. In spawner
     * mode, and for carver entity picks, wear is charged against it.
     */
    private final ItemStackHandler weaponHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isWeapon(stack);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /**
     * The filter accepts only non-empty META_ENERGY_SOURCE fluid. Any change also pushes the tank
     * payload to open menus, since the tank is not part of the ContainerData.
     */
    private final FluidTank fluidTank = new FluidTank(FLUID_CAPACITY,
            fluid -> !fluid.isEmpty() && fluid.getFluid() == ModFluids.META_ENERGY_SOURCE.get()) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                syncTankToViewers();
            }
        }
    };

    private boolean enabled = false;
    private boolean autoEject = false;

    @Nullable
    private String mobName = null;
    @Nullable
    private String detectedEntityId = null;

    /**
     * syncTimer starts at 0, so the first server tick sends the tank at once and later sends
     * follow every SYNC_INTERVAL ticks.
     */
    private int syncTimer = 0;
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    // Energy values are split into 16-bit halves so they survive menu data syncing
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // With 10,000,000 energy (0x989680), index 0 gives 0x9680 = 38528 and index 1 gives
            // 0x98 = 152. 152 × 65536 + 38528 rebuilds 10,000,000.
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                case 5 -> getSourceType();
                case 6 -> autoEject ? 1 : 0;
                // Indices 7–9 carry the carver's selection counts for entities, crops and ores, in
                // the same order as carverSelectionCount's categories.
                case 7 -> carverSelectionCount(0);
                case 8 -> carverSelectionCount(1);
                case 9 -> carverSelectionCount(2);
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only indices 4 and 6 are writable from the menu, which lets it toggle enabled and
            // auto-eject. Writes to any other index are ignored.
            switch (index) {
                case 4 -> setEnabled(value != 0);
                case 6 -> setAutoEject(value != 0);
            }
        }

        @Override
        public int getCount() {
            return 10;
        }
    };

    public VirtualLifeSimulatorBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.VIRTUAL_LIFE_SIMULATOR.get(), pos, blockState);
        ModGameEvents.blacklistItemHandler(outputHandler);
        ModGameEvents.blacklistItemHandler(weaponHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, VirtualLifeSimulatorBlockEntity be) {
        // The ticker returns on the client, so all generation, draining and syncing happen on the
        // server.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Ejection runs before generation on every tick, even when the machine is disabled or
        // nothing sits above it.
        if (autoEject) {
            ejectToContainers(serverLevel);
        }

        // Both lookups read the same position above, so at most one of them is non-null.
        GenesisCarverBlockEntity carver = getCarverAbove();
        SpawnerBlockEntity spawner = getSpawnerAbove();
        // For example, 3 speed upgrades give up to 4 items per tick, all for the single scaled
        // cost charged below.
        int perTick = 1 + upgrades.getSpeedCount();
        int cost = upgrades.scaleEnergy(ENERGY_PER_TICK);

        boolean running = false;

        if (carver != null) {
            // A weapon is needed only when entity selections exist, because crop and ore picks do
            // not roll loot or wear the weapon.
            boolean needsWeapon = !carver.getEntityIds().isEmpty();
            // The gate is checked before energy is spent. The loop then re-checks output space and
            // the weapon on each pass, because the buffer can fill or the weapon can wear out
            // mid-tick.
            if (carver.hasSelection() && enabled
                    && energyStorage.hasEnergy(cost)
                    && hasOutputSpace()
                    && (!needsWeapon || hasUsableWeapon())) {
                energyStorage.consumeEnergy(cost);
                running = true;
                setChanged();

                for (int i = 0; i < perTick; i++) {
                    if (!hasOutputSpace() || (needsWeapon && !hasUsableWeapon())) {
                        break;
                    }
                    // A false result ends this tick's loop. It covers nothing resolvable, empty
                    // loot and a failed insert, and the energy stays spent.
                    if (!generateFromCarver(serverLevel, carver)) {
                        break;
                    }
                }
            }
        } else if (spawner != null) {
            // The mob check runs every tick, even while disabled, so mobName stays current and a
            // mob switch clears the output immediately.
            detectMobChange(serverLevel, spawner);

            // Spawner mode always needs a usable weapon, whichever mob is spawned.
            if (enabled && energyStorage.hasEnergy(cost) && hasOutputSpace() && hasUsableWeapon()) {
                energyStorage.consumeEnergy(cost);
                running = true;
                setChanged();

                for (int i = 0; i < perTick; i++) {
                    if (!hasOutputSpace() || !hasUsableWeapon()) {
                        break;
                    }
                    // Fluid is drained first, then the weapon is worn, then loot is rolled. A
                    // later failure in generateDrop still leaves both costs paid for that pass.
                    if (!consumeFluidPerTick()) {
                        break;
                    }
                    consumeWeaponDurability(serverLevel);
                    if (!generateDrop(serverLevel, spawner)) {
                        break;
                    }
                }
            }
        } else if (mobName != null || detectedEntityId != null) {
            mobName = null;
            detectedEntityId = null;
            setChanged();
            syncToClient();
        }

        // syncTimer is decremented before the comparison, so the payload goes out whenever it
        // reaches zero and the timer then resets to 20.
        if (--syncTimer <= 0) {
            syncTimer = SYNC_INTERVAL;
            syncTankToViewers();
        }

        // LIT is written only when it differs from running, which avoids a block update on every
        // tick.
        BlockState current = level.getBlockState(worldPosition);
        boolean wasLit = current.getValue(VirtualLifeSimulatorBlock.LIT);
        if (wasLit != running) {
            level.setBlock(worldPosition, current.setValue(VirtualLifeSimulatorBlock.LIT, running), 3);
        }
    }

    private boolean consumeFluidPerTick() {
        // At least 5 mB must be present. Any remainder below that, such as 4 mB, cannot be used by
        // this step.
        if (fluidTank.getFluidAmount() < FLUID_PER_TICK) return false;
        fluidTank.drain(FLUID_PER_TICK, IFluidHandler.FluidAction.EXECUTE);
        setChanged();
        return true;
    }

    @Nullable
    private GenesisCarverBlockEntity getCarverAbove() {
        if (level == null) return null;
        BlockEntity be = level.getBlockEntity(worldPosition.above());
        return be instanceof GenesisCarverBlockEntity carver ? carver : null;
    }

    // 2 = carver, 1 = spawner, 0 = nothing above
    private int getSourceType() {
        // The carver is checked first, matching serverTick's order.
        if (getCarverAbove() != null) return 2;
        if (getSpawnerAbove() != null) return 1;
        return 0;
    }

    private int carverSelectionCount(int category) {
        GenesisCarverBlockEntity carver = getCarverAbove();
        if (carver == null) return 0;
        return switch (category) {
            case 0 -> carver.getEntityIds().size();
            case 1 -> carver.getCropIds().size();
            case 2 -> carver.getOreIds().size();
            default -> 0;
        };
    }

    /**
     * The pool is rebuilt on every call from the carver's current ids, and ids that fail to
     * resolve are dropped. Every resolved entry then has an equal chance, whatever its category.
     */
    private boolean generateFromCarver(ServerLevel serverLevel, GenesisCarverBlockEntity carver) {
        List<EntityType<?>> entityTypes = new ArrayList<>();
        for (String id : carver.getEntityIds()) {
            EntityType<?> type = GenesisCarverData.resolveEntityType(id);
            if (type != null) entityTypes.add(type);
        }
        List<ItemStack> cropItems = resolveItemList(carver.getCropIds());
        List<ItemStack> oreItems = resolveItemList(carver.getOreIds());

        int total = entityTypes.size() + cropItems.size() + oreItems.size();
        if (total == 0) return false;

        // Example: 2 entities, 3 crops and 1 ore give a total of 6. A pick of 0–1 is an entity,
        // 2–4 is crop index pick−2, and 5 is ore index 0.
        int pick = serverLevel.random.nextInt(total);
        ItemStack stack = ItemStack.EMPTY;

        if (pick < entityTypes.size()) {
            // The entity is created only to feed the loot context and is not added to the level.
            Entity sample = entityTypes.get(pick).create(serverLevel);
            if (sample != null) {
                stack = rollLoot(serverLevel, sample);
            }
        } else if (pick < entityTypes.size() + cropItems.size()) {
            // Copying keeps the pool's stacks untouched when tryInsertOutput shrinks or stores the
            // stack.
            stack = cropItems.get(pick - entityTypes.size()).copy();
        } else {
            stack = oreItems.get(pick - entityTypes.size() - cropItems.size()).copy();
        }

        if (stack.isEmpty() || !tryInsertOutput(stack)) return false;

        // Weapon wear is charged only for entity picks, and only after the item was actually
        // inserted.
        if (pick < entityTypes.size()) {
            consumeWeaponDurability(serverLevel);
        }
        setChanged();
        return true;
    }

    /**
     * Each id that resolves becomes a one-item stack. Ids that fail to resolve are silently
     * skipped.
     */
    private List<ItemStack> resolveItemList(List<String> ids) {
        List<ItemStack> out = new ArrayList<>();
        for (String id : ids) {
            Item item = GenesisCarverData.resolveItem(id);
            if (item != null) out.add(new ItemStack(item));
        }
        return out;
    }

    private void ejectToContainers(ServerLevel serverLevel) {
        if (!autoEject) return;

        // Exiting early when the buffer is empty avoids six capability lookups per tick.
        boolean hasOutput = false;
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            if (!outputHandler.getStackInSlot(i).isEmpty()) {
                hasOutput = true;
                break;
            }
        }
        if (!hasOutput) return;

        boolean moved = false;
        for (Direction dir : Direction.values()) {
            BlockPos adjacent = worldPosition.relative(dir);
            // Unloaded neighbours are skipped so that ejecting never forces a chunk to load.
            if (!serverLevel.isLoaded(adjacent)) continue;

            // The capability is asked for the neighbour's face that touches this machine.
            IItemHandler handler = serverLevel.getCapability(Capabilities.ItemHandler.BLOCK, adjacent, dir.getOpposite());
            if (handler == null) continue;

            for (int i = 0; i < outputHandler.getSlots(); i++) {
                ItemStack stack = outputHandler.getStackInSlot(i);
                if (stack.isEmpty()) continue;

                // Whatever the neighbour did not accept is written back to the slot. The remainder
                // can then go to the next direction in the loop.
                ItemStack leftover = insertIntoHandler(handler, stack);
                outputHandler.setStackInSlot(i, leftover);
                moved = true;
            }
        }

        if (moved) setChanged();
    }

    /**
     * Slots are filled in index order, and the loop stops as soon as nothing remains. The returned
     * stack is the uninserted remainder, which is empty when everything fit.
     */
    private ItemStack insertIntoHandler(IItemHandler handler, ItemStack stack) {
        ItemStack remaining = stack;
        for (int i = 0; i < handler.getSlots() && !remaining.isEmpty(); i++) {
            remaining = handler.insertItem(i, remaining, false);
        }
        return remaining;
    }

    private void detectMobChange(ServerLevel serverLevel, SpawnerBlockEntity spawner) {
        String currentId = readCurrentEntityId(serverLevel, spawner);
        // Objects.equals treats two nulls as equal, so an empty spawner seen repeatedly causes no
        // sync.
        if (Objects.equals(currentId, detectedEntityId)) return;

        // The output is cleared only on a switch from one known mob to another. First detection,
        // and the restored id after loading, leave the buffer intact.
        boolean fromKnownMob = detectedEntityId != null && currentId != null;

        detectedEntityId = currentId;
        if (currentId == null) {
            mobName = null;
        } else {
            Entity sample = buildSampleEntity(serverLevel, spawner);
            mobName = sample != null ? sample.getType().getDescriptionId() : null;
            if (fromKnownMob) clearOutput();
        }
        setChanged();
        syncToClient();
    }

    @Nullable
    private String readCurrentEntityId(ServerLevel serverLevel, SpawnerBlockEntity spawner) {
        CompoundTag tag = new CompoundTag();
        // The spawner is serialized to NBT to read its spawn data. Type 10 is a compound tag and
        // type 8 a string.
        spawner.getSpawner().save(tag);

        // Creating the display entity forces the spawner to pick its spawn data
        if (!tag.contains("SpawnData", 10)) {
            // When no spawn data is saved, the display entity is built first and the spawner is
            // then serialized again.
            spawner.getSpawner().getOrCreateDisplayEntity(serverLevel, spawner.getBlockPos());
            tag = new CompoundTag();
            spawner.getSpawner().save(tag);
        }

        if (!tag.contains("SpawnData", 10)) return null;
        CompoundTag entityTag = tag.getCompound("SpawnData").getCompound("entity");
        return entityTag.contains("id", 8) ? entityTag.getString("id") : null;
    }

    @Nullable
    private Entity buildSampleEntity(ServerLevel serverLevel, SpawnerBlockEntity spawner) {
        CompoundTag tag = new CompoundTag();
        spawner.getSpawner().save(tag);

        if (!tag.contains("SpawnData", 10)) {
            return spawner.getSpawner().getOrCreateDisplayEntity(serverLevel, spawner.getBlockPos());
        }

        CompoundTag entityTag = tag.getCompound("SpawnData").getCompound("entity");
        if (!entityTag.contains("id", 8)) return null;

        // loadEntityRecursive with Function.identity() builds the entity, and any passengers, from
        // the saved NBT without adding them to the level.
        return EntityType.loadEntityRecursive(entityTag, serverLevel, Function.identity());
    }

    private void clearOutput() {
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            if (!outputHandler.getStackInSlot(i).isEmpty()) {
                // Each cleared slot goes through setStackInSlot, so the handler's change hook
                // marks the entity dirty and syncs it.
                outputHandler.setStackInSlot(i, ItemStack.EMPTY);
            }
        }
    }

    private boolean hasUsableWeapon() {
        ItemStack weapon = weaponHandler.getStackInSlot(0);
        // The weapon must be damageable and have durability left. An unbreakable or non-damageable
        // item in the slot never counts as usable.
        return !weapon.isEmpty()
                && weapon.isDamageableItem()
                && weapon.getDamageValue() < weapon.getMaxDamage();
    }

    private void consumeWeaponDurability(ServerLevel serverLevel) {
        ItemStack weapon = weaponHandler.getStackInSlot(0);
        if (weapon.isEmpty() || !weapon.isDamageableItem() || weapon.getDamageValue() >= weapon.getMaxDamage()) {
            return;
        }

        // Wear goes through the vanilla hurtAndBreak path with no player attached and an empty
        // break callback.
        weapon.hurtAndBreak(1, serverLevel, (ServerPlayer) null, item -> {
        });
    }

    public static boolean isWeapon(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // A stack counts as a weapon if any of its item tags has a path containing "sword". For
        // example, a tag path such as "swords" matches, and an item with no tags never does.
        return stack.getItemHolder().tags().anyMatch(tag -> tag.location().getPath().contains("sword"));
    }

    private boolean generateDrop(ServerLevel serverLevel, SpawnerBlockEntity spawner) {
        // A fresh sample is built for every item, so each roll sees the spawner's current spawn
        // data.
        Entity sample = buildSampleEntity(serverLevel, spawner);
        if (sample == null) return false;

        ItemStack chosen = rollLoot(serverLevel, sample);
        if (chosen.isEmpty()) return false;
        if (!tryInsertOutput(chosen)) return false;

        setChanged();
        return true;
    }

    private ItemStack rollLoot(ServerLevel serverLevel, Entity sample) {
        // Living entities supply their own loot table; other entities fall back to their type's
        // default table.
        ResourceKey<LootTable> lootKey = sample instanceof LivingEntity le
                ? le.getLootTable()
                : sample.getType().getDefaultLootTable();
        if (lootKey == null) return ItemStack.EMPTY;

        LootTable table = serverLevel.getServer().reloadableRegistries().getLootTable(lootKey);

        LootParams.Builder builder = new LootParams.Builder(serverLevel)
                .withParameter(LootContextParams.THIS_ENTITY, sample)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .withParameter(LootContextParams.DAMAGE_SOURCE, serverLevel.damageSources().generic());

        // A range of −1 means no distance limit. The nearest player, if there is one, is passed as
        // the last damaging player, so player-only drops can appear.
        Player nearest = serverLevel.getNearestPlayer(
                worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), -1, false);
        if (nearest != null) {
            builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, nearest);
        }

        LootParams params = builder.create(LootContextParamSets.ENTITY);

        // Re-roll a few times so tables with empty outcomes still yield something
        var items = table.getRandomItems(params);
        // At most 21 rolls are made in total, counting the first.
        for (int tries = 0; items.isEmpty() && tries < 20; tries++) {
            items = table.getRandomItems(params);
        }
        if (items.isEmpty()) return ItemStack.EMPTY;

        // Only one item from the rolled list is kept, chosen at random, and the rest are
        // discarded.
        return items.get(serverLevel.random.nextInt(items.size())).copy();
    }

    private boolean hasOutputSpace() {
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            ItemStack stack = outputHandler.getStackInSlot(i);
            // This reports room if any slot is empty or not full, without regard to which item
            // will come next, so tryInsertOutput can still fail.
            if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) return true;
        }
        return false;
    }

    /**
     * Matching partial stacks are topped up first, and whatever is left goes into the first empty
     * slot. For example, inserting 5 beside a matching 62 of 64 adds 2 there and stores 3 in an
     * empty slot.
     */
    private boolean tryInsertOutput(ItemStack stack) {
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            ItemStack slot = outputHandler.getStackInSlot(i);
            if (!slot.isEmpty()
                    && ItemStack.isSameItemSameComponents(slot, stack)
                    && slot.getCount() < slot.getMaxStackSize()) {
                int add = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                // Growing a stored stack directly bypasses the handler's change hook, which is why
                // callers call setChanged after a successful insert.
                slot.grow(add);
                stack.shrink(add);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            if (outputHandler.getStackInSlot(i).isEmpty()) {
                outputHandler.setStackInSlot(i, stack);
                return true;
            }
        }
        return false;
    }

    @Nullable
    private SpawnerBlockEntity getSpawnerAbove() {
        if (level == null) return null;
        BlockPos above = worldPosition.above();
        // The block must be the vanilla spawner block as well as have a spawner block entity.
        if (level.getBlockState(above).getBlock() != Blocks.SPAWNER) return null;
        BlockEntity be = level.getBlockEntity(above);
        return be instanceof SpawnerBlockEntity spawner ? spawner : null;
    }

    /**
     * Returns true only on the server, when the block below the given spawner is one of these
     * machines that currently sees that spawner above it.
     */
    public static boolean isSpawnerSuppressed(Level level, BlockPos spawnerPos) {
        if (level == null || level.isClientSide) return false;
        BlockEntity below = level.getBlockEntity(spawnerPos.below());
        if (below instanceof VirtualLifeSimulatorBlockEntity machine) {
            return machine.getSpawnerAbove() != null;
        }
        return false;
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public void setEnabled(boolean enabled) {
        // Repeated writes of the same value neither mark the entity dirty nor send a block update.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAutoEject(boolean autoEject) {
        if (this.autoEject == autoEject) return;
        this.autoEject = autoEject;
        setChanged();
        syncToClient();
    }

    public boolean isAutoEject() {
        return autoEject;
    }

    @Nullable
    public String getMobName() {
        return mobName;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getOutputHandler() {
        return outputHandler;
    }

    public ItemStackHandler getWeaponHandler() {
        return weaponHandler;
    }

    public FluidTank getFluidHandler() {
        return fluidTank;
    }

    /**
     * Only the main-hand item is used, moving up to 1000 mB at a time. Emptying the container into
     * the tank is tried first; filling the container is tried only if that fails and the tank has
     * fluid.
     */
    public void handleFluidClick(ServerPlayer player) {
        if (level == null || level.isClientSide) return;

        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;

        FluidActionResult emptyResult = FluidUtil.tryEmptyContainer(held, fluidTank, 1000, player, true);
        if (emptyResult.isSuccess()) {
            VoidDissolverBlockEntity.placeResult(player, held, emptyResult.getResult());
            setChanged();
            syncTankToViewers();
            return;
        }

        if (!fluidTank.isEmpty()) {
            FluidActionResult fillResult = FluidUtil.tryFillContainer(held, fluidTank, 1000, player, true);
            if (fillResult.isSuccess()) {
                VoidDissolverBlockEntity.placeResult(player, held, fillResult.getResult());
                setChanged();
                syncTankToViewers();
            }
        }
    }

    /**
     * Only players whose open menu is a VirtualLifeSimulatorMenu at this position get the payload.
     * Other online players receive nothing.
     */
    public void syncTankToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        ClientboundVirtualLifeSimulatorTankPayload payload = buildTankSnapshot();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof VirtualLifeSimulatorMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncTankToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, buildTankSnapshot());
    }

    public ClientboundVirtualLifeSimulatorTankPayload buildTankSnapshot() {
        // The payload carries the tank's current fluid stack and its capacity.
        return new ClientboundVirtualLifeSimulatorTankPayload(fluidTank.getFluid(), fluidTank.getCapacity());
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.virtual_life_simulator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        VirtualLifeSimulatorMenu menu = new VirtualLifeSimulatorMenu(
                containerId, playerInventory, outputHandler, weaponHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
        if (level != null && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                // Deferred so the client has the menu open before the tank data arrives
                server.execute(() -> syncTankToPlayer(serverPlayer));
            }
        }
        return menu;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("autoEject", autoEject);
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.put("weapon", weaponHandler.serializeNBT(registries));
        tag.put("upgrades", upgrades.serializeNBT(registries));
        CompoundTag tankTag = new CompoundTag();
        fluidTank.writeToNBT(registries, tankTag);
        tag.put("fluid_tank", tankTag);
        if (mobName != null) tag.putString("mobName", mobName);
        if (detectedEntityId != null) tag.putString("detectedEntityId", detectedEntityId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        autoEject = tag.getBoolean("autoEject");
        outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        weaponHandler.deserializeNBT(registries, tag.getCompound("weapon"));
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        if (tag.contains("fluid_tank")) {
            fluidTank.readFromNBT(registries, tag.getCompound("fluid_tank"));
        }
        mobName = tag.contains("mobName") ? tag.getString("mobName") : null;
        detectedEntityId = tag.contains("detectedEntityId") ? tag.getString("detectedEntityId") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("autoEject", autoEject);
        if (mobName != null) tag.putString("mobName", mobName);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Every output, weapon and upgrade stack is dropped at the block's corner coordinates. The
     * handlers themselves are left unchanged.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    outputHandler.getStackInSlot(i));
        }
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                weaponHandler.getStackInSlot(0));
        for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    upgrades.getHandler().getStackInSlot(i));
        }
    }
}
