/*
 * Runs a sixteen-slot machine that, while powered, periodically enlarges the stacks in its active
 * slots. A slot turns active once it holds at least MIN_ACTIVE items and stays active until it is
 * emptied; the slot handler's change hook keeps these flags current. Each server tick with any
 * active slot draws ENERGY_PER_TICK, and every AUTO_INTERVAL paid ticks autoGrow adds about five
 * percent to each active stack. Slot counts may go past an item's normal stack size, so saving
 * writes clamped stacks plus a separate array of true counts, and the energy figure reaches the
 * menu split into 16-bit halves.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class VoidVitalityMachineBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 1_000;
    public static final int SLOT_COUNT = 16;
    public static final int MIN_ACTIVE = 20;
    public static final int AUTO_INTERVAL = 1_000;
    public static final int SLOT_LIMIT = Integer.MAX_VALUE;

    /**
     * Energy is drawn only inside serverTick, 1,000 per paid tick, so a full buffer pays for
     * 10,000 ticks, which is ten growth passes.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * Both limit overrides let any slot hold up to Integer.MAX_VALUE items, whatever the item's
     * own max stack size.
     */
    private final ItemStackHandler slots = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            return SLOT_LIMIT;
        }

        @Override
        public int getSlotLimit(int slot) {
            return SLOT_LIMIT;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack current = getStackInSlot(slot);
            if (current.isEmpty()) return ItemStack.EMPTY;
            int toExtract = Math.min(amount, current.getCount());
            if (toExtract <= 0) return ItemStack.EMPTY;
            if (simulate) return current.copyWithCount(toExtract);
            ItemStack result;
            if (current.getCount() <= toExtract) {
                result = current.copy();
                setStackInSlot(slot, ItemStack.EMPTY);
            } else {
                result = current.copyWithCount(toExtract);
                current.shrink(toExtract);
                setStackInSlot(slot, current);
            }
            onContentsChanged(slot);
            return result;
        }

        @Override
        protected void onContentsChanged(int slot) {
            VoidVitalityMachineBlockEntity.this.setChanged();
            updateActiveState(slot);
            if (VoidVitalityMachineBlockEntity.this.level != null && !VoidVitalityMachineBlockEntity.this.level.isClientSide) {
                VoidVitalityMachineBlockEntity.this.level.sendBlockUpdated(
                    VoidVitalityMachineBlockEntity.this.worldPosition, VoidVitalityMachineBlockEntity.this.getBlockState(),
                    VoidVitalityMachineBlockEntity.this.getBlockState(), 3);
            }
        }
    };
    /** Entry i indicates slot i is active. */
    private final boolean[] active = new boolean[SLOT_COUNT];
    /** Ticks since the previous auto-grow pass. */
    private int runTicks = 0;

    /**
     * Energy and capacity go out as low and high 16-bit halves because each menu data slot carries
     * only 16 bits. For example, 10,000,000 becomes 38528 at index 0 and 152 at index 1, and it is
     * recovered as 152 * 65536 + 38528. set does nothing, so these values cannot be written from
     * the menu side.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return 4; }
    };

    public VoidVitalityMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.VOID_VITALITY_MACHINE.get(), pos, state);
        ModGameEvents.blacklistItemHandler(slots);
    }

    /**
     * Static ticker entry; all work happens on the server only.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, VoidVitalityMachineBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide) return;
        boolean anyActive = false;
        // Power is drawn only while at least one slot is active; otherwise stored energy just
        // sits.
        for (int i = 0; i < SLOT_COUNT; i++) if (active[i]) { anyActive = true; break; }

        if (anyActive && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            runTicks++;
            if (runTicks >= AUTO_INTERVAL) {
                runTicks = 0;
                autoGrow();
            }
            setChanged();
        }

        BlockState current = level.getBlockState(worldPosition);
        // LIT follows whether any slot is active, whether or not this tick could be paid for. The
        // block state is rewritten only when the value differs, so there is no block update every
        // tick.
        boolean lit = anyActive;
        if (current.getValue(VoidVitalityMachineBlock.LIT) != lit) {
            level.setBlock(worldPosition, current.setValue(VoidVitalityMachineBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * Active slots found empty are cleared here. Non-empty ones gain growthOf(count), summed in
     * long and capped at Integer.MAX_VALUE so the count cannot overflow. For example, 20 items
     * become 21 and 400 become 420, while a stack near the cap stops at it.
     */
    private void autoGrow() {
        boolean dirty = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!active[i]) continue;
            ItemStack stack = slots.getStackInSlot(i);
            if (stack.isEmpty()) {
                active[i] = false;
                dirty = true;
                continue;
            }
            long current = stack.getCount();
            long growth = growthOf(current);
            long target = Math.min(SLOT_LIMIT, current + growth);
            if (target != current) {
                // The stack is changed in place and then written back through setStackInSlot, so
                // the handler's change hook runs and a block update is sent.
                stack.setCount((int) target);
                slots.setStackInSlot(i, stack);
                dirty = true;
            }
        }
        if (dirty) {
            setChanged();
        }
    }

    /** Integer floor of 5% of current count, minimum 1 once slot has contents. */
    public static long growthOf(long current) {
        // Divides by MIN_ACTIVE, which is 20, hence the 5%. A count of 19 gives 1 through the
        // minimum, 100 gives 5 and 1,000 gives 50; zero or negative counts give nothing.
        if (current <= 0) return 0;
        return Math.max(1L, current / MIN_ACTIVE);
    }

    /**
     * Activation is one-way until the slot empties. Reaching 20 items turns the flag on, dropping
     * back below 20 leaves it on, and only an empty slot clears it, so a partly extracted slot
     * keeps growing.
     */
    private void updateActiveState(int slot) {
        ItemStack current = slots.getStackInSlot(slot);
        if (current.isEmpty()) {
            active[slot] = false;
            return;
        }
        if (!active[slot] && current.getCount() >= MIN_ACTIVE) {
            active[slot] = true;
        }
    }

    public ModEnergyStorage getEnergyStorage()   { return energyStorage; }
    public ItemStackHandler getSlots()           { return slots; }
    /**
     * Out-of-range indexes report inactive instead of throwing.
     */
    public boolean isSlotActive(int slot)        { return slot >= 0 && slot < SLOT_COUNT && active[slot]; }
    public ContainerData getContainerData()      { return data; }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.void_vitality_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new VoidVitalityMachineMenu(containerId, playerInventory, slots, data,
            ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        // Stacks are written with counts clamped to the item's max stack size; the real counts are
        // kept in a separate int array.
        ItemStackHandler saved = new ItemStackHandler(SLOT_COUNT);
        int[] counts = new int[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = slots.getStackInSlot(i);
            // A slot of 500 items whose max stack size is 64 is written as a 64-count stack, with
            // 500 kept in counts.
            counts[i] = s.getCount();
            saved.setStackInSlot(i, s.copyWithCount(Math.min(s.getCount(), s.getMaxStackSize())));
        }
        tag.put("slots", saved.serializeNBT(registries));
        tag.putIntArray("slot_counts", counts);
        tag.putInt("run_ticks", runTicks);
        // Only the indexes of active slots are stored, as a list of ints.
        ListTag activeList = new ListTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (active[i]) activeList.add(IntTag.valueOf(i));
        }
        tag.put("active_slots", activeList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        // Saved counts replace the clamped ones only for non-empty slots with a positive entry. A
        // missing array reads as empty and leaves the clamped counts in place.
        if (tag.contains("slots")) {
            slots.deserializeNBT(registries, tag.getCompound("slots"));
            int[] counts = tag.getIntArray("slot_counts");
            for (int i = 0; i < Math.min(counts.length, SLOT_COUNT); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (!s.isEmpty() && counts[i] > 0) s.setCount(counts[i]);
            }
        }
        // Negative saved values are raised to zero.
        runTicks = Math.max(0, tag.getInt("run_ticks"));
        // Flags are reset and then taken from the saved list instead of being recomputed from
        // counts, so a slot that was active below 20 items stays active after a reload. Indexes
        // outside 0..15 are ignored.
        Arrays.fill(active, false);
        ListTag activeList = tag.getList("active_slots", Tag.TAG_INT);
        for (Tag entry : activeList) {
            int idx = ((IntTag) entry).getAsInt();
            if (idx >= 0 && idx < SLOT_COUNT) active[idx] = true;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // No slot, energy or flag data reaches the client through chunk or block-update sync,
        // because getUpdatePacket builds its packet from this empty tag.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void dropContents() {
        if (level == null) return;
        // Drops each slot's stack whole, as one item entity, at the block's position. The slots are
        // not cleared here.
        for (int i = 0; i < slots.getSlots(); i++) {
            Block.popResource(level, worldPosition, slots.getStackInSlot(i));
        }
    }
}
