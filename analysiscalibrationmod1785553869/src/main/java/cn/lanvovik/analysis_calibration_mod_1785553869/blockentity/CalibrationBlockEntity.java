/*
 * Keeps up to nine data cards, one per slot, in an item handler, with a parallel array of on/off
 * flags, and gives both to CalibrationMenu through the handler and a ContainerData view.
 * getCardDataList filters the slots down to switched-on cards that have a stored item, and
 * isActive only checks whether that list is non-empty. A content change marks the entity dirty
 * and, on the server, pushes a block update whose packet carries the full saved tag, so clients
 * see the same cards and flags as the save.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalibrationMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 校准核心：存放分析仪写好的数据卡。每个卡槽可单独开关（ServerboundToggleSlotPayload →
 * CalibrationMenu.toggleSlot），开启且已写入物品的卡参与附近 16 格内的额外掉落计算
 * （见 ModGameEvents.findNearbyCalibrator / calculateBonus）。
 */
public class CalibrationBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Sizes the handler, the flag array and the ContainerData count alike, so changing it keeps
     * all three in step.
     */
    public static final int CARD_SLOTS = 9;

    private final ItemStackHandler itemHandler = new ItemStackHandler(CARD_SLOTS) {
        // Every change marks the entity for saving; only a server-side entity that is already in a
        // level also resends its data, since level is null before placement.
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }

        // Rejects every item except data cards, so the handler's insert checks keep anything else
        // out of the slots.
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.getItem() == ModItems.DATA_CARD.get();
        }

        // A slot never holds more than one card, so each card is switched on and off by itself.
        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    };

    /**
     * A new machine has every slot switched on, so an inserted card works at once.
     */
    private final boolean[] slotEnabled = new boolean[CARD_SLOTS];

    /**
     * Presents the flags as ints for menu syncing: indices 0 to 8 map to slots 0 to 8, and any
     * other index reads 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // One value per card slot: 1 when the slot is switched on.
            return index >= 0 && index < CARD_SLOTS && slotEnabled[index] ? 1 : 0;
        }

        @Override
        public void set(int index, int value) {
            // The menu switches a slot by writing its value here.
            if (index < 0 || index >= CARD_SLOTS) return;
            // Any nonzero value switches the slot on; for example, set(3, 0) turns slot 3 off, and
            // getCardDataList then skips it even if it holds a card.
            slotEnabled[index] = value != 0;
            // Marks the entity dirty so the changed flag is written on the next save.
            setChanged();
        }

        @Override
        public int getCount() {
            return CARD_SLOTS;
        }
    };

    public CalibrationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CALIBRATION_MACHINE.get(), pos, state);
        // Every flag is set before loading, and loadAdditional later overwrites each one from the
        // tag.
        Arrays.fill(slotEnabled, true);
        // Registers this entity's own handler with ModGameEvents at construction; the field is
        // final, so the registered object stays the entity's handler for its whole life.
        ModGameEvents.blacklistItemHandler(itemHandler);
    }

    /**
     * Active while at least one switched-on slot holds a card that has a stored item.
     */
    public boolean isActive() {
        return !getCardDataList().isEmpty();
    }

    /**
     * The card data of every switched-on slot whose card has a stored item, in slot order. The
     * bonus handlers use the first card that matches the obtained item.
     */
    public List<ModDataComponents.CardData> getCardDataList() {
        // Example: slot 0 is on with a card that stores an item, slot 1 is off with such a card,
        // and slot 2 is on but empty, so the list holds only slot 0's data and isActive is true.
        List<ModDataComponents.CardData> cards = new ArrayList<>();
        for (int i = 0; i < CARD_SLOTS; i++) {
            if (!slotEnabled[i]) continue;
            ItemStack card = itemHandler.getStackInSlot(i);
            if (card.isEmpty()) continue;
            // A card without the component is read as CardData.EMPTY rather than null.
            ModDataComponents.CardData cardData = card.getOrDefault(
                    ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
            // A card with no stored item counts as blank and is left out, even in a switched-on
            // slot.
            if (cardData.storedItem().isEmpty()) continue;
            cards.add(cardData);
        }
        return cards;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.calibration_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives this entity's handler and ContainerData objects, so moving cards and
        // toggling slots act on this entity directly.
        return new CalibrationMenu(containerId, playerInventory, itemHandler, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stores the whole handler under "inventory" and each flag under its own key,
        // "slotEnabled0" through "slotEnabled8".
        tag.put("inventory", itemHandler.serializeNBT(registries));
        for (int i = 0; i < CARD_SLOTS; i++) {
            tag.putBoolean("slotEnabled" + i, slotEnabled[i]);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing "inventory" tag yields an empty compound from getCompound.
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        for (int i = 0; i < CARD_SLOTS; i++) {
            // A missing key keeps the slot switched on.
            slotEnabled[i] = !tag.contains("slotEnabled" + i) || tag.getBoolean("slotEnabled" + i);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full save data, so a client gets the cards and flags both when the
        // chunk loads and after each sendBlockUpdated.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Spawns each slot's stack at the block's integer corner coordinates, and does nothing when
     * the entity has no level.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), itemHandler.getStackInSlot(i));
        }
    }

    /**
     * Returns the handler object itself, so changes made through it run onContentsChanged just as
     * changes made through the menu do.
     */
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }
}
