/*
 * Runs a powered one-slot machine that rewrites item stacks on the server, and a second path that
 * changes an item's stack limit for a player. Each server tick, serverTick first pays out queued
 * refunds. Then, in the three transform modes, it computes a result from the input without
 * touching inventories, charges energy, and after PROCESS_TICKS calls performTransform to move the
 * result into the output and consume the input. Each transform adds or removes marker components,
 * so running a result through again in the same mode restores it. TWIST_MATH does no ticking work;
 * applyTwist and resetTwist write or remove a per-item stack-size override through
 * UsurperStackSizeManager and rebalance the input slot and the player's inventory. Energy, mode
 * and progress reach the menu through the seven-entry ContainerData, while block updates carry
 * only the mode.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.PropertyUsurperBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.PropertyUsurperMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.UsurperStackSizeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 属性簒位方块实体。
 * 转化模式通过数据槽同步给客户端。
 */
public class PropertyUsurperBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Holds one full transformation: 100,000 per tick over 80 ticks is 8,000,000, leaving
     * 2,000,000 spare in a full buffer.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 100_000;
    public static final int PROCESS_TICKS = 80;
    /**
     * Bound for stack-size overrides; applyTwist clamps both the requested number and the item's
     * default limit into 1..512.
     */
    public static final int TWIST_MAX = 512;

    /**
     * Each constant's ordinal is what container data slot 4 syncs and what is saved under "mode",
     * so reordering constants changes how stored and synced values are read.
     */
    public enum Mode {
        DEPRIVE_BESTOW,
        GOURMAND_FAMINE,
        REARM_UNDRESS,
        TWIST_MATH
    }

    /**
     * Shared by every instance; the only use shown is picking a random armour slot in
     * REARM_UNDRESS.
     */
    private static final Random RANDOM = new Random();

    /** 延迟退回给玩家的物品堆。 */
    private static final class PendingRefund {
        /**
         * Refunds are keyed by UUID, not by player object, so an entry can wait while the player
         * is offline and be paid once the player list finds that UUID again.
         */
        final UUID playerId;
        final ItemStack template;
        final int count;
        /**
         * Size of each dropped chunk when the refund is paid.
         */
        final int originalMax;
        /**
         * Counts down once per server tick; at zero or below the refund waits only for its player
         * to be online.
         */
        int delay;

        PendingRefund(UUID playerId, ItemStack template, int count, int originalMax, int delay) {
            this.playerId = playerId;
            this.template = template;
            this.count = count;
            this.originalMax = originalMax;
            this.delay = delay;
        }
    }

    /**
     * Drained only in serverTick, at ENERGY_PER_TICK per working tick.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    private final ItemStackHandler inputHandler = new InputHandler();
    /**
     * Each change is saved and pushed to clients with a block update; flag 3 both notifies
     * neighbours and sends to clients.
     */
    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    private Mode mode = Mode.DEPRIVE_BESTOW;
    /**
     * Ticks of work on the current input, 0..PROCESS_TICKS; any tick that cannot work resets it,
     * so a stalled run is never resumed part-way.
     */
    private int progress = 0;
    /**
     * Filled by cleanupOverLimitStacks and drained in serverTick.
     */
    private final List<PendingRefund> pendingRefunds = new ArrayList<>();

    /**
     * Container data is synced in 16-bit pieces, so each 32-bit energy value is split into a low
     * and a high half. Example: 10,000,000 is 0x00989680, sent as 0x9680 (38,528) and 0x0098
     * (152); recombining gives 152 × 65,536 + 38,528.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> mode.ordinal();
                case 5 -> progress;
                case 6 -> PROCESS_TICKS;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only the mode entry is writable; an out-of-range value is clamped to the first or
            // last mode instead of throwing, and setMode then resets progress.
            if (index == 4) {
                setMode(Mode.values()[Math.max(0, Math.min(Mode.values().length - 1, value))]);
            }
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    /**
     * Ticks before stacks taken by cleanupOverLimitStacks are dropped back at the player.
     */
    private static final int RESET_REFUND_DELAY = 20;

    public PropertyUsurperBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROPERTY_USURPER.get(), pos, state);
        ModGameEvents.blacklistItemHandler(inputHandler);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    /**
     * Ticker entry point; all work is server-side, and the client returns at once.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, PropertyUsurperBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Every pending entry loses one tick; an expired entry is paid only while its player is
        // online, otherwise it stays queued and keeps counting below zero.
        if (!pendingRefunds.isEmpty()) {
            var it = pendingRefunds.iterator();
            while (it.hasNext()) {
                PendingRefund refund = it.next();
                refund.delay--;
                if (refund.delay <= 0 && serverLevel.getServer().getPlayerList().getPlayer(refund.playerId) != null) {
                    // Removed through the iterator before dropping, so the list is never changed
                    // outside the iteration.
                    it.remove();
                    spawnRefundDrops(refund);
                }
            }
        }

        boolean working = false;
        // TWIST_MATH never processes here; its effects come only from applyTwist and resetTwist.
        if (mode != Mode.TWIST_MATH) {
            ItemStack in = inputHandler.getStackInSlot(0);
            if (!in.isEmpty()) {
                // The result is recomputed from the live input every tick, so progress carries
                // over if the input is swapped for another item that still yields a fitting
                // result.
                ItemStack result = computeResult(in);
                // All three conditions must hold on the same tick; once stored energy no longer
                // covers ENERGY_PER_TICK, or the output is blocked, progress drops back to 0.
                if (!result.isEmpty() && canFitOutput(result) && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
                    energyStorage.consumeEnergy(ENERGY_PER_TICK);
                    progress++;
                    // On the 80th paid tick progress wraps to 0 and the transform runs with this
                    // tick's result; in REARM_UNDRESS that means the armour slot rolled on the
                    // last tick.
                    if (progress >= PROCESS_TICKS) {
                        progress = 0;
                        performTransform(result);
                    }
                    // On the completing tick progress is already 0, so working is false there.
                    working = progress > 0;
                    setChanged();
                } else {
                    progress = 0;
                }
            } else {
                progress = 0;
            }
        } else {
            progress = 0;
        }

        // LIT follows working and is written only when it differs, avoiding a block update every
        // tick.
        BlockState state = level.getBlockState(worldPosition);
        boolean lit = working;
        if (state.getValue(PropertyUsurperBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(PropertyUsurperBlock.LIT, lit), 3);
        }
    }

    /**
     * Ignores null and unchanged modes. A switch discards progress, so a run never finishes under
     * a different mode than it started in, and pushes a block update so clients get the new mode
     * via getUpdateTag.
     */
    public void setMode(Mode mode) {
        if (mode == null || this.mode == mode) return;
        this.mode = mode;
        this.progress = 0;
        setChanged();
        syncToClient();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * The slot limit is read on each insert: 1 in REARM_UNDRESS, 64 otherwise. The shown code does
     * not trim a stack already in the slot when the mode changes.
     */
    private class InputHandler extends ItemStackHandler {
        InputHandler() {
            super(1);
        }

        @Override
        public int getSlotLimit(int slot) {
            return mode == Mode.REARM_UNDRESS ? 1 : 64;
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    }

    /**
     * Same rule as the merge in performTransform. Example: output 60, result 8, max stack size 64
     * gives 68, which does not fit, so serverTick resets progress.
     */
    private boolean canFitOutput(ItemStack result) {
        ItemStack out = outputHandler.getStackInSlot(0);
        if (out.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(out, result)) return false;
        return out.getCount() + result.getCount() <= out.getMaxStackSize();
    }

    /**
     * 根据当前模式计算输出物品，不修改任何库存。
     * 使用独立屏障组件进行可逆转换：
     * - USURPED_UNPLACEABLE / USURPED_PLACEABLE：可摆放性屏障
     * - USURPED_SOURCE：保存被移除的原始 FOOD 组件
     * - USURPED_UNWEARABLE / USURPED_EQUIP_SLOT：可穿戴性屏障
     * 规则为最小化侵入：copy 源，只增减少量屏障组件，其余原样保留。
     */
    private ItemStack computeResult(ItemStack in) {
        return switch (mode) {
            case DEPRIVE_BESTOW -> computePlaceabilityResult(in);
            case GOURMAND_FAMINE -> computeFoodResult(in);
            case REARM_UNDRESS -> computeWearabilityResult(in);
            case TWIST_MATH -> ItemStack.EMPTY;
        };
    }

    /** 将结果合并到输出槽，并消耗输入。 */
    private void performTransform(ItemStack result) {
        // Each result is a copy of the whole input, so the whole input stack is used up; in
        // REARM_UNDRESS the slot limit of 1 keeps that count at 1.
        int consumed = (mode == Mode.REARM_UNDRESS) ? result.getCount() : inputHandler.getStackInSlot(0).getCount();
        ItemStack out = outputHandler.getStackInSlot(0);
        // If neither branch fits, return before touching the input, so nothing is consumed without
        // output.
        if (out.isEmpty()) {
            outputHandler.setStackInSlot(0, result);
        } else if (ItemStack.isSameItemSameComponents(out, result) && out.getCount() + result.getCount() <= out.getMaxStackSize()) {
            out.grow(result.getCount());
            // setStackInSlot after grow fires onContentsChanged, so the merged stack is saved and
            // synced.
            outputHandler.setStackInSlot(0, out);
        } else {
            return;
        }
        ItemStack in = inputHandler.getStackInSlot(0);
        in.shrink(consumed);
        inputHandler.setStackInSlot(0, in.isEmpty() ? ItemStack.EMPTY : in);
    }

    /**
     * Markers are checked before isPlaceable so a marked stack only loses its marker and is never
     * marked twice. Unmarked block items gain USURPED_UNPLACEABLE, and every other item gains
     * USURPED_PLACEABLE.
     */
    private ItemStack computePlaceabilityResult(ItemStack in) {
        if (in.has(ModDataComponents.USURPED_UNPLACEABLE.get())) {
            ItemStack restored = in.copy();
            restored.remove(ModDataComponents.USURPED_UNPLACEABLE.get());
            return restored;
        }
        if (in.has(ModDataComponents.USURPED_PLACEABLE.get())) {
            ItemStack restored = in.copy();
            restored.remove(ModDataComponents.USURPED_PLACEABLE.get());
            return restored;
        }
        if (isPlaceable(in)) {
            ItemStack out = in.copy();
            out.set(ModDataComponents.USURPED_UNPLACEABLE.get(), true);
            return out;
        }
        // Non-block items keep their full count.
        return makePlaceableStack(in, in.getCount());
    }

    private static boolean isPlaceable(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem;
    }

    private static ItemStack makePlaceableStack(ItemStack source, int count) {
        ItemStack out = source.copy();
        out.setCount(count);
        out.set(ModDataComponents.USURPED_PLACEABLE.get(), true);
        return out;
    }

    /**
     * A stack whose stored USURPED_SOURCE copy has FOOD gets that FOOD back, and the copy is
     * dropped. A food item stores a one-item copy of itself and loses FOOD. Anything else gains
     * new FOOD. The restore check runs first so a previously stripped food is not treated as plain
     * non-food.
     */
    private ItemStack computeFoodResult(ItemStack in) {
        ItemStack result = in.copy();
        ItemStack stored = in.get(ModDataComponents.USURPED_SOURCE.get());
        FoodProperties original = stored != null ? stored.get(DataComponents.FOOD) : null;
        if (original != null) {
            result.set(DataComponents.FOOD, original);
            result.remove(ModDataComponents.USURPED_SOURCE.get());
            return result;
        }

        FoodProperties food = in.get(DataComponents.FOOD);
        if (food != null) {
            // 真食物：把原始 FOOD 存入 USURPED_SOURCE，再移除 FOOD
            result.set(ModDataComponents.USURPED_SOURCE.get(), in.copyWithCount(1));
            result.remove(DataComponents.FOOD);
        } else {
            // 非食物：按稀有度附加食用属性，方块物品额外加饱食度
            int nutrition = 3 + in.getRarity().ordinal() * 2 + (isPlaceable(in) ? 2 : 0);
            nutrition = Math.max(1, Math.min(20, nutrition));
            result.set(DataComponents.FOOD, new FoodProperties.Builder()
                .nutrition(nutrition)
                .saturationModifier(nutrition / 4.0f)
                .alwaysEdible()
                .build());
        }
        return result;
    }

    /**
     * Either marker, if present, is removed first. Otherwise wearable items gain
     * USURPED_UNWEARABLE, and others gain a random armour slot.
     */
    private ItemStack computeWearabilityResult(ItemStack in) {
        if (in.has(ModDataComponents.USURPED_UNWEARABLE.get())) {
            ItemStack restored = in.copy();
            restored.remove(ModDataComponents.USURPED_UNWEARABLE.get());
            return restored;
        }
        if (in.has(ModDataComponents.USURPED_EQUIP_SLOT.get())) {
            ItemStack restored = in.copy();
            restored.remove(ModDataComponents.USURPED_EQUIP_SLOT.get());
            return restored;
        }
        if (isWearable(in)) {
            ItemStack out = in.copy();
            out.set(ModDataComponents.USURPED_UNWEARABLE.get(), true);
            return out;
        }
        ItemStack out = in.copy();
        // Uniform pick among head, chest, legs and feet, re-rolled every time computeResult runs.
        EquipmentSlot slot = switch (RANDOM.nextInt(4)) {
            case 0 -> EquipmentSlot.HEAD;
            case 1 -> EquipmentSlot.CHEST;
            case 2 -> EquipmentSlot.LEGS;
            default -> EquipmentSlot.FEET;
        };
        // Stored as the slot's ordinal in a byte, so whatever reads this component depends on
        // EquipmentSlot's order.
        out.set(ModDataComponents.USURPED_EQUIP_SLOT.get(), (byte) slot.ordinal());
        return out;
    }

    /**
     * Wearable means a non-main-hand slot from either the stack or an Equipable, so an off-hand
     * item also counts.
     */
    private static boolean isWearable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        EquipmentSlot slot = stack.getEquipmentSlot();
        if (slot != null && slot != EquipmentSlot.MAINHAND) return true;
        var equipable = Equipable.get(stack);
        if (equipable != null && equipable.getEquipmentSlot() != EquipmentSlot.MAINHAND) return true;
        return false;
    }

    /** 将输入物品的堆叠上限覆写为玩家给出的数字，多余数量立刻退回。 */
    public void applyTwist(ServerPlayer player, int number) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ItemStack in = inputHandler.getStackInSlot(0);
        if (in.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.property_usurper_twist_empty"), true);
            return;
        }
        // Example: 1000 becomes 512, and 0 or a negative number becomes 1.
        int clamped = Math.max(1, Math.min(TWIST_MAX, number));
        Item item = in.getItem();
        // The override is keyed by Item in the level, so it reaches every stack of that item, not
        // only the one in the slot.
        UsurperStackSizeManager.setOverride(serverLevel, item, clamped);
        // 裁剪输入槽的堆叠量，多余部分退回玩家
        splitToMax(inputHandler, 0, clamped, player);
        // Clamped the same way as the request so the two can be compared; e.g. an ender pearl's
        // default of 16 stays 16.
        int originalMax = Math.max(1, Math.min(TWIST_MAX, item.getDefaultMaxStackSize()));
        final int thOriginalMax = originalMax;
        if (clamped == thOriginalMax) // 新上限恰好等于原始上限时，清理玩家物品栏中超出原始上限的堆
        {
            cleanupOverLimitStacks(player, in, item, thOriginalMax);
        }
        player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.property_usurper_twist_set",
            Component.translatable(item.getDescriptionId()), clamped), true);
    }

    /** 清走玩家物品栏中超出原始上限的该物品堆（登记 PendingRefund，延迟后掉落退回）。 */
    private void cleanupOverLimitStacks(ServerPlayer player, ItemStack template, Item item, int originalMax) {
        // Matching slots are collected before any is cleared. Only stacks strictly above
        // originalMax are taken; a stack of exactly originalMax stays.
        Inventory inv = player.getInventory();
        int removed = 0;
        List<Integer> slotsToClear = new ArrayList<>();
        List<ItemStack> removedStacks = new ArrayList<>();
        for (int i = 0; i < inv.getContainerSize(); ++i) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item && stack.getCount() > originalMax) {
                removed += stack.getCount();
                slotsToClear.add(i);
                removedStacks.add(stack.copy());
            }
        }
        // With nothing taken, no refund is queued.
        if (removed <= 0) return;
        for (int i : slotsToClear) inv.setItem(i, ItemStack.EMPTY);
        inv.setChanged();
        // The removed items come back as drops RESET_REFUND_DELAY ticks later, which is 20 ticks.
        // Each removed stack is refunded from its own copy, so its components are kept.
        for (ItemStack taken : removedStacks) {
            pendingRefunds.add(new PendingRefund(player.getUUID(), taken, taken.getCount(), originalMax, RESET_REFUND_DELAY));
        }
    }

    /** 按原始上限分堆，在玩家位置掉落退回的物品。 */
    private void spawnRefundDrops(PendingRefund refund) {
        if (level == null || level.isClientSide) return;
        if (!(level instanceof ServerLevel serverLevel)) return;
        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(refund.playerId);
        if (player == null) return;
        // Example: a refund of 200 with originalMax 64 drops 64, 64, 64 and 8.
        int remaining = refund.count;
        while (remaining > 0) {
            int count = Math.min(remaining, refund.originalMax);
            ItemStack drop = refund.template.copy();
            // Removing MAX_STACK_SIZE lets each dropped stack fall back to the item's default
            // limit.
            drop.remove(DataComponents.MAX_STACK_SIZE);
            drop.setCount(count);
            Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), drop);
            remaining -= count;
        }
    }

    /** 移除该物品的堆叠上限覆写，并按原始上限重新分堆玩家物品栏中的该物品。 */
    public void resetTwist(ServerPlayer player) {
        // Undoes applyTwist for the input's item: removes the level override, strips
        // MAX_STACK_SIZE from the input and trims it, then rebuilds every stack of that item in
        // the player's inventory.
        if (!(level instanceof ServerLevel serverLevel)) return;
        ItemStack in = inputHandler.getStackInSlot(0);
        if (in.isEmpty()) {
            player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.property_usurper_twist_empty"), true);
            return;
        }
        Item item = in.getItem();
        // Unlike applyTwist, the default limit is not clamped to TWIST_MAX; it is only kept at 1
        // or more.
        int originalMax = Math.max(1, item.getDefaultMaxStackSize());
        UsurperStackSizeManager.removeOverride(serverLevel, item);
        in.remove(DataComponents.MAX_STACK_SIZE);
        // setStackInSlot after the in-place remove fires onContentsChanged, so the stripped stack
        // is saved and synced.
        inputHandler.setStackInSlot(0, in);
        splitToMax(inputHandler, 0, originalMax, player);

        // 清走玩家物品栏里的该物品，再按原始上限分堆退回
        Inventory inv = player.getInventory();
        int removed = 0;
        List<ItemStack> removedStacks = new ArrayList<>();
        // Every matching stack is taken, whatever its size, and unlike cleanupOverLimitStacks the
        // return below happens at once, not after a delay.
        for (int i = 0; i < inv.getContainerSize(); ++i) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() == item) {
                removed += stack.getCount();
                removedStacks.add(stack.copy());
                inv.setItem(i, ItemStack.EMPTY);
            }
        }
        // Each removed stack is given back as copies of itself, at most originalMax each. For
        // example, 150 items come back as 64, 64 and 22, and whatever does not fit is dropped at
        // the player.
        for (ItemStack taken : removedStacks) {
            // Returning starts only after every slot is emptied, so Inventory.add cannot put a
            // piece into a slot the scan still has to visit.
            int remaining = taken.getCount();
            while (remaining > 0) {
                int count = Math.min(remaining, originalMax);
                ItemStack grant = taken.copy();
                grant.remove(DataComponents.MAX_STACK_SIZE);
                grant.setCount(count);
                returnToPlayerOrDrop(player, grant);
                remaining -= count;
            }
        }
        player.displayClientMessage(Component.translatable("message.analysis_calibration_mod_1785553869.property_usurper_twist_reset",
            Component.translatable(item.getDescriptionId()), originalMax), true);
    }

    /**
     * Overflow keeps the stack's components. Example: 100 in the slot with max 64 leaves 64 and
     * returns 36.
     */
    private void splitToMax(ItemStackHandler handler, int slot, int max, ServerPlayer player) {
        ItemStack stack = handler.getStackInSlot(slot);
        if (stack.isEmpty() || stack.getCount() <= max) return;
        int overflow = stack.getCount() - max;
        stack.setCount(max);
        handler.setStackInSlot(slot, stack);
        ItemStack excess = stack.copy();
        excess.setCount(overflow);
        returnToPlayerOrDrop(player, excess);
    }

    /**
     * Inventory.add shrinks the passed stack by what it stored, so what is left is the part that
     * did not fit, and that part is dropped at the player.
     */
    private void returnToPlayerOrDrop(ServerPlayer player, ItemStack excess) {
        if (excess.isEmpty()) return;
        player.getInventory().add(excess);
        if (!excess.isEmpty()) {
            Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), excess);
        }
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    public ItemStackHandler getInputHandler() { return inputHandler; }
    public ItemStackHandler getOutputHandler() { return outputHandler; }
    public ContainerData getContainerData() { return data; }

    /**
     * Both slots drop at the block's position; Containers.dropItemStack spawns each stack as
     * randomly sized item entities.
     */
    public void dropContents() {
        if (level == null) return;
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                inputHandler.getStackInSlot(0));
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                outputHandler.getStackInSlot(0));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.property_usurper");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets the live handlers and data, so moving items in the menu acts directly on
        // this machine.
        return new PropertyUsurperMenu(containerId, playerInventory, inputHandler, outputHandler, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    /**
     * Same update the handlers send; together with getUpdateTag it carries only the mode.
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * Only energy, mode and both inventories are written; progress and pendingRefunds are kept
     * only in memory, so after a reload progress starts at 0 and the queue is empty.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("mode", mode.ordinal());
        tag.put("inputInventory", inputHandler.serializeNBT(registries));
        tag.put("outputInventory", outputHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, giving no energy and the first mode; on the client the
        // mode-only update tag sets energy to 0 this way.
        energyStorage.setEnergy(tag.getInt("energy"));
        int modeOrdinal = tag.getInt("mode");
        // Clamped like the container data setter, so an out-of-range stored ordinal picks the
        // nearest mode.
        mode = Mode.values()[Math.max(0, Math.min(Mode.values().length - 1, modeOrdinal))];
        // The update tag has no inventory keys, so these guards leave the client's inventories
        // untouched on block updates.
        if (tag.contains("inputInventory")) {
            inputHandler.deserializeNBT(registries, tag.getCompound("inputInventory"));
        }
        if (tag.contains("outputInventory")) {
            outputHandler.deserializeNBT(registries, tag.getCompound("outputInventory"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the mode is sent on chunk load and block updates; energy and progress reach an open
        // menu through data.
        CompoundTag tag = new CompoundTag();
        tag.putInt("mode", mode.ordinal());
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // 服务端加载时，从世界存档读取堆叠上限覆写
        if (level != null && !level.isClientSide) {
            // Reloads the level's stack-size overrides each time a machine loads on a server
            // level.
            UsurperStackSizeManager.load((ServerLevel) level);
        }
    }
}
