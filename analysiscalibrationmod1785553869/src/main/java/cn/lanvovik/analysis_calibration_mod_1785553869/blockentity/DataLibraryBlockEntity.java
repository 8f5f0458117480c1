/*
 * Runs a server-side recording machine that advances progress on the item in the input slot,
 * drawing energy each tick and taking one operation prime at every 20th progress step. When
 * progress reaches 100, it adds one record for that item's registry id to the world-wide
 * LibraryRecordData and consumes one input item. Once the item's count reaches 8, it unlocks that
 * id in SpellUnlockData, and the item is then refused. Record counts go to players whose open
 * DataLibraryMenu targets this block: every 20 ticks, after each completion, and once when the
 * menu opens. Energy and progress reach the menu through the ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundDataLibraryRecordPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.DataLibraryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LibraryRecordData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.SpellUnlockData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Data Library: records the item placed in the input slot by spending energy and one operation prime every 20 progress ticks (5 per record).
 * An item is fully recorded after 8 records, which unlocks its spell.
 */
public class DataLibraryBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int PROCESS_TICKS = 100;
    public static final int ENERGY_PER_TICK = 1_000;
    public static final int PRIME_INTERVAL = 20;
    /**
     * Works out to 100 / 20 = 5 primes consumed per completed record.
     */
    public static final int PRIMES_PER_RECORD = PROCESS_TICKS / PRIME_INTERVAL;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * Single slot that accepts only operation primes. On the server, each change also pushes a
     * block update so watching clients refresh.
     */
    private final ItemStackHandler primeHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return !stack.isEmpty() && stack.is(ModItems.OPERATION_PRIME.get());
        }
    };

    /**
     * Single slot for the item being recorded. It refuses operation primes, so a prime can only be
     * spent from the prime slot; serverTick still re-checks for primes in case one gets in another
     * way.
     */
    private final ItemStackHandler inputHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return !stack.isEmpty() && !stack.is(ModItems.OPERATION_PRIME.get());
        }
    };

    /**
     * Runs from 0 up to PROCESS_TICKS. It returns to 0 after each completed record, and whenever
     * the input is empty, a prime or already fully recorded.
     */
    private int progress = 0;
    /**
     * Carries the fractional part of the upgrade speed multiplier between ticks. For example, a
     * multiplier of 1.5 yields 1, 2, 1, 2 steps on successive ticks.
     */
    private double speedAccumulator = 0;
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    @Nullable
    private String lastRecordedId = null;

    /**
     * Counts down once per server tick. It starts at 0, so the first tick after loading syncs at
     * once.
     */
    private int syncTimer = 0;
    private static final int SYNC_INTERVAL = 20;

    /**
     * Energy values are split into low and high 16-bit halves because menu data slots are synced
     * as shorts. For example, 1,500,000 energy is sent as index 0 = 58208 and index 1 = 22, and
     * the menu rebuilds it as 22 * 65536 + 58208.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> energyStorage.getEnergyStored() >> 16 & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> energyStorage.getMaxEnergyStored() >> 16 & 0xFFFF;
                case 4 -> progress;
                case 5 -> PROCESS_TICKS;
                default -> 0;
            };
        }

        // Writes from the client side are ignored, so the menu cannot change energy or progress.
        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            return 6;
        }
    };

    public DataLibraryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DATA_LIBRARY.get(), pos, state);
        ModGameEvents.blacklistItemHandler(primeHandler);
        ModGameEvents.blacklistItemHandler(inputHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DataLibraryBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        be.serverTick();
    }

    /**
     * The machine runs only while the input is present, is not a prime and has fewer than 8
     * records. Otherwise any partial progress is discarded.
     */
    private void serverTick() {
        if (level == null || level.isClientSide) {
            return;
        }

        ItemStack input = inputHandler.getStackInSlot(0);
        boolean forbidden = input.is(ModItems.OPERATION_PRIME.get());
        // Looks up the world-wide count for this item's registry id, so any Data Library that
        // already brought an item to 8 stops this one from recording it too.
        boolean fullyRecorded = !input.isEmpty() && getRecordCount(itemIdOf(input)) >= 8;

        if (!input.isEmpty() && !forbidden && !fullyRecorded) {
            // The upgrade-scaled cost is charged once per tick that advances, however many steps
            // that tick takes.
            int energyPerTick = upgrades.scaleEnergy(ENERGY_PER_TICK);
            if (energyStorage.hasEnergy(energyPerTick)) {
                speedAccumulator += upgrades.speedMultiplier();
                // Whole steps are taken now and the remainder stays in the accumulator. A
                // multiplier below 1 therefore gives some ticks with zero steps.
                int steps = (int) speedAccumulator;
                speedAccumulator -= steps;
                boolean advanced = false;
                for (int s = 0; s < steps; s++) {
                    // Next tick would consume a prime — stop if none available
                    boolean primeDue = (progress % PRIME_INTERVAL) == PRIME_INTERVAL - 1;
                    if (primeDue && !hasPrime()) {
                        break;
                    }
                    progress++;
                    advanced = true;
                    // Consume a prime every 20 ticks (5 primes per 100 ticks)
                    if (progress % PRIME_INTERVAL == 0) {
                        primeHandler.extractItem(0, 1, false);
                    }
                    // completeRecording resets progress to 0, so any steps left in this tick count
                    // toward the next record.
                    if (progress >= PROCESS_TICKS) {
                        completeRecording();
                    }
                }
                // Energy is spent only if at least one step happened. A zero-step tick, or one
                // blocked at the start by a missing prime, costs nothing.
                if (advanced) {
                    energyStorage.consumeEnergy(energyPerTick);
                    setChanged();
                }
            }
        } else if (progress != 0) {
            progress = 0;
            setChanged();
        }

        // Periodic push of the full record map to current viewers, once every SYNC_INTERVAL ticks.
        if (--syncTimer <= 0) {
            syncTimer = SYNC_INTERVAL;
            syncRecordToViewers();
        }
    }

    private boolean hasPrime() {
        ItemStack stack = primeHandler.getStackInSlot(0);
        return !stack.isEmpty() && stack.is(ModItems.OPERATION_PRIME.get());
    }

    /**
     * Produces the registry key string, such as "minecraft:stone", under which record counts are
     * stored. An empty stack gives "". The description id is used only if the registry has no key
     * for the item.
     */
    private String itemIdOf(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null ? id.toString() : stack.getItem().getDescriptionId();
    }

    /**
     * If LibraryRecordData is unavailable, newCount stays 0. The item is still consumed and
     * lastRecordedId is still set, but nothing is counted or unlocked.
     */
    private void completeRecording() {
        ItemStack stack = inputHandler.getStackInSlot(0);
        if (stack.isEmpty()) {
            return;
        }
        String itemId = itemIdOf(stack);
        LibraryRecordData recordData = LibraryRecordData.get(level);
        int newCount = recordData != null ? recordData.record(itemId) : 0;
        // On completion: record id, consume item, reset progress
        lastRecordedId = itemId;
        stack.shrink(1);
        // Writing the shrunk stack back through the handler fires onContentsChanged, which marks
        // the block dirty and sends the block update. Calling shrink alone would mutate the stack
        // without notifying anyone.
        inputHandler.setStackInSlot(0, stack);
        progress = 0;
        setChanged();
        // The unlock fires on the record that brings the count to 8. After that, serverTick treats
        // the item as fully recorded and never reaches this point again for it.
        if (recordData != null && newCount >= 8) {
            SpellUnlockData unlock = SpellUnlockData.get(level);
            if (unlock != null) {
                unlock.unlock(itemId);
            }
        }
        syncRecordToViewers();
    }

    @Nullable
    public String getLastRecordedId() {
        return lastRecordedId;
    }

    /**
     * Returns 0 when the world's record data cannot be obtained.
     */
    public int getRecordCount(String itemId) {
        LibraryRecordData data = LibraryRecordData.get(level);
        return data != null ? data.getCount(itemId) : 0;
    }

    /**
     * Checks every online player and sends one shared snapshot only to those whose open menu is a
     * DataLibraryMenu at this block's position.
     */
    public void syncRecordToViewers() {
        if (level == null || level.isClientSide) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        var payload = buildRecordSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof DataLibraryMenu menu && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncRecordToPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PacketDistributor.sendToPlayer(player, buildRecordSnapshot());
    }

    /**
     * Contains every recorded item id with its count, not only this machine's item. The list is
     * empty if the record data is unavailable.
     */
    public ClientboundDataLibraryRecordPayload buildRecordSnapshot() {
        List<ClientboundDataLibraryRecordPayload.Entry> entries = new ArrayList<>();
        LibraryRecordData data = LibraryRecordData.get(level);
        if (data != null) {
            for (Map.Entry<String, Integer> entry : data.getAll().entrySet()) {
                entries.add(new ClientboundDataLibraryRecordPayload.Entry(entry.getKey(), entry.getValue()));
            }
        }
        return new ClientboundDataLibraryRecordPayload(entries);
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getPrimeHandler() {
        return primeHandler;
    }

    public ItemStackHandler getInputHandler() {
        return inputHandler;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.data_library");
    }

    /**
     * The menu is given the live handlers and ContainerData, so slot changes in the menu act
     * directly on this block entity.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        DataLibraryMenu menu = new DataLibraryMenu(containerId, playerInventory, primeHandler, inputHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
        // Right-click open: push current records to the opener on a later server task
        if (level != null && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                server.execute(() -> syncRecordToPlayer(serverPlayer));
            }
        }
        return menu;
    }

    /**
     * Only energy, the three inventories, progress and lastRecordedId persist. The speed
     * accumulator and sync timer restart from their defaults after a load.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("prime", primeHandler.serializeNBT(registries));
        tag.put("input", inputHandler.serializeNBT(registries));
        tag.putInt("progress", progress);
        tag.put("upgrades", upgrades.serializeNBT(registries));
        if (lastRecordedId != null) {
            tag.putString("last_recorded_id", lastRecordedId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("prime")) {
            primeHandler.deserializeNBT(registries, tag.getCompound("prime"));
        }
        if (tag.contains("input")) {
            inputHandler.deserializeNBT(registries, tag.getCompound("input"));
        }
        // A stored progress value is clamped into 0..PROCESS_TICKS. For example, 250 loads as 100
        // and -5 loads as 0.
        progress = Math.max(0, Math.min(PROCESS_TICKS, tag.getInt("progress")));
        if (tag.contains("upgrades")) {
            upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        }
        lastRecordedId = tag.contains("last_recorded_id") ? tag.getString("last_recorded_id") : null;
    }

    /**
     * ClientboundBlockEntityDataPacket.create builds its packet from this tag, so the block
     * updates sent by the slot handlers also carry no data. Clients learn counts only from the
     * record payload and learn energy and progress from the menu.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Chunk-load sync sends an empty tag
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops the prime, input and every upgrade slot at the block's position. The handlers
     * themselves are left untouched.
     */
    public void dropContents() {
        if (level != null) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), primeHandler.getStackInSlot(0));
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), inputHandler.getStackInSlot(0));
            for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
            }
        }
    }
}
