/*
 * Runs a machine that offers one randomly chosen trade at a time: four demanded input items and
 * one reward item, each stored only as a registry id string. On each server tick, serverTick
 * counts toward the next roll, which drops any held inputs and picks five distinct registry items.
 * While the trade is active and all four input slots hold their demanded items, each tick spends
 * energy and advances progress; at the threshold, completeTrade takes one of each input, adds one
 * reward and ends the trade. The ids reach clients only through ClientboundVoidTradeItemsPayload,
 * sent to players whose open menu points at this position.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidTradeMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundVoidTradeItemsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidTradeMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 虚空贸易：每隔一段时间出题 4 投入 + 1 产出，服务端仅保存题目 ID，客户端靠网络包同步。
 */
public class VoidTradeMachineBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 1000;
    /** 完成一次交易所需的进度（tick） */
    public static final int PRODUCE_TICKS = 100;
    public static final int INPUT_SLOTS = 4;
    /**
     * Index of the reward id in the trade array, not a handler slot; the output handler has a
     * single slot, 0.
     */
    public static final int OUTPUT_SLOT = 4;
    public static final int TRADE_ITEMS = 5;
    /**
     * Idle ticks between rolls at speed multiplier 1. A higher multiplier adds more than one tick
     * per game tick, so rolls come sooner.
     */
    public static final int TRADE_INTERVAL = 6000;
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /** 5 个物品 ID，e.g. "minecraft:diamond"；idx 0-3 为投入，idx 4 为产出 */
    private final String[] trade = new String[TRADE_ITEMS];
    /**
     * True only between a successful roll and completion. The input filter, the progress check and
     * the snapshot all depend on it.
     */
    private boolean tradeActive = false;
    private int idleTicks = 0;
    private int progress = 0;
    /**
     * Holds the fractional part of the speed multiplier between ticks, so non-integer multipliers
     * still advance progress on average.
     */
    private double speedAccumulator = 0.0;
    private double tradeRefreshAccumulator = 0.0;

    /** 升级模块 */
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    /**
     * Input slot i accepts only the item whose id is in trade[i], and nothing while no trade is
     * active. Automation cannot insert wrong items, but stacks already inside are not re-checked
     * when a new trade is rolled.
     */
    private final ItemStackHandler inputHandler = new ItemStackHandler(INPUT_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            if (slot < 0 || slot >= INPUT_SLOTS) return false;
            if (!tradeActive) return false;
            String demanded = trade[slot];
            if (demanded == null || demanded.isEmpty()) return false;
            Item demand = resolveItem(demanded);
            return demand != null && stack.is(demand);
        }
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                // Flag 3 makes the change reach clients and neighbours after each inventory
                // change.
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) { return false; }
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy is split into two 16-bit halves because each data slot is sent to the
                // client as a short. For example, 10,000,000 gives 38528 in index 0 and 152 in
                // index 2, since 152 * 65536 + 38528 = 10,000,000.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> progress;
                case 5 -> tradeActive ? 1 : 0;
                default -> 0;
            };
        }
        @Override
        public void set(int index, int value) {}
        @Override
        public int getCount() { return 6; }
    };

    public VoidTradeMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_TRADE_MACHINE.get(), pos, state);
        ModGameEvents.blacklistItemHandler(inputHandler);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, VoidTradeMachineBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // ── 题目计时（速度影响出题频率）──
        tradeRefreshAccumulator += upgrades.speedMultiplier();
        int addedRefresh = (int) tradeRefreshAccumulator;
        tradeRefreshAccumulator -= addedRefresh;
        idleTicks += addedRefresh;
        // The counter is reset even if rollTrade leaves the trade unchanged, so an unsuccessful
        // roll still waits a full interval before trying again.
        if (idleTicks >= TRADE_INTERVAL) {
            rollTrade();
            idleTicks = 0;
        }

        if (tradeActive) {
            // ── 耗能（能效降低每 tick 耗能）──
            int energyPerTick = upgrades.scaleEnergy(ENERGY_PER_TICK);
            // ── 速度（速度升级加快加工进度）──
            if (inputsFilled() && energyStorage.hasEnergy(energyPerTick) && hasOutputSpace()) {
                energyStorage.consumeEnergy(energyPerTick);
                speedAccumulator += upgrades.speedMultiplier();
                // With a multiplier of 1.5, the accumulator goes 1.5, then 1.0, then 2.5, and so
                // on. Progress therefore gains 1, 1, 2, 1, 1, 2 over those ticks, averaging 1.5
                // per tick.
                progress += (int) speedAccumulator;
                speedAccumulator -= (int) speedAccumulator;
                setChanged();
                // With multiplier 1, completion comes on the 100th qualifying tick. Any overshoot
                // past PRODUCE_TICKS is discarded, not carried into a next trade.
                if (progress >= PRODUCE_TICKS) {
                    progress = 0;
                    speedAccumulator = 0;
                    completeTrade();
                }
            }
        } else {
            speedAccumulator = 0;
        }

        BlockState state = level.getBlockState(worldPosition);
        // The machine shows as lit only while a trade is in progress with all inputs present. The
        // block state is rewritten only when the value differs, avoiding a block update every
        // tick.
        boolean lit = tradeActive && inputsFilled() && progress > 0;
        if (state.getValue(VoidTradeMachineBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(VoidTradeMachineBlock.LIT, lit), 3);
        }
    }

    private boolean inputsFilled() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            String demanded = trade[i];
            // An empty id counts as no demand, which is what loadAdditional leaves when no trade
            // was saved.
            if (demanded == null || demanded.isEmpty()) return false;
            Item demand = resolveItem(demanded);
            if (demand == null) return false;
            ItemStack stack = inputHandler.getStackInSlot(i);
            if (stack.isEmpty() || !stack.is(demand)) return false;
        }
        return true;
    }

    private boolean hasOutputSpace() {
        ItemStack out = outputHandler.getStackInSlot(0);
        if (out.isEmpty()) return true;
        // A non-empty output slot only has room if it already holds the current reward and is
        // below its own max stack size.
        Item reward = resolveItem(trade[OUTPUT_SLOT]);
        if (reward == null) return false;
        if (!out.is(reward)) return false;
        return out.getCount() < out.getMaxStackSize();
    }

    private void rollTrade() {
        // Rolling while a trade is still active replaces it. The held inputs are dropped into the
        // world first so they are not left in slots that no longer match.
        if (tradeActive && level != null)
            for (int i = 0; i < INPUT_SLOTS; i++) {
                ItemStack stack = inputHandler.getStackInSlot(i);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack);
                    inputHandler.setStackInSlot(i, ItemStack.EMPTY);
                }
            }
        List<Item> all = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Air is skipped so it can never be demanded or rewarded. Every other registered item,
            // from any mod, is a candidate.
            if (item == Items.AIR) continue;
            all.add(item);
        }
        if (all.size() < TRADE_ITEMS) return;
        // 随机挑 5 个互不相同的物品，最多尝试 200 次
        List<Item> picked = new ArrayList<>();
        int attempts = 0;
        // Picks by uniform random index and retries duplicates. The 200-try cap only matters for a
        // very small registry; if five distinct items are not found, the previous trade and state
        // are kept.
        while (picked.size() < TRADE_ITEMS && attempts < 200) {
            Item candidate = all.get(level.random.nextInt(all.size()));
            if (!picked.contains(candidate)) picked.add(candidate);
            attempts++;
        }
        if (picked.size() < TRADE_ITEMS) return;
        for (int i = 0; i < INPUT_SLOTS; i++)
            trade[i] = BuiltInRegistries.ITEM.getKey(picked.get(i)).toString();
        trade[OUTPUT_SLOT] = BuiltInRegistries.ITEM.getKey(picked.get(OUTPUT_SLOT)).toString();
        tradeActive = true;
        progress = 0;
        setChanged();
        syncTradeToViewers();
    }

    private void completeTrade() {
        for (int i = 0; i < INPUT_SLOTS; i++) {
            ItemStack stack = inputHandler.getStackInSlot(i);
            // The empty check matters because completion runs only after inputsFilled passed
            // earlier in the same tick. Each slot loses exactly one item, so a stack of 10 allows
            // 10 separate trades over 10 rolls.
            if (!stack.isEmpty()) { stack.shrink(1); inputHandler.setStackInSlot(i, stack.isEmpty() ? ItemStack.EMPTY : stack); }
        }
        Item reward = resolveItem(trade[OUTPUT_SLOT]);
        if (reward != null) {
            ItemStack out = outputHandler.getStackInSlot(0);
            // If the slot holds a different item or is full, no reward is added, yet the inputs
            // above are already consumed. hasOutputSpace is checked on the same tick before
            // completion.
            if (out.isEmpty()) {
                outputHandler.setStackInSlot(0, new ItemStack(reward));
            } else if (out.is(reward) && out.getCount() < out.getMaxStackSize()) {
                out.grow(1);
                outputHandler.setStackInSlot(0, out);
            }
        }
        // One roll yields at most one exchange. idleTicks restarts at 0, so the next trade comes a
        // full interval after completion, not after the roll.
        tradeActive = false;
        progress = 0;
        idleTicks = 0;
        setChanged();
        syncTradeToViewers();
    }

    @Nullable
    private static Item resolveItem(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse returns null instead of throwing for malformed ids, for example ones read from
        // a hand-edited save.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) return null;
        return BuiltInRegistries.ITEM.get(loc);
    }

    /** 向当前以此机器打开的所有玩家发送 trade 数据。 */
    public void syncTradeToViewers() {
        if (level == null || level.isClientSide) return;
        net.minecraft.server.MinecraftServer server = level.getServer();
        if (server == null) return;
        ClientboundVoidTradeItemsPayload payload = buildTradeSnapshot();
        // Scans every online player and sends only to those whose open VoidTradeMachineMenu
        // reports this machine's position, so viewers of other machines get nothing.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof VoidTradeMachineMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /** 向指定玩家发送快照（GUI 打开时调用）。 */
    private void syncTradeToPlayer(ServerPlayer player) {
        if (player == null) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player, buildTradeSnapshot());
    }

    public ClientboundVoidTradeItemsPayload buildTradeSnapshot() {
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < INPUT_SLOTS; i++)
            inputs.add(tradeActive ? trade[i] : "");
        return new ClientboundVoidTradeItemsPayload(
                inputs,
                tradeActive ? trade[OUTPUT_SLOT] : ""
        );
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    public ItemStackHandler getInputHandler() { return inputHandler; }
    public ItemStackHandler getOutputHandler() { return outputHandler; }
    public boolean isTradeActive() { return tradeActive; }
    public ContainerData getContainerData() { return data; }
    @Override public Component getDisplayName() { return Component.translatable("container.analysis_calibration_mod_1785553869.void_trade_machine"); }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        VoidTradeMachineMenu menu = new VoidTradeMachineMenu(
                containerId, playerInventory, inputHandler, outputHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
        // 打开 GUI 时把当前题目推给玩家
        if (level != null && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            net.minecraft.server.MinecraftServer server = level.getServer();
            // The send is queued on the server thread instead of being done inline, so the payload
            // goes out after this method returns and the menu has been opened.
            if (server != null) server.execute(() -> syncTradeToPlayer(serverPlayer));
        }
        return menu;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("inputs", inputHandler.serializeNBT(registries));
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putBoolean("trade_active", tradeActive);
        tag.putInt("idle_ticks", idleTicks);
        tag.putInt("progress", progress);
        tag.put("upgrades", upgrades.serializeNBT(registries));
        for (int i = 0; i < TRADE_ITEMS; i++)
            tag.putString("trade_" + i, trade[i] == null ? "" : trade[i]);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("inputs")) inputHandler.deserializeNBT(registries, tag.getCompound("inputs"));
        if (tag.contains("output")) outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        tradeActive = tag.getBoolean("trade_active");
        // Negative stored values are raised to 0, and progress is held within 0..PRODUCE_TICKS, so
        // a damaged tag cannot start an instant or stalled cycle.
        idleTicks = Math.max(0, tag.getInt("idle_ticks"));
        progress = Math.max(0, Math.min(PRODUCE_TICKS, tag.getInt("progress")));
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        for (int i = 0; i < TRADE_ITEMS; i++) trade[i] = tag.getString("trade_" + i);
    }

    /**
     * The tag is empty, so the block-entity data packet built below carries no machine state.
     * Clients get the trade only through the payload and the menu data slots.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    /**
     * Drops inputs, output and upgrade modules at the block position, including empty stacks. The
     * handlers themselves are not cleared here.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < inputHandler.getSlots(); i++)
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), inputHandler.getStackInSlot(i));
        for (int i = 0; i < outputHandler.getSlots(); i++)
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), outputHandler.getStackInSlot(i));
        for (int i = 0; i < upgrades.getHandler().getSlots(); i++)
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
    }
}
