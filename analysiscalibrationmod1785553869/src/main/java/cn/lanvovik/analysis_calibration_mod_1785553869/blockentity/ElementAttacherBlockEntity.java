/*
 * Runs a server-side timer: while a weapon sits in slot 0 and an element crystal that
 * ElementWeaponHelper accepts sits in slot 1, progress counts up once per tick, and on reaching
 * MAX_PROGRESS the weapon goes through ElementWeaponHelper.attach and one crystal is spent. The
 * tick, the menu built in createMenu and the save and sync methods all share the same item
 * handler, progress field and ContainerData view. Each content change marks the block entity dirty
 * and, on the server, sends a block update whose tag is the full saved state, so clients see the
 * slots and progress.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ElementAttacherBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.ElementCrystalItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ElementAttacherMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementWeaponHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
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

import org.jetbrains.annotations.Nullable;

/**
 * 元素附着器：slot 0 放武器，slot 1 放元素核心。每 MAX_PROGRESS tick 消耗一个核心，
 * 通过 ElementWeaponHelper.attach 给武器附加一单位该元素（最多 2 种元素、每种 64 单位，
 * 超出时不再附加，核心留在槽中）。
 */
public class ElementAttacherBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Ticks per attach: at one step per tick, a full stack of 64 crystals takes 64 × 20 = 1280
     * ticks, unless ElementWeaponHelper.canAttach turns false first.
     */
    private static final int MAX_PROGRESS = 20;

    private static final int WEAPON_SLOT = 0;
    private static final int CRYSTAL_SLOT = 1;

    /**
     * onContentsChanged fires for setStackInSlot and for non-simulated inserts and extractions
     * through the handler, but not when a stack it holds is shrunk or grown in place.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // Client copies skip this; on the server, sendBlockUpdated sends clients the packet
            // from getUpdatePacket, whose tag comes from getUpdateTag.
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            boolean crystal = stack.getItem() instanceof ElementCrystalItem;
            // Inserts put crystals only in CRYSTAL_SLOT and every non-crystal only in WEAPON_SLOT;
            // an empty stack is not a crystal, so it counts as a weapon-slot item.
            return slot == CRYSTAL_SLOT ? crystal : !crystal;
        }

        @Override
        public int getSlotLimit(int slot) {
            // The weapon slot holds a single item, and the crystal slot keeps ItemStackHandler's
            // default limit.
            return slot == WEAPON_SLOT ? 1 : super.getSlotLimit(slot);
        }
    };

    private int progress = 0;

    /**
     * Menu view of the progress bar: index 0 is live progress and index 1 the fixed MAX_PROGRESS.
     * Other indexes read 0, and writes to any index but 0 are ignored.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> MAX_PROGRESS;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) progress = value;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public ElementAttacherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ELEMENT_ATTACHER.get(), pos, state);
        // The handler is passed to ModGameEvents.blacklistItemHandler as soon as it exists.
        ModGameEvents.blacklistItemHandler(itemHandler);
    }

    /**
     * Runs on the server only. Progress reaches clients through the menu's data slots and through
     * the tag sent with block updates.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ElementAttacherBlockEntity be) {
        if (level.isClientSide) return;

        // Any tick where attaching is not possible resets progress to 0, so taking the crystal out
        // at 19 of 20 throws away the partial work.
        if (be.canAttach()) {
            be.progress++;
            // Progress is reset before attaching, so the next cycle starts from zero and 20 ticks
            // of valid input give exactly one attach.
            if (be.progress >= MAX_PROGRESS) {
                be.progress = 0;
                be.attachElement();
            }
            be.setChanged();
        } else if (be.progress > 0) {
            be.progress = 0;
            be.setChanged();
        }

        // This is checked again after the attach, because the attach may have used the last
        // crystal or filled the weapon. LIT is only written when it differs, which avoids a block
        // update every tick.
        boolean running = be.canAttach();
        if (state.getValue(ElementAttacherBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(ElementAttacherBlock.LIT, running), Block.UPDATE_ALL);
        }
    }

    private boolean canAttach() {
        ItemStack weapon = itemHandler.getStackInSlot(WEAPON_SLOT);
        ItemStack crystal = itemHandler.getStackInSlot(CRYSTAL_SLOT);
        // The pattern binding yields the crystal item used for its element type. An empty crystal
        // slot holds air, which is no ElementCrystalItem, so it fails here.
        if (weapon.isEmpty() || !(crystal.getItem() instanceof ElementCrystalItem crystalItem)) return false;
        return ElementWeaponHelper.canAttach(weapon, crystalItem.getElementType());
    }

    private void attachElement() {
        ItemStack crystal = itemHandler.getStackInSlot(CRYSTAL_SLOT);
        ElementCrystalItem crystalItem = (ElementCrystalItem) crystal.getItem();
        // attach returns a new stack, so it is put back into the slot.
        ItemStack attached = ElementWeaponHelper.attach(itemHandler.getStackInSlot(WEAPON_SLOT),
                crystalItem.getElementType());
        // shrink edits the crystal stack in place without firing onContentsChanged. The
        // setStackInSlot on the weapon slot that follows does fire it, marking the whole block
        // entity dirty and syncing both slots.
        crystal.shrink(1);
        itemHandler.setStackInSlot(WEAPON_SLOT, attached);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.element_attacher");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new ElementAttacherMenu(containerId, playerInventory, itemHandler, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // loadAdditional reads back the keys written here, and getUpdateTag reuses this method, so
        // a client gets the same progress and inventory.
        tag.putInt("progress", progress);
        tag.put("inventory", itemHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0 or as an empty compound, so a tag without these keys starts the
        // machine idle and empty.
        progress = tag.getInt("progress");
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void dropContents() {
        // Each slot's stack is spawned as item entities at the block position;
        // Containers.dropItemStack spawns nothing for an empty stack.
        if (level == null) return;
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), itemHandler.getStackInSlot(i));
        }
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }
}
