/*
 * Turns colloid blocks whose stored data names a registered entity type into that type's spawn
 * egg, driven by stored energy. Each server tick runs `serverTick`. When nothing is in progress,
 * `startFromInput` takes one input item and parks the egg in `pendingOutput`. On later ticks,
 * energy is spent and `progress` advances by the upgrade speed multiplier until `completeOutput`
 * moves the egg into the output slot. `progress`, `speedAccumulator` and `pendingOutput` are the
 * shared state between these steps. The item handlers, energy, progress, upgrades and the pending
 * egg are saved to NBT, and a six-entry `ContainerData` exposes energy and progress to the menu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LivingExtractorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * 生物提取机 - 将胶质方块消耗为生怪蛋。
 */
public class LivingExtractorBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * MAX_RECEIVE equals the capacity, so a single insert can fill an empty machine.
     */
    public static final int ENERGY_CAPACITY = 100_000_000;
    public static final int MAX_RECEIVE = 100_000_000;
    /**
     * Base cost before `upgrades.scaleEnergy` adjusts it; it is charged on every tick that makes
     * progress.
     */
    public static final int ENERGY_PER_TICK = 1_000; // FE per tick
    /**
     * Progress units needed per egg: at speed multiplier 1.0 that is 100 ticks and 100 × 1,000 =
     * 100,000 FE before upgrade scaling.
     */
    public static final int PROCESS_TICKS = 100;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * Accepts only colloid blocks whose data resolves to a registered entity type, so unusable
     * stacks are refused at insertion.
     */
    private final ItemStackHandler inputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.COLLOID_BLOCK.get()) && getEntityType(stack) != null;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the chunk dirty for saving, then on the server pushes a block update with flag
            // 3, which notifies neighbours and clients.
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };
    // 单槽输出
    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false; // 不支持插入，只作为输出
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide()) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };
    /**
     * Counts toward PROCESS_TICKS for the egg in `pendingOutput` and is reset to 0 on every start
     * and completion.
     */
    private int progress = 0;
    // 速度累加器 - 累加升级速度倍率，整数部分计入进度，小数部分保留
    private double speedAccumulator = 0.0;

    /**
     * Supplies the energy scaling, speed multiplier, upgrade slot handler and its own NBT used
     * below.
     */
    public final MachineUpgrades upgrades;

    /**
     * 当前正在提取的等待输出到槽位的一份。null 表示当前无待输出物品。
     */
    @Nullable
    private ItemStack pendingOutput = null;

    public LivingExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LIVING_EXTRACTOR.get(), pos, state);
        this.upgrades = new MachineUpgrades(this);
        ModGameEvents.blacklistItemHandler(this.inputHandler);
        ModGameEvents.blacklistItemHandler(this.outputHandler);
    }

    /**
     * Ticker entry point; all work happens on the logical server.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, LivingExtractorBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide()) return;

        boolean shouldRun = false;
        // Computed once so the spend check, the spend itself and the lit check all use the same
        // scaled cost.
        int epTick = upgrades.scaleEnergy(ENERGY_PER_TICK);

        // 有待输出的物品：每 tick 消耗能量推进进度，满后完成提取
        if (pendingOutput != null) {
            // With too little energy nothing is spent and progress stays put, so the job pauses
            // rather than resets.
            if (energyStorage.hasEnergy(epTick)) {
                energyStorage.consumeEnergy(epTick);
                setChanged();
                // Example with multiplier 1.5: tick one raises the accumulator to 1.5, adds 1 to
                // progress and keeps 0.5; tick two reaches 2.0 and adds 2, giving 3 progress every
                // 2 ticks.
                speedAccumulator += upgrades.speedMultiplier();
                int ticksGained = (int) speedAccumulator;
                progress += ticksGained;
                speedAccumulator -= ticksGained;
                if (progress >= PROCESS_TICKS) {
                    completeOutput();
                } else {
                    shouldRun = true;
                }
            }
            // 能量不足，暂停，lit=false
        } else {
            // 当前无待输出：从输入槽取胶质方块尝试开启提取
            speedAccumulator = 0; // 重置速度
            startFromInput();
            if (pendingOutput != null) {
                shouldRun = true;
            }
        }

        // The state is re-read from the level rather than taken from the ticker argument, and it
        // is written only when LIT actually changes, to avoid needless block updates.
        BlockState state = level.getBlockState(worldPosition);
        // Lit only if work is under way and the next tick's cost is affordable, so a machine that
        // just ran dry goes dark.
        boolean newLit = shouldRun && energyStorage.hasEnergy(epTick);
        if (state.getValue(LivingExtractorBlock.LIT) != newLit) {
            level.setBlock(worldPosition, state.setValue(LivingExtractorBlock.LIT, newLit), 3);
        }
    }

    /**
     * 从输入槽物品开启提取。
     */
    private void startFromInput() {
        ItemStack input = inputHandler.getStackInSlot(0);
        if (input.isEmpty() || !input.is(ModItems.COLLOID_BLOCK.get())) return;

        EntityType<?> entityType = getEntityType(input);
        if (entityType == null) return;

        // Returns null for entity types with no spawn egg; those inputs stay in the slot
        // untouched.
        net.minecraft.world.item.SpawnEggItem spawnEgg = net.minecraft.world.item.SpawnEggItem.byId(entityType);
        if (spawnEgg == null) return;

        ItemStack result = new ItemStack(spawnEgg);

        // 检查输出槽是否能放入此产物
        ItemStack currentOutput = outputHandler.getStackInSlot(0);
        // Room is checked before the input is consumed, so input is only spent when the output
        // could take the egg at start time.
        boolean canPutInOutput = currentOutput.isEmpty() ||
                (ItemStack.isSameItemSameComponents(currentOutput, result) &&
                        currentOutput.getCount() < currentOutput.getMaxStackSize());
        if (!canPutInOutput) return;

        // 消耗一份输入，启动提取
        input.shrink(1);
        pendingOutput = result;
        progress = 0;
        setChanged();
    }

    /**
     * 提取完成时将产物放入输出槽（或合并到已有堆叠）。
     */
    private void completeOutput() {
        if (pendingOutput == null) return;
        ItemStack currentOutput = outputHandler.getStackInSlot(0);
        // An empty slot takes the egg directly; a matching stack with room grows by the pending
        // count. `setStackInSlot` then fires `onContentsChanged`, which sends the update.
        if (currentOutput.isEmpty()) {
            outputHandler.setStackInSlot(0, pendingOutput);
        } else if (ItemStack.isSameItemSameComponents(currentOutput, pendingOutput) &&
                currentOutput.getCount() < currentOutput.getMaxStackSize()) {
            currentOutput.grow(pendingOutput.getCount());
            outputHandler.setStackInSlot(0, currentOutput);
        }
        // The pending item and progress are reset so the next tick can start a new job from the
        // input.
        pendingOutput = null;
        progress = 0;
        setChanged();
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    @Nullable
    private EntityType<?> getEntityType(ItemStack stack) {
        // Requires a non-empty COLLOID_DATA component whose `typeId` parses as a resource location
        // present in the entity registry. The `containsKey` check keeps unknown ids from resolving
        // to the registry's fallback entry.
        ModDataComponents.ColloidData data = stack.get(ModDataComponents.COLLOID_DATA.get());
        if (data == null || data.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.tryParse(data.typeId());
        if (rl == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(rl)) return null;
        return BuiltInRegistries.ENTITY_TYPE.get(rl);
    }

    public ItemStackHandler getInputHandler() {
        return inputHandler;
    }

    public ItemStackHandler getOutputHandler() {
        return outputHandler;
    }

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            // Container data values are synced as 16-bit numbers, so each 32-bit energy value is
            // split into halves. For example, 100,000,000 gives low 57,600 and high 1,525, and low
            // + high × 65,536 rebuilds it.
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> progress;
                case 5 -> PROCESS_TICKS;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Only progress can be written back; writes to any other index are ignored.
            if (index == 4) progress = value;
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.living_extractor");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu shares the live handlers and `data` rather than copies, so slot changes and
        // progress show directly. The level access ties the menu to this block's position.
        return new cn.lanvovik.analysis_calibration_mod_1785553869.screen.LivingExtractorMenu(
                containerId,
                playerInventory,
                inputHandler,
                outputHandler,
                upgrades.getHandler(),
                data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("input", inputHandler.serializeNBT(registries));
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putInt("progress", progress);
        tag.put("upgrades", upgrades.serializeNBT(registries));
        // The key is written only for a pending egg, so its absence on load means no job in
        // progress.
        if (pendingOutput != null) {
            tag.put("pendingOutput", pendingOutput.saveOptional(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, so older or empty tags load with no energy.
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("input")) inputHandler.deserializeNBT(registries, tag.getCompound("input"));
        if (tag.contains("output")) outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        // Clamped to 0..PROCESS_TICKS, so a corrupted value cannot go negative or skip past
        // completion.
        progress = Math.max(0, Math.min(PROCESS_TICKS, tag.getInt("progress")));
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        pendingOutput = tag.contains("pendingOutput")
                ? ItemStack.parse(registries, tag.get("pendingOutput")).orElse(null)
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // An empty tag means chunk loads and `getUpdatePacket` packets carry no machine data to
        // clients.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops every input, output and upgrade slot, plus any paid-for pending egg, at the block's
     * position.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < inputHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), inputHandler.getStackInSlot(i));
        }
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), outputHandler.getStackInSlot(i));
        }
        for (int i = 0; i < upgrades.getHandler().getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
        }
        if (pendingOutput != null) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), pendingOutput);
        }
    }
}
