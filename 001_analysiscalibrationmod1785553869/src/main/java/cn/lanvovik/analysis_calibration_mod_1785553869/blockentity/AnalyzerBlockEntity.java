/*
 * Server-side analyzer machine with two item slots (slot 0 holds one data card, slot 1 holds
 * material) and a large energy buffer. Each server tick with a valid card and material and at
 * least 200 energy spends that energy and raises progress by one. At 160, one material item is
 * consumed and the card records it or gains 0.0001 analysis value, capped at 7.0. A creative data
 * card in the material slot instead jumps a recorded card straight to 7.0. Progress, energy and
 * the AE pull flag reach the menu through ContainerData, and an optional AE2 node host is ticked,
 * saved and destroyed alongside the entity.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.ae2.Ae2Integration;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;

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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("deprecation")
public class AnalyzerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * At 100,000,000 this exceeds 16 bits, which is why the container data below splits energy
     * into two halves.
     */
    private static final int ENERGY_CAPACITY = 100_000_000;
    private static final int ENERGY_PER_OPERATION = 200;
    /**
     * One analysis takes 160 ticks at 200 energy each, so each material item costs 32,000 energy.
     */
    private static final int MAX_PROGRESS = 160;
    // 每次处理 +0.0001
    private static final double ANALYSIS_INCREMENT = 0.0001;
    // 最大分析值
    private static final double MAX_ANALYSIS_VALUE = 7.0;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, 1_000_000, 0);

    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // Marks the chunk dirty and, on the server, sends a block update so clients get the
            // new slot contents through getUpdateTag.
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Slot 0 accepts only the data card; slot 1 accepts any item, including the creative
            // data card; any other index is rejected.
            if (slot == 0) { // 数据卡槽
                return stack.getItem() == ModItems.DATA_CARD.get();
            }
            return slot == 1;
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot == 0) { // 数据卡槽只能放1张
                return 1;
            }
            return super.getSlotLimit(slot);
        }
    };

    /**
     * Counts processing ticks from 0 up to MAX_PROGRESS, then returns to 0 after each analysis.
     */
    private int progress = 0;


    /**
     * Menu data slots are synced as 16-bit values, so energy is sent as low and high halves:
     * 100,000,000 is 0x05F5E100, giving index 2 = 57600 and index 3 = 1525, and 57600 | (1525 <<
     * 16) recovers 100,000,000.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> MAX_PROGRESS;
                case 2 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 4 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 5 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 6 -> aePullEnabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only progress and the AE pull flag are writable; writes to the other indices are
            // ignored.
            switch (index) {
                case 0 -> progress = value;
                case 6 -> aePullEnabled = value != 0;
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of indices handled in get (0 to 6).
            return 7;
        }
    };

    public AnalyzerBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ANALYZER.get(), pos, blockState);
        ModGameEvents.blacklistItemHandler(itemHandler);

        // aeNodeHost stays null unless ae2 is loaded, and every other AE call in this class checks
        // it for null first.
        if (ModList.get().isLoaded("ae2")) {
            aeNodeHost = Ae2Integration.createNodeHost(this);
        }
    }

    /**
     * Runs only on the server, in this order: creative-card shortcut, AE tick, then one step of
     * normal processing.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AnalyzerBlockEntity blockEntity) {
        if (level.isClientSide) return;

        // 自动应用创造数据卡：若数据卡槽有已记录的数据卡，材料槽有创造数据卡，则直接设为满值
        blockEntity.tryApplyCreativeDataCard();

        // AE 节点处理
        if (blockEntity.aePullEnabled && blockEntity.aeNodeHost != null) {
            Ae2Integration.tick(blockEntity);
        }

        if (blockEntity.canProcess()) {
            // Without enough energy, progress is held rather than reset; it is only cleared when
            // processing becomes impossible.
            if (blockEntity.energyStorage.hasEnergy(ENERGY_PER_OPERATION)) {
                blockEntity.energyStorage.consumeEnergy(ENERGY_PER_OPERATION);
                blockEntity.progress++;
                blockEntity.setChanged();

                if (blockEntity.progress >= MAX_PROGRESS) {
                    // Analysis runs before the reset, so the card is updated in the same tick
                    // progress reaches 160.
                    blockEntity.analyzeItem();
                    blockEntity.progress = 0;
                }
            }
        } else {
            if (blockEntity.progress > 0) {
                blockEntity.progress = 0;
                blockEntity.setChanged();
            }
        }
        // 运行时点亮，无能量或空闲时熄灭
        boolean running = blockEntity.canProcess() && blockEntity.energyStorage.hasEnergy(ENERGY_PER_OPERATION);
        // Writing the state only when it differs avoids a block update on every tick.
        if (state.getValue(AnalyzerBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(AnalyzerBlock.LIT, running), 3);
        }

    }

    /**
     * False for empty slots, a non-data card in slot 0, a creative card as material
     * (tryApplyCreativeDataCard handles that), or a card already at 7.0. Otherwise a recorded card
     * needs matching material: a card storing one item at 6.9999 still accepts that item, while a
     * different item is refused. isSameItem compares only the item, not count or components.
     */
    private boolean canProcess() {

        ItemStack cardStack = itemHandler.getStackInSlot(0);
        ItemStack materialStack = itemHandler.getStackInSlot(1);

        if (cardStack.isEmpty() || materialStack.isEmpty()) return false;
        if (cardStack.getItem() != ModItems.DATA_CARD.get()) return false;
        if (materialStack.getItem() == ModItems.CREATIVE_DATA_CARD.get()) return false;

        ModDataComponents.CardData data = cardStack.getOrDefault(ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);

        // 空卡可以录入，已记录的满值卡不可覆盖，否则需与记录物品一致
        if (!data.storedItem().isEmpty()) {
            if (data.analysisValue() >= MAX_ANALYSIS_VALUE) return false;
            return ItemStack.isSameItem(data.storedItem(), materialStack);
        }

        // 空卡，可以录入
        return true;
    }

    /**
     * Only reached after canProcess held on this tick, so both slots are filled and the card is
     * either empty or below the cap with matching material.
     */
    private void analyzeItem() {
        ItemStack cardStack = itemHandler.getStackInSlot(0);
        ItemStack materialStack = itemHandler.getStackInSlot(1);

        ModDataComponents.CardData data = cardStack.getOrDefault(ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);

        if (data.storedItem().isEmpty()) {
            // 空卡，记录物品，分析值从 ANALYSIS_INCREMENT 开始
            ItemStack storedCopy = materialStack.copyWithCount(1);
            cardStack.set(ModDataComponents.CARD_DATA.get(), new ModDataComponents.CardData(storedCopy, ANALYSIS_INCREMENT));
        } else {
            // 已记录，分析值 +0.0001
            double newValue = Math.min(data.analysisValue() + ANALYSIS_INCREMENT, MAX_ANALYSIS_VALUE);
            cardStack.set(ModDataComponents.CARD_DATA.get(), new ModDataComponents.CardData(data.storedItem(), newValue));
        }

        // 消耗材料
        ItemStack matStack = itemHandler.getStackInSlot(1);
        // shrink mutates the handler's stack in place, which does not fire onContentsChanged, so
        // only setChanged follows.
        matStack.shrink(1);

        setChanged();
    }

    // 自动应用创造数据卡：数据卡槽有已记录且未满的数据卡，材料槽有创造数据卡，分析值直接设为 MAX
    private void tryApplyCreativeDataCard() {
        ItemStack materialStack = itemHandler.getStackInSlot(1);
        if (materialStack.getItem() != ModItems.CREATIVE_DATA_CARD.get()) return;

        ItemStack cardStack = itemHandler.getStackInSlot(0);
        if (cardStack.getItem() != ModItems.DATA_CARD.get()) return;

        ModDataComponents.CardData data = cardStack.getOrDefault(ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
        if (data.storedItem().isEmpty() || data.analysisValue() >= MAX_ANALYSIS_VALUE) return;

        // 直接设为满值，不再逐步递增
        cardStack.set(ModDataComponents.CARD_DATA.get(), new ModDataComponents.CardData(data.storedItem(), MAX_ANALYSIS_VALUE));
        materialStack.shrink(1);
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.analyzer");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu receives the live item handler and data object, so it reads and writes this
        // entity's state directly.
        return new AnalyzerMenu(containerId, playerInventory, itemHandler, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("progress", progress);
        tag.putBoolean("aePullEnabled", aePullEnabled);

        if (aeNodeHost != null) {
            Ae2Integration.saveNode(aeNodeHost, tag, registries);
        }
        // Inventory is saved under "inventory", next to energy, progress, the pull flag and any AE
        // node data.
        tag.put("inventory", itemHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        progress = tag.getInt("progress");
        // A tag without the key loads as enabled, matching the field's default.
        aePullEnabled = !tag.contains("aePullEnabled") || tag.getBoolean("aePullEnabled");
        if (aeNodeHost != null) {
            Ae2Integration.loadNode(aeNodeHost, tag, registries);
        }
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (aeNodeHost != null) {
            Ae2Integration.destroyNodeHost(aeNodeHost);
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (aeNodeHost != null) {
            Ae2Integration.destroyNodeHost(aeNodeHost);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client update tag reuses the full save, so clients receive inventory, energy,
        // progress and the pull flag.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same data as the update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), itemHandler.getStackInSlot(i));
            }
        }
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    public ContainerData getContainerData() {
        return data;
    }

    /**
     * Typed as Object so this class names no AE2 type; it is null unless ae2 is loaded.
     */
    public Object getAeNodeHost() {
        return aeNodeHost;
    }

    /**
     * Field initializers run before the constructor body, so this null does not overwrite the host
     * created there.
     */
    private Object aeNodeHost = null;
    private boolean aePullEnabled = true;

    public boolean isAePullEnabled() {
        return aePullEnabled;
    }

    public void setAePullEnabled(boolean enabled) {
        // Does nothing when the value is unchanged; otherwise marks the entity dirty and, on the
        // server, pushes the change to clients.
        if (this.aePullEnabled == enabled) return;
        this.aePullEnabled = enabled;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }



}
