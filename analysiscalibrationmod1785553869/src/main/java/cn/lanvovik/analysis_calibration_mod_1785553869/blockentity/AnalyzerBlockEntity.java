/*
 * Runs the analyzer machine on the server. Each tick it spends energy to build progress, and every
 * 160 progress points it consumes one material item from slot 1 and raises the analysis value on
 * the data card in slot 0, capped at 7.0. Upgrades scale energy use and speed. A creative data
 * card in the material slot instantly maxes a card that already stores an item. When AE2 is
 * loaded, an optional grid node is ticked while pulling is enabled. Progress, energy and the AE
 * pull toggle reach the menu through a seven-entry ContainerData, and the full save tag doubles as
 * the client sync tag.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.AnalyzerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.integration.ae2.Ae2Integration;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.AnalyzerMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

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

public class AnalyzerBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * The analysis value rises by 0.0001 per consumed item, so going from empty to the 7.0 cap
     * takes 70,000 matching items.
     */
    private static final int ENERGY_CAPACITY = 100_000_000;
    private static final int ENERGY_PER_OPERATION = 200;
    private static final int MAX_PROGRESS = 160; // 8 seconds
    private static final double ANALYSIS_INCREMENT = 0.0001;
    private static final double MAX_ANALYSIS_VALUE = 7.0;

    /**
     * Holds up to 100,000,000 energy; the other two constructor arguments are passed to
     * ModEnergyStorage as given.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(
            ENERGY_CAPACITY, 1_000_000, 0);

    /**
     * Slot 0 takes only a data card, one at a time. Slot 1 accepts any item, with the default
     * stack limit.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // A block update on the server makes the client receive getUpdatePacket, which carries
            // the full inventory.
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return switch (slot) {
                case 0 -> stack.getItem() == ModItems.DATA_CARD.get();
                case 1 -> true;
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot == 0 ? 1 : super.getSlotLimit(slot);
        }
    };

    private int progress = 0;
    /**
     * Keeps the fractional part of the speed multiplier between ticks, so a multiplier such as 1.5
     * still averages 1.5 progress per tick.
     */
    private double speedAccumulator = 0;
    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    // AE2 ME grid connectivity
    private Object aeNodeHost = null;
    private boolean aePullEnabled = true;

    /**
     * Energy does not fit one synced slot, so it is split into 16-bit halves. For example,
     * 100,000,000 (0x05F5E100) is sent as low 0xE100 = 57600 and high 0x05F5 = 1525, and the menu
     * rebuilds it as 1525 * 65536 + 57600.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> progress;
                case 1 -> MAX_PROGRESS;
                case 2 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 3 -> energyStorage.getEnergyStored() >> 16 & 0xFFFF;
                case 4 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 5 -> energyStorage.getMaxEnergyStored() >> 16 & 0xFFFF;
                case 6 -> aePullEnabled ? 1 : 0;
                default -> 0;
            };
        }

        // Only progress and the AE pull toggle can be written back; the other indices are
        // read-only and ignore writes.
        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> progress = value;
                case 6 -> aePullEnabled = value != 0;
                default -> {}
            }
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    public AnalyzerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANALYZER.get(), pos, state);
        ModGameEvents.blacklistItemHandler(itemHandler);
        // The AE2 node host is only created when AE2 is present, so every later AE call is guarded
        // by a null check on aeNodeHost.
        if (ModList.get().isLoaded("ae2")) {
            aeNodeHost = Ae2Integration.createNodeHost(this);
        }
    }

    /**
     * The order is: creative card shortcut, AE pull, processing, then the lit state. Energy is
     * charged once per working tick whatever the step count. For example, with multiplier 1.5,
     * tick one gives accumulator 1.5, which yields 1 step and keeps 0.5; tick two gives 2.0, which
     * yields 2 steps and keeps 0.
     */
    public static void tick(Level level, BlockPos pos, BlockState state,
                            AnalyzerBlockEntity be) {
        if (level.isClientSide) return;

        be.tryApplyCreativeDataCard();

        // Pull items from ME grid if enabled
        if (be.aePullEnabled && be.aeNodeHost != null) {
            Ae2Integration.tick(be);
        }

        int energyPerTick = be.upgrades.scaleEnergy(ENERGY_PER_OPERATION);
        if (be.canProcess()) {
            if (be.energyStorage.hasEnergy(energyPerTick)) {
                be.energyStorage.consumeEnergy(energyPerTick);
                be.speedAccumulator += be.upgrades.speedMultiplier();
                int steps = (int) be.speedAccumulator;
                be.speedAccumulator -= steps;
                be.progress += steps;
                be.setChanged();

                // A large multiplier can finish several operations in one tick. For example,
                // progress 400 runs two analyses and leaves 80. Re-checking canProcess stops the
                // loop when the material runs out or the card caps.
                while (be.progress >= MAX_PROGRESS && be.canProcess()) {
                    be.progress -= MAX_PROGRESS;
                    be.analyzeItem();
                }
            }
        } else if (be.progress > 0 || be.speedAccumulator > 0) {
            be.progress = 0;
            be.speedAccumulator = 0;
            be.setChanged();
        }

        // Setting the block only when LIT actually differs avoids sending a block update every
        // tick.
        boolean running = be.canProcess() && be.energyStorage.hasEnergy(energyPerTick);
        if (state.getValue(AnalyzerBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(AnalyzerBlock.LIT, running), 3);
        }
    }

    /**
     * A blank card accepts any material, and the first item becomes the stored item. After that
     * only the same item is accepted, and only while the value is below 7.0. A creative data card
     * in slot 1 is left to tryApplyCreativeDataCard instead.
     */
    private boolean canProcess() {
        ItemStack cardStack = itemHandler.getStackInSlot(0);
        ItemStack materialStack = itemHandler.getStackInSlot(1);

        if (cardStack.isEmpty() || materialStack.isEmpty()) return false;
        if (cardStack.getItem() != ModItems.DATA_CARD.get()) return false;
        if (materialStack.getItem() == ModItems.CREATIVE_DATA_CARD.get()) return false;

        ModDataComponents.CardData cardData = cardStack.getOrDefault(
                ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);

        if (cardData.storedItem().isEmpty()) return true;

        if (cardData.analysisValue() >= MAX_ANALYSIS_VALUE) return false;

        return ItemStack.isSameItem(cardData.storedItem(), materialStack);
    }

    private void analyzeItem() {
        ItemStack cardStack = itemHandler.getStackInSlot(0);
        ItemStack materialStack = itemHandler.getStackInSlot(1);

        ModDataComponents.CardData cardData = cardStack.getOrDefault(
                ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);

        // For the first analysis, a one-count copy of the material is recorded with the value
        // already at one increment.
        if (cardData.storedItem().isEmpty()) {
            ItemStack storedCopy = materialStack.copyWithCount(1);
            cardStack.set(ModDataComponents.CARD_DATA.get(),
                    new ModDataComponents.CardData(storedCopy, ANALYSIS_INCREMENT));
        } else {
            // Math.min keeps the value from passing 7.0 through rounding of repeated 0.0001
            // additions.
            double newValue = Math.min(cardData.analysisValue() + ANALYSIS_INCREMENT, MAX_ANALYSIS_VALUE);
            cardStack.set(ModDataComponents.CARD_DATA.get(),
                    new ModDataComponents.CardData(cardData.storedItem(), newValue));
        }

        ItemStack matStack = itemHandler.getStackInSlot(1);
        matStack.shrink(1);
        setChanged();
    }

    /**
     * Skips blank cards, because there is no stored item to max, and skips cards already at 7.0,
     * so a creative card is consumed only when it raises a value.
     */
    private void tryApplyCreativeDataCard() {
        ItemStack materialStack = itemHandler.getStackInSlot(1);
        if (materialStack.getItem() != ModItems.CREATIVE_DATA_CARD.get()) return;

        ItemStack cardStack = itemHandler.getStackInSlot(0);
        if (cardStack.getItem() != ModItems.DATA_CARD.get()) return;

        ModDataComponents.CardData cardData = cardStack.getOrDefault(
                ModDataComponents.CARD_DATA.get(), ModDataComponents.CardData.EMPTY);
        if (cardData.storedItem().isEmpty() || cardData.analysisValue() >= MAX_ANALYSIS_VALUE) return;

        cardStack.set(ModDataComponents.CARD_DATA.get(),
                new ModDataComponents.CardData(cardData.storedItem(), MAX_ANALYSIS_VALUE));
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
        // The menu reads and writes the same item handler, upgrade handler and ContainerData
        // instances this block entity uses.
        return new AnalyzerMenu(containerId, playerInventory, itemHandler, upgrades.getHandler(), data, ContainerLevelAccess.create(level, worldPosition));
    }

    /**
     * speedAccumulator is not saved, so it restarts at 0 after a reload. The AE node is written
     * into the same tag when present.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("progress", progress);
        tag.putBoolean("aePullEnabled", aePullEnabled);
        if (aeNodeHost != null) {
            Ae2Integration.saveNode(aeNodeHost, tag, registries);
        }
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        progress = tag.getInt("progress");
        // A tag without the aePullEnabled key loads with pulling enabled.
        aePullEnabled = !tag.contains("aePullEnabled") || tag.getBoolean("aePullEnabled");
        if (aeNodeHost != null) {
            Ae2Integration.loadNode(aeNodeHost, tag, registries);
        }
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        // The upgrades compound is only read when present; otherwise the upgrades keep their fresh
        // state.
        if (tag.contains("upgrades")) {
            upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        }
    }

    /**
     * Both removal and chunk unload tear down the AE node host so the grid does not keep a node
     * for a block entity that is gone.
     */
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

    /**
     * Sends the same data as a save, including inventory and energy, so clients can render the
     * card and slots.
     */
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

    /**
     * Drops the machine slots first, then the upgrade slots, at the block position. Nothing is
     * dropped while level is null.
     */
    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                        worldPosition.getZ(), itemHandler.getStackInSlot(i));
            }
            for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                        worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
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

    public Object getAeNodeHost() {
        return aeNodeHost;
    }

    public boolean isAePullEnabled() {
        return aePullEnabled;
    }

    /**
     * Does nothing when the value is unchanged. Otherwise it marks the block dirty and, on the
     * server, pushes a block update so clients see the new toggle.
     */
    public void setAePullEnabled(boolean enabled) {
        if (aePullEnabled == enabled) return;
        aePullEnabled = enabled;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }
}
