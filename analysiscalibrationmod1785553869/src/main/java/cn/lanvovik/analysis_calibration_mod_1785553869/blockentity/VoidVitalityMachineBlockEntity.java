/*
 * Runs a 16-slot machine whose slots hold up to Integer.MAX_VALUE items and grow while powered.
 * Each server tick, serverTick spends energy while any slot is active and calls autoGrow after
 * every AUTO_INTERVAL powered ticks. detectAnomaly then compares each active slot's count with a
 * stored reference and may call autoDestroy, and the tick ends by syncing the LIT block state. The
 * slot handler's onContentsChanged feeds updateActiveState, which sets the active, detected and
 * refCount arrays that detectAnomaly reads, and notePlayerPut opens a short window in which
 * increases are accepted. Save and load keep counts above the codec's limit through a separate int
 * array.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.VoidVitalityMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.VoidVitalityMachineMenu;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 虚空生机设备方块实体。
 * <p>
 * 16 个无堆叠上限的物品槽。槽位物品达到 {@value #MIN_ACTIVE} 个时激活；有激活槽位且电量足够时，
 * 每 tick 消耗 {@value #ENERGY_PER_TICK} 能量，累计运行 {@value #AUTO_INTERVAL} tick 后，
 * 各激活槽位按当前数量的 1/20（不足 1 时为 1）自动增长，上限 {@value #SLOT_LIMIT}。
 * 每 tick 监测激活槽位的物品数量：既非机器增长、也非玩家放入的数量增加，若距上次记录不足
 * {@value #AUTO_INTERVAL} tick，则机器自毁，掉落物品与机器本身并广播消息。不产生爆炸。
 */
public class VoidVitalityMachineBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    /**
     * At 1,000 per powered tick, one growth cycle of AUTO_INTERVAL ticks costs 1,000,000 energy,
     * so a full ENERGY_CAPACITY buffer covers ten cycles.
     */
    public static final int ENERGY_PER_TICK = 1_000;
    public static final int SLOT_COUNT = 16;
    /**
     * A slot turns active once it holds at least this many items; the same number is the divisor
     * in growthOf, so a slot of exactly 20 grows by 1.
     */
    public static final int MIN_ACTIVE = 20;
    /** 自动增长的运行 tick 间隔。 */
    public static final int AUTO_INTERVAL = 1000;
    /** 物品槽的堆叠上限。 */
    public static final int SLOT_LIMIT = 0x7FFFFFFF;
    /** 玩家放入后视为合法变化的 tick 窗口。 */
    private static final int PLAYER_PUT_WINDOW = 3;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /** 物品槽：无堆叠上限，返回 {@link #SLOT_LIMIT} 使自动化/玩家总能放入更多。 */
    private final ItemStackHandler slots = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            return SLOT_LIMIT;
        }

        @Override
        public int getSlotLimit(int slot) {
            return SLOT_LIMIT;
        }

        // Extraction is bounded only by the requested amount and the stack's count, not by the
        // item's usual maximum stack size, so asking for 5,000 from a slot of 8,000 returns one
        // stack of 5,000.
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack existing = getStackInSlot(slot);
            if (existing.isEmpty()) return ItemStack.EMPTY;
            int toExtract = Math.min(amount, existing.getCount());
            if (toExtract <= 0) return ItemStack.EMPTY;
            if (simulate) {
                return existing.copyWithCount(toExtract);
            }

            ItemStack result;
            // Taking the whole stack empties the slot; otherwise the copy carries the taken count
            // and the remaining stack, shrunk in place, is written back, e.g. 8,000 minus 5,000
            // leaves 3,000.
            if (existing.getCount() <= toExtract) {
                result = existing.copy();
                setStackInSlot(slot, ItemStack.EMPTY);
            } else {
                result = existing.copyWithCount(toExtract);
                existing.shrink(toExtract);
                setStackInSlot(slot, existing);
            }
            // Notifies after the slot is updated, so updateActiveState sees the new count and a
            // slot emptied here loses its active flag.
            onContentsChanged(slot);
            return result;
        }

        // Every slot change marks the entity dirty, re-evaluates activation for that slot through
        // updateActiveState and, on the server only, sends a block update with flag 3.
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            updateActiveState(slot);
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    /**
     * Per-slot activation flags; serverTick treats the machine as running when any is true, and
     * autoGrow and detectAnomaly only look at active slots.
     */
    private final boolean[] active = new boolean[SLOT_COUNT];
    /**
     * Counts powered ticks toward the next growth; it returns to 0 on reaching AUTO_INTERVAL and
     * is saved with the entity.
     */
    private int runTicks = 0;
    /**
     * Set by autoDestroy; from then on serverTick, detectAnomaly, autoDestroy and dropContents
     * return immediately.
     */
    private boolean destroyed = false;

    /** 各槽位最近一次玩家放入的 tick（用于判定合法物品变化）。 */
    private final long[] playerPutTick = new long[SLOT_COUNT];

    /** 参考物品数量 R，供数量变化监测。 */
    private final int[] refCount = new int[SLOT_COUNT];
    /** 最近一次记录参考数量的 tick N。 */
    private final long[] growTick = new long[SLOT_COUNT];
    /** 槽位是否已记录首次参考数量。 */
    private final boolean[] detected = new boolean[SLOT_COUNT];
    /** 正在由机器自动增长：用于区分"机器变化"（合法）和"相关线程/自动化变化"（恶意）。 */
    private boolean isAutoGrowing = false;

    /** 仅向客户端同步能量，不序列化 16 个物品堆叠。 */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // The int energy value is split into two 16-bit halves; for 10,000,000 the low
                // part is 38,528 and the high part is 152, and 152 * 65,536 + 38,528 gives the
                // value back.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        // Writes into this view have no effect on the stored energy.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    public VoidVitalityMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_VITALITY_MACHINE.get(), pos, state);
        ModGameEvents.blacklistItemHandler(slots);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, VoidVitalityMachineBlockEntity be) {
        // 全部逻辑仅服务端执行，客户端不 tick。
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (this.level == null || this.level.isClientSide || destroyed) return;

        // The machine counts as running when at least one slot is active, whether or not there is
        // energy to pay for this tick.
        boolean running = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (active[i]) {
                running = true;
                break;
            }
        }

        // Without enough energy nothing is spent and runTicks does not advance, so growth is
        // postponed rather than lost.
        if (running && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            // 机器运行中每 1000 tick 自动增长激活槽位的物品。
            runTicks++;
            if (runTicks >= AUTO_INTERVAL) {
                runTicks = 0;
                // isAutoGrowing is true only while autoGrow runs and the finally block resets it
                // even if growth throws; autoGrow records its new counts as references itself, so
                // detectAnomaly does not see them as unexplained increases.
                isAutoGrowing = true;
                try {
                    autoGrow();
                } finally {
                    isAutoGrowing = false;
                }
            }
            setChanged();
        }

        // 每 tick 检测异常物品数量变化。
        detectAnomaly();
        // autoDestroy has already replaced the block with air, so the LIT update below must not
        // run.
        if (destroyed) return;

        BlockState state = this.level.getBlockState(this.worldPosition);
        // LIT follows whether any slot is active, not whether energy was spent this tick.
        boolean lit = running;
        if (state.getValue(VoidVitalityMachineBlock.LIT) != lit) {
            this.level.setBlock(this.worldPosition, state.setValue(VoidVitalityMachineBlock.LIT, lit), 3);
        }
    }

    /**
     * 每 tick 检测激活槽位的物品数量变化：
     * <ul>
     *   <li>数量减少，或机器自动增长、近期玩家放入引起的增加：合法，更新参考数量 R 与 tick N。</li>
     *   <li>其他数量增加：距 N 不足 {@value #AUTO_INTERVAL} tick 时自毁，否则更新 R 与 N。</li>
     * </ul>
     */
    private void detectAnomaly() {
        if (this.level == null || this.level.isClientSide || destroyed) return;
        long now = this.level.getGameTime();

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Inactive slots lose their baseline, so a later activation records a fresh reference
            // on its first checked tick.
            if (!active[i]) {
                detected[i] = false;
                continue;
            }
            ItemStack stack = slots.getStackInSlot(i);
            int count = stack.isEmpty() ? 0 : stack.getCount();
            if (!detected[i]) {
                // 激活后第一次 tick：记录参考数量 R 和 tick N。
                refCount[i] = count;
                growTick[i] = now;
                detected[i] = true;
                continue;
            }
            // An unchanged count keeps the old reference tick, so the 1000-tick window is measured
            // from the last recorded change.
            if (count == refCount[i]) continue;

            if (count > refCount[i]) {
                boolean machineGrew = isAutoGrowing;
                // A put recorded up to 3 ticks ago still counts; a put at tick 500 covers
                // increases seen at ticks 500 through 503.
                boolean playerPut = (now - playerPutTick[i]) <= PLAYER_PUT_WINDOW;
                if (machineGrew || playerPut) {
                    // 合法变化：更新参考数量 R 与 tick N。
                    refCount[i] = count;
                    growTick[i] = now;
                    continue;
                }
                // 既不属于机器增长也不属于玩家放入：在 1000 tick 内为异常，直接自毁。
                if ((now - growTick[i]) < AUTO_INTERVAL) {
                    autoDestroy();
                    return;
                }
                refCount[i] = count;
                growTick[i] = now;
                continue;
            }

            // 数量减少：只更新参考值。
            refCount[i] = count;
            growTick[i] = now;
        }
    }

    private void autoDestroy() {
        if (destroyed || this.level == null || this.level.isClientSide) return;
        // destroyed is set before anything else, so repeated calls and dropContents return early
        // and the slot contents are popped only once here.
        destroyed = true;

        BlockState state = this.level.getBlockState(this.worldPosition);
        // LIT is only written while the block is still this machine, since setValue needs a state
        // that has the property.
        if (state.getBlock() == ModBlocks.VOID_VITALITY_MACHINE.get()) {
            this.level.setBlock(this.worldPosition, state.setValue(VoidVitalityMachineBlock.LIT, false), 3);
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.getStackInSlot(i);
            if (!s.isEmpty()) {
                Block.popResource(this.level, this.worldPosition, s);
            }
        }
        // The machine itself drops as a new item; replacing the block with air is the last step,
        // after the drops and the message.
        Block.popResource(this.level, this.worldPosition, new ItemStack(ModBlocks.VOID_VITALITY_MACHINE.get()));

        Component msg = Component.translatable("message.analysis_calibration_mod_1785553869.void_vitality_anomaly");
        // With no server the message is skipped but the destruction still completes.
        if (this.level.getServer() != null) {
            this.level.getServer().getPlayerList().broadcastSystemMessage(msg, false);
        }
        this.level.setBlock(this.worldPosition, Blocks.AIR.defaultBlockState(), 3);
    }

    /** 玩家 GUI 放入物品时由菜单调用，标记合法窗口。 */
    public void notePlayerPut(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        // Out-of-range slot indexes and a missing level leave the window unchanged.
        if (level != null) playerPutTick[slot] = level.getGameTime();
    }

    /**
     * 自动增长：仅对已激活槽位生效。每次调用按"物品当前数量的 1/{@value #MIN_ACTIVE}"
     * 增长（不足 1 时按 1 计算），上限 {@code 0x7FFFFFFF}。
     * 若数量已达上限则不变；空槽位取消激活。
     */
    private void autoGrow() {
        boolean changed = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!active[i]) continue;
            ItemStack stack = slots.getStackInSlot(i);
            if (stack.isEmpty()) {
                active[i] = false;
                changed = true;
                continue;
            }
            // Counts are widened to long so count + growth cannot overflow int before clamping; a
            // slot of 2,147,483,000 grows by 107,374,150 and is capped at 2,147,483,647.
            long count = stack.getCount();
            long growth = growthOf(count);
            long newCount = Math.min(SLOT_LIMIT, count + growth);
            // A slot already at SLOT_LIMIT keeps both its count and its reference.
            if (newCount != count) {
                stack.setCount((int) newCount);
                // setStackInSlot runs onContentsChanged, so the block update follows each growth.
                slots.setStackInSlot(i, stack);
                // 机器自身的增长记为合法变化，避免被异常检测误判。
                refCount[i] = (int) newCount;
                // Updating refCount and growTick here means the next detectAnomaly pass sees an
                // unchanged count and the 1000-tick window restarts from this growth.
                growTick[i] = level.getGameTime();
                changed = true;
            }
        }
        if (changed) setChanged();
    }

    /** 增长量：当前数量的 1/{@value #MIN_ACTIVE}，不足 1 时为 1。 */
    public static long growthOf(long count) {
        // Non-positive counts give 0; otherwise integer division, e.g. 45 gives 2, 20 gives 1, and
        // 19 would give 0 and is raised to 1.
        if (count <= 0) return 0;
        return Math.max(1L, count / MIN_ACTIVE);
    }

    private void updateActiveState(int slot) {
        ItemStack stack = slots.getStackInSlot(slot);
        // An empty slot deactivates, but a slot that drops below MIN_ACTIVE without emptying stays
        // active.
        if (stack.isEmpty()) {
            active[slot] = false;
            detected[slot] = false;
        } else if (!active[slot] && stack.getCount() >= MIN_ACTIVE) {
            active[slot] = true;
            // detected is cleared so detectAnomaly records its own baseline on its next pass,
            // replacing the refCount set here.
            detected[slot] = false;
            // 激活时设置参考数量 R 与 tick N。
            refCount[slot] = stack.getCount();
            if (level != null) growTick[slot] = level.getGameTime();
        }
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getSlots() {
        return slots;
    }

    public boolean isSlotActive(int slot) {
        // Out-of-range indexes report false instead of throwing.
        return slot >= 0 && slot < SLOT_COUNT && active[slot];
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.void_vitality_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new VoidVitalityMachineMenu(
                containerId,
                playerInventory,
                slots,
                data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable(),
                this
        );
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        // Stacks are written with counts clamped to the codec's 99; the real counts go to "slot_counts".
        ItemStackHandler saved = new ItemStackHandler(SLOT_COUNT);
        int[] counts = new int[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            counts[i] = slots.getStackInSlot(i).getCount();
            saved.setStackInSlot(i, slots.getStackInSlot(i).copyWithCount(Math.min(counts[i], 99)));
        }
        tag.put("slots", saved.serializeNBT(registries));
        tag.putIntArray("slot_counts", counts);
        tag.putInt("run_ticks", runTicks);
        // Active slots are saved as a list of indexes rather than recomputed on load, because
        // activation stays latched and need not match the current counts.
        ListTag activeList = new ListTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (active[i]) {
                activeList.add(IntTag.valueOf(i));
            }
        }
        tag.put("active_slots", activeList);
        // detected / refCount / growTick / playerPutTick 等运行时判定窗口不持久化。
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("slots")) {
            slots.deserializeNBT(registries, tag.getCompound("slots"));
            // A missing slot_counts array reads as empty, leaving the 99-capped counts; a slot of
            // 5,000 is saved as 99 plus 5,000 in the array and restored to 5,000.
            int[] counts = tag.getIntArray("slot_counts");
            for (int i = 0; i < Math.min(counts.length, SLOT_COUNT); i++) {
                // Counts are set on the stored stack directly, which skips onContentsChanged, so
                // activation comes only from the active_slots list read below.
                if (counts[i] > 0 && !slots.getStackInSlot(i).isEmpty()) slots.getStackInSlot(i).setCount(counts[i]);
            }
        }
        // Negative stored values are raised to 0.
        runTicks = Math.max(0, tag.getInt("run_ticks"));
        // Flags are cleared first so slots missing from the list end up inactive, and indexes
        // outside 0 to 15 are ignored.
        Arrays.fill(active, false);
        for (Tag entry : tag.getList("active_slots", Tag.TAG_INT)) {
            int idx = ((IntTag) entry).getAsInt();
            if (idx >= 0 && idx < SLOT_COUNT) active[idx] = true;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is empty and the data packet below is built from it, so block updates
        // carry neither slot contents nor energy.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void dropContents() {
        // Skipped after autoDestroy, which has already popped the slot contents.
        if (destroyed) return;
        if (level == null) return;
        for (int i = 0; i < slots.getSlots(); i++) {
            Block.popResource(level, worldPosition, slots.getStackInSlot(i));
        }
    }
}
