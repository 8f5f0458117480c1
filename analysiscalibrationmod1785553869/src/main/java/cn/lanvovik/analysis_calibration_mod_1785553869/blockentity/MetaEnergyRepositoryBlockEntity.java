/*
 * Keeps a 6000-slot item store for one placed block, split into 100 pages of 60 slots, whose slots
 * accept stacks up to 2,100,000,000 whatever the item's normal maximum. All contents live in one
 * ItemStackHandler that is handed directly to the menu, saved under the "storage" key and restored
 * by loadStorage. Saving routes counts above 99 through a side field because the stack codec
 * cannot hold them, and loading patches those counts back after the handler's own deserialization.
 * When a server player opens the menu, a task queued on the server thread scans the slots and
 * sends that player the page, position and item id of each filled slot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMetaEnergyRepositoryIndexPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.MetaEnergyRepositoryMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 元能源仓库方块实体——100 页 × 60 格的物品仓库。
 *
 * <p>每格堆叠上限为 2,100,000,000。打开菜单时服务端向玩家发送非空格的物品索引。
 */
public class MetaEnergyRepositoryBlockEntity extends BlockEntity implements MenuProvider {

    public static final int PAGES = 100;
    public static final int SLOT_COLS = 10;
    public static final int SLOT_ROWS = 6;
    /**
     * 10 columns by 6 rows gives 60 slots per page; sendIndex divides slot indices by this value
     * to get page and position.
     */
    public static final int SLOTS_PER_PAGE = SLOT_COLS * SLOT_ROWS;
    /**
     * 100 pages * 60 slots gives 6000 slots in one handler.
     */
    public static final int TOTAL_SLOTS = PAGES * SLOTS_PER_PAGE;
    /**
     * Just below Integer.MAX_VALUE (2,147,483,647), so counts stay within int.
     */
    public static final int SLOT_LIMIT = 2_100_000_000;

    /** 仓库格——重写 {@link #getStackLimit} 以放行超出常规上限的堆叠。 */
    private final ItemStackHandler slots = new ItemStackHandler(TOTAL_SLOTS) {
        @Override
        protected int getStackLimit(int slot, ItemStack stack) {
            // Without this override, inserts would still be capped by each item's own max stack
            // size.
            return SLOT_LIMIT;
        }

        // Reports the same cap that getStackLimit enforces, so code asking how much a slot holds
        // sees the raised limit rather than the default.
        @Override
        public int getSlotLimit(int slot) {
            return SLOT_LIMIT;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Every slot change marks the block entity dirty so the contents get saved.
            setChanged();
        }
    };

    public MetaEnergyRepositoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.META_ENERGY_REPOSITORY.get(), pos, state);
        // The handler is registered with ModGameEvents as soon as the entity is constructed,
        // before any saved contents are loaded into it.
        ModGameEvents.blacklistItemHandler(slots);
    }

    /* ── ItemStackHandler 暴露 ─────────────────────────────────────── */

    public ItemStackHandler getSlots() {
        return slots;
    }

    /**
     * Raw handler NBT without the "storage" key that saveAdditional wraps it in.
     */
    public CompoundTag saveStorage(HolderLookup.Provider registries) {
        // Same layout as the handler's own NBT; stacks above the codec's 99 limit are encoded
        // with count 1 and their real count is kept under "FullCount".
        ListTag list = new ListTag();
        // Iterates the handler's current size rather than TOTAL_SLOTS and writes only non-empty
        // slots, each tagged with its index under "Slot".
        for (int i = 0; i < slots.getSlots(); i++) {
            ItemStack s = slots.getStackInSlot(i);
            if (s.isEmpty()) continue;
            CompoundTag itemTag = new CompoundTag();
            itemTag.putInt("Slot", i);
            // Example: 500 items in slot 7 are saved as a count-1 stack with FullCount 500, while
            // a stack of exactly 99 is saved unchanged with no FullCount.
            ItemStack toSave = s.getCount() > 99 ? s.copyWithCount(1) : s;
            CompoundTag saved = (CompoundTag) toSave.save(registries, itemTag);
            if (toSave != s) saved.putInt("FullCount", s.getCount());
            list.add(saved);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", list);
        // deserializeNBT reads "Size" to resize the handler before placing items, so this keeps
        // the handler at 6000 slots after a reload.
        tag.putInt("Size", slots.getSlots());
        return tag;
    }

    public void loadStorage(CompoundTag tag, HolderLookup.Provider registries) {
        // The handler's own deserialization must run first because it rebuilds the slots from the
        // list; any count patched before it would be overwritten, and it leaves oversized stacks
        // at count 1.
        slots.deserializeNBT(registries, tag);
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.getCompound(i);
            int slot = itemTag.getInt("Slot");
            // Only entries written with FullCount need patching, and a Slot index outside the
            // handler is skipped rather than passed to setStackInSlot.
            if (!itemTag.contains("FullCount") || slot < 0 || slot >= slots.getSlots()) continue;
            ItemStack s = slots.getStackInSlot(slot);
            // setStackInSlot fires onContentsChanged, so restoring counts also marks the entity
            // changed; if deserialization left the slot empty, the count is not applied.
            if (!s.isEmpty()) slots.setStackInSlot(slot, s.copyWithCount(itemTag.getInt("FullCount")));
        }
    }

    /* ── NBT 持久化 ────────────────────────────────────────────────── */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Nesting under "storage" lets loadAdditional tell a tag with no store apart from one
        // holding an empty store.
        tag.put("storage", saveStorage(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // If "storage" is absent, the current contents are kept unchanged.
        if (tag.contains("storage")) loadStorage(tag.getCompound("storage"), registries);
    }

    /* ── MenuProvider ──────────────────────────────────────────────── */

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // 服务端排入主线程任务，向打开者发送索引。
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) server.execute(() -> sendIndex(sp));
        }
        // The menu receives this entity's handler object itself, plus an immutable copy of the
        // position.
        return new MetaEnergyRepositoryMenu(containerId, playerInventory, slots,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    /** 服务端遍历非空格收集索引，发给指定玩家。主线程调用。 */
    public void sendIndex(ServerPlayer player) {
        // Returns without sending when the level is unset or client-side, so a client call does
        // nothing.
        if (level == null || level.isClientSide) return;
        List<ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry> entries = new ArrayList<>();
        // Scans all 6000 slots on every call. Example: slot 125 becomes page 2, position 5.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            ItemStack s = slots.getStackInSlot(i);
            if (s.isEmpty()) continue;
            // The item's registry id is sent as a string.
            String id = BuiltInRegistries.ITEM.getKey(s.getItem()).toString();
            entries.add(new ClientboundMetaEnergyRepositoryIndexPayload.IndexEntry(
                    i / SLOTS_PER_PAGE, i % SLOTS_PER_PAGE, id));
        }
        // All entries go out in one payload; when every slot is empty, an empty list is still
        // sent.
        PacketDistributor.sendToPlayer(player, new ClientboundMetaEnergyRepositoryIndexPayload(entries));
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.analysis_calibration_mod_1785553869.meta_energy_repository");
    }
}
