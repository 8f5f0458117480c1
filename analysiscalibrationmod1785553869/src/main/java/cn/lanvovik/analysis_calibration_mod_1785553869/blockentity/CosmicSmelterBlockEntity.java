/*
 * A block entity for a one-source, one-target machine that moves chosen enchantments from the
 * source stack to the target stack and pays for them with stored energy. A server tick sets the
 * block's LIT state from whether the source slot holds any enchantments. transfer() is the main
 * action: it resolves indices against the sorted list that getSourceEnchantments produces, which
 * is also the list that buildEntries sends to clients. Because getUpdateTag is empty, clients
 * learn the source's enchantment list only from the custom sync payload. That payload is pushed on
 * source-slot changes, after each transfer and once when a menu opens. Energy reaches open menus
 * through the four ContainerData values.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CosmicSmelterBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCosmicSmelterSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CosmicSmelterMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class CosmicSmelterBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Energy spent per enchantment level moved, so moving Sharpness 3 and Unbreaking 2 costs (3 +
     * 2) * 20000 = 100000.
     */
    public static final int ENERGY_CAPACITY = 100000000;
    public static final int MAX_RECEIVE = 100000000;
    public static final long ENERGY_PER_LEVEL = 20000L;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * Source-slot changes also push the enchantment list to viewers, since that list is built only
     * from this slot.
     */
    private final ItemStackHandler sourceHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
                syncToClient();
            }
        }
    };
    /**
     * Target changes only mark the entity dirty and send a block update, because the synced list
     * never reads the target slot.
     */
    private final ItemStackHandler targetHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };
    /**
     * Splits stored and maximum energy into low and high 16-bit halves, because container data
     * slots are synced as shorts. For 100000000 (0x05F5E100), index 2 gives 0xE100 = 57600 and
     * index 3 gives 0x05F5 = 1525, and 1525 * 65536 + 57600 rebuilds the value. set is a no-op
     * because the values are read-only on this side.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            return 4;
        }
    };

    public CosmicSmelterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COSMIC_SMELTER.get(), pos, state);
        // 把两个槽位的物品处理器登记到黑名单。
        ModGameEvents.blacklistItemHandler(sourceHandler);
        ModGameEvents.blacklistItemHandler(targetHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CosmicSmelterBlockEntity blockEntity) {
        if (level.isClientSide) {
            return;
        }
        blockEntity.serverTick();
    }

    /**
     * Keeps the block's LIT property equal to whether the source stack carries any enchantment.
     * The block is written only when the value differs, so an unchanged machine causes no block
     * update each tick.
     */
    private void serverTick() {
        if (level == null || level.isClientSide) {
            return;
        }

        ItemStack source = sourceHandler.getStackInSlot(0);
        boolean lit = !source.isEmpty() && !readEnchantments(source).isEmpty();
        BlockState state = level.getBlockState(worldPosition);
        if (state.getValue(CosmicSmelterBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(CosmicSmelterBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    /**
     * Indices refer to positions in the name-sorted list from getSourceEnchantments, the same
     * order the client receives. Indices out of range are ignored, and a repeated enchantment is
     * counted once. Nothing is changed unless the summed cost fits in stored energy.
     */
    public void transfer(List<Integer> selectedIndices, boolean durabilitySwap) {
        if (level == null || level.isClientSide) {
            return;
        }

        ItemStack source = sourceHandler.getStackInSlot(0);
        ItemStack target = targetHandler.getStackInSlot(0);
        if (source.isEmpty() || target.isEmpty()) {
            return;
        }

        List<Entry<Holder<Enchantment>, Integer>> sourceEnchantments = getSourceEnchantments(source);
        if (sourceEnchantments.isEmpty() || selectedIndices == null || selectedIndices.isEmpty()) {
            return;
        }

        Set<Holder<Enchantment>> selectedKeys = new HashSet<>();
        List<Entry<Holder<Enchantment>, Integer>> selected = new ArrayList<>();
        for (int index : selectedIndices) {
            if (index < 0 || index >= sourceEnchantments.size()) {
                continue;
            }
            Entry<Holder<Enchantment>, Integer> entry = sourceEnchantments.get(index);
            if (selectedKeys.add(entry.getKey())) {
                selected.add(entry);
            }
        }
        if (selected.isEmpty()) {
            return;
        }

        // The cost is summed in a long, and the check against the int energy level guarantees the
        // later cast to int cannot overflow.
        long totalEnergy = 0;
        for (Entry<Holder<Enchantment>, Integer> entry : selected) {
            totalEnergy += entry.getValue();
        }
        totalEnergy *= ENERGY_PER_LEVEL;
        if (totalEnergy > energyStorage.getEnergyStored()) {
            return;
        }

        // Both stacks are edited through mutable copies; a target keeps its own level when that
        // level is already higher, so Sharpness 5 on the target stays 5 when Sharpness 3 is moved.
        ItemEnchantments.Mutable targetMutable = new ItemEnchantments.Mutable(readEnchantments(target));
        ItemEnchantments.Mutable sourceMutable = new ItemEnchantments.Mutable(readEnchantments(source));
        for (Entry<Holder<Enchantment>, Integer> entry : selected) {
            Holder<Enchantment> enchantment = entry.getKey();
            int level = entry.getValue();
            if (targetMutable.getLevel(enchantment) < level) {
                targetMutable.set(enchantment, level);
            }
            // Setting level 0 drops the enchantment from the source's mutable set.
            sourceMutable.set(enchantment, 0);
        }

        // The source is written before the target; either write may replace the whole slot stack
        // (book conversion) rather than edit it in place.
        writeSourceAfterRemoval(source, sourceMutable.toImmutable());
        writeEnchantmentsToTarget(target, targetMutable.toImmutable());

        // Swaps both maximum and current damage between the two items. A source at 10/250 and a
        // target at 0/1561 become 0/1561 and 10/250.
        if (durabilitySwap && source.isDamageableItem() && target.isDamageableItem()) {
            int sourceMax = source.getMaxDamage();
            int targetMax = target.getMaxDamage();
            int sourceDamage = source.getDamageValue();
            int targetDamage = target.getDamageValue();
            source.set(DataComponents.MAX_DAMAGE, targetMax);
            source.set(DataComponents.DAMAGE, targetDamage);
            target.set(DataComponents.MAX_DAMAGE, sourceMax);
            target.set(DataComponents.DAMAGE, sourceDamage);
        }

        // Editing stack components in place does not go through the handler's change callback, so
        // persistence and client sync are triggered here explicitly.
        energyStorage.consumeEnergy((int) totalEnergy);
        setChanged();
        syncToClient();
    }

    /**
     * Enchanted books keep their enchantments under STORED_ENCHANTMENTS, while every other item
     * uses ENCHANTMENTS; a stack with neither yields the empty set.
     */
    private static ItemEnchantments readEnchantments(ItemStack stack) {
        if (stack.is(Items.ENCHANTED_BOOK)) {
            return stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        }
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    /**
     * An enchanted book stripped of all enchantments is replaced by a single plain book through
     * setStackInSlot, which also fires the slot callback and resync.
     */
    private void writeSourceAfterRemoval(ItemStack source, ItemEnchantments remaining) {
        if (source.is(Items.ENCHANTED_BOOK)) {
            if (remaining.isEmpty()) {
                sourceHandler.setStackInSlot(0, new ItemStack(Items.BOOK));
            } else {
                source.set(DataComponents.STORED_ENCHANTMENTS, remaining);
            }
        } else {
            source.set(DataComponents.ENCHANTMENTS, remaining);
        }
    }

    /**
     * A plain-book target consumes one book to make one enchanted book in the slot; the rest of
     * the stack is dropped at the block position. For 5 books, 1 becomes the enchanted book and 4
     * are dropped.
     */
    private void writeEnchantmentsToTarget(ItemStack target, ItemEnchantments result) {
        if (target.is(Items.ENCHANTED_BOOK)) {
            target.set(DataComponents.STORED_ENCHANTMENTS, result);
        } else if (target.is(Items.BOOK)) {
            if (result.isEmpty()) {
                target.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            } else {
                ItemStack enchantedBook = new ItemStack(Items.ENCHANTED_BOOK);
                enchantedBook.set(DataComponents.STORED_ENCHANTMENTS, result);
                ItemStack remainingBooks = target.copyWithCount(target.getCount() - 1);
                targetHandler.setStackInSlot(0, enchantedBook);
                if (!remainingBooks.isEmpty() && level != null) {
                    Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), remainingBooks);
                }
            }
        } else {
            target.set(DataComponents.ENCHANTMENTS, result);
        }
    }

    /**
     * Sorting by the enchantment's registry id string gives a stable order, so an index chosen on
     * the client names the same enchantment on the server.
     */
    private List<Entry<Holder<Enchantment>, Integer>> getSourceEnchantments(ItemStack source) {
        List<Entry<Holder<Enchantment>, Integer>> entries = new ArrayList<>();
        for (Entry<Holder<Enchantment>, Integer> entry : readEnchantments(source).entrySet()) {
            entries.add(entry);
        }
        entries.sort(Comparator.comparing(entry -> entry.getKey().getKey().location().toString()));
        return entries;
    }

    /**
     * Sends the current source enchantment list to every online player whose open menu is a
     * smelter menu at this position; players viewing other machines get nothing.
     */
    public void syncToClient() {
        if (level == null || level.isClientSide) {
            return;
        }
        MinecraftServer server = level.getServer();
        if (server == null) {
            return;
        }
        ClientboundCosmicSmelterSyncPayload payload =
                new ClientboundCosmicSmelterSyncPayload(worldPosition.immutable(), buildEntries());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CosmicSmelterMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    /**
     * Sends the same payload as syncToClient, but only to one player, without checking which menu
     * is open.
     */
    private void syncToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player,
                new ClientboundCosmicSmelterSyncPayload(worldPosition.immutable(), buildEntries()));
    }

    /**
     * Converts the sorted source enchantments into id and level pairs, preserving the index order
     * transfer() expects.
     */
    private List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> buildEntries() {
        List<ClientboundCosmicSmelterSyncPayload.EnchantmentEntry> entries = new ArrayList<>();
        for (Entry<Holder<Enchantment>, Integer> enchant : getSourceEnchantments(sourceHandler.getStackInSlot(0))) {
            entries.add(new ClientboundCosmicSmelterSyncPayload.EnchantmentEntry(
                    enchant.getKey().getKey().location(), enchant.getValue()));
        }
        return entries;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getSourceHandler() {
        return sourceHandler;
    }

    public ItemStackHandler getTargetHandler() {
        return targetHandler;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.cosmic_smelter");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu shares this entity's handlers and data directly, so slot edits in the menu act
        // on the machine itself.
        CosmicSmelterMenu menu = new CosmicSmelterMenu(containerId, playerInventory, sourceHandler, targetHandler, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
        // 打开界面时在下一次服务器任务中给该玩家补发一次源槽附魔列表。
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                // The level and position are captured so the task can look the block entity up
                // again; if the block was removed before the task runs, nothing is sent.
                Level syncLevel = level;
                BlockPos selfPos = worldPosition;
                server.execute(() -> {
                    if (syncLevel.getBlockEntity(selfPos) instanceof CosmicSmelterBlockEntity be) {
                        be.syncToPlayer(sp);
                    }
                });
            }
        }
        return menu;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Energy and both slots are saved; loadAdditional reads them back with the same keys.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("source", sourceHandler.serializeNBT(registries));
        tag.put("target", targetHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 energy or an empty compound, so an older or empty tag loads as
        // an empty, uncharged machine.
        energyStorage.setEnergy(tag.getInt("energy"));
        sourceHandler.deserializeNBT(registries, tag.getCompound("source"));
        targetHandler.deserializeNBT(registries, tag.getCompound("target"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops every stack in both slots at the block position.
     */
    public void dropContents() {
        if (level == null) {
            return;
        }
        for (int i = 0; i < sourceHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), sourceHandler.getStackInSlot(i));
        }
        for (int i = 0; i < targetHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), targetHandler.getStackInSlot(i));
        }
    }
}
