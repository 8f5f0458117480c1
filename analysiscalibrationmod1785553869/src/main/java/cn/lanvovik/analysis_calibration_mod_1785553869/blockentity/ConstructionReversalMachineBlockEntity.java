/*
 * Runs a machine that turns one item in its input slot into a product item picked from candidates.
 * The candidates come from a map, built once on the first server tick, from each single-ingredient
 * non-crafting recipe. The menu calls switchProduct and confirmCraft to set the selection and the
 * crafting flag. serverTick then drains energy per tick and advances progress until one input
 * becomes one product, then clears the flag. Candidate list, selected index and crafting flag
 * reach only the players with this machine's menu open, through a custom payload; energy and
 * progress travel through ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.ConstructionReversalMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.jei.ReverseCraftingRecipe;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundConstructionReversalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.ConstructionReversalMachineMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 建造反向机 BlockEntity：
 * - 1 个输入槽 + 1 个输出槽 + 升级槽
 * - 转换过程中按 tick 消耗能量
 * - 界面：产物切换 + 确认转换
 */
public class ConstructionReversalMachineBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Receive limit equals capacity, so a single transfer can fill an empty buffer completely.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    /** 转换过程持续消耗 */
    public static final int ENERGY_PER_TICK = 1_000;
    /** 单次转换所需 ticks */
    public static final int PROCESS_TICKS = 100;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * Any item is accepted here; an item with no candidates simply never starts a conversion.
     */
    private final ItemStackHandler inputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return true; // 输入槽：任意物品，由配方决定是否可转换
        }
        @Override
        protected void onContentsChanged(int slot) {
            // Candidate list and selection depend on the input item, so every change pushes both a
            // block update and a payload to open menus.
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
                syncToClient();
            }
        }
    };

    /**
     * The machine fills this slot through setStackInSlot in completeConversion, which does not
     * consult isItemValid.
     */
    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return false; // 输出槽：仅机器产出
        }
        @Override
        protected void onContentsChanged(int slot) {
            // Only a block update is sent here, since the candidate payload does not depend on the
            // output slot.
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            }
        }
    };

    /**
     * Ticks of work done on the current conversion, 0 to PROCESS_TICKS.
     */
    private int progress = 0;
    /**
     * Holds the fractional part of the speed multiplier between ticks so non-integer speeds still
     * add up correctly.
     */
    private double speedAccumulator = 0.0;

    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    /**
     * Input item to ordered product list; every method that reads it treats null as an empty list.
     */
    @Nullable private Map<Item, List<Item>> forwardMap = null;
    @Nullable private Item selectedProduct = null;
    /**
     * Set by confirmCraft and cleared after one conversion, on a product switch, or when the
     * selection stops matching the input.
     */
    private boolean crafting = false;

    /**
     * Menu data slots carry short values, so the 32-bit energy numbers are split into low and high
     * 16-bit halves. For example, 10,000,000 (0x989680) is sent as index 0 = 0x9680 (38528) and
     * index 1 = 0x98 (152), and the receiver rebuilds it as low | high << 16.
     */
    private final ContainerData data = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> progress;
                case 5 -> PROCESS_TICKS;
                case 6 -> crafting ? 1 : 0;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {
            // Only progress can be written back; every other index is computed from machine state.
            if (index == 4) progress = value;
        }
        @Override public int getCount() { return 7; }
    };

    public ConstructionReversalMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONSTRUCTION_REVERSAL_MACHINE.get(), pos, state);
        ModGameEvents.blacklistItemHandler(inputHandler);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state,
                             ConstructionReversalMachineBlockEntity be) {
        // All machine logic runs on the server; client copies get state only through sync.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide) return;

        ensureForwardMap();

        ItemStack input = inputHandler.getStackInSlot(0);
        List<Item> candidates = input.isEmpty() ? List.of() : forwardMap.getOrDefault(input.getItem(), List.of());

        // A selection that no longer fits the current input is dropped, and any run is cancelled,
        // so swapping the input item stops an active conversion.
        if (selectedProduct != null && !candidates.contains(selectedProduct)) {
            selectedProduct = null;
            crafting = false;
        }
        if (selectedProduct == null && !candidates.isEmpty()) {
            selectedProduct = candidates.get(0);
        }

        boolean running = false;
        // With no energy the tick is skipped but progress is kept, because the reset branch below
        // is reached only when the other conditions fail.
        if (crafting && selectedProduct != null && !input.isEmpty() && hasOutputSpace(selectedProduct)) {
            int energyPerTick = upgrades.scaleEnergy(ENERGY_PER_TICK);
            if (energyStorage.hasEnergy(energyPerTick)) {
                energyStorage.consumeEnergy(energyPerTick);
                // With a multiplier of 1.5, the first tick gives an accumulator of 1.5, so
                // progress gains 1 and 0.5 carries over. The next tick reaches 2.0, so progress
                // gains 2 and the carry returns to 0.
                speedAccumulator += upgrades.speedMultiplier();
                progress += (int) speedAccumulator;
                speedAccumulator -= (int) speedAccumulator;
                setChanged();

                if (progress >= PROCESS_TICKS) {
                    progress = 0;
                    speedAccumulator = 0.0;
                    completeConversion(selectedProduct);
                    // Each confirm yields exactly one product; the player must confirm again for
                    // the next item.
                    crafting = false;
                }
                running = true;
            }
        } else if (progress > 0 || speedAccumulator > 0) {
            progress = 0;
            speedAccumulator = 0.0;
            setChanged();
        }

        BlockState state = level.getBlockState(worldPosition);
        // The block state is written only when LIT actually changes, avoiding a block update every
        // tick.
        if (state.getValue(ConstructionReversalMachineBlock.LIT) != running) {
            level.setBlock(worldPosition, state.setValue(ConstructionReversalMachineBlock.LIT, running), 3);
        }
    }

    private void ensureForwardMap() {
        if (forwardMap != null) return;
        // LinkedHashMap keeps recipe iteration order, so each candidate list, and the index sent
        // to clients, is stable for as long as this map exists.
        forwardMap = new LinkedHashMap<>();
        if (level == null) return;
        for (ReverseCraftingRecipe r : collectReverseRecipes(level.getRecipeManager(), level.registryAccess())) {
            List<Item> products = forwardMap.computeIfAbsent(r.rawMaterial().getItem(), k -> new ArrayList<>());
            // Several recipes can give the same pair, so each product is listed once per input
            // item.
            if (!products.contains(r.product().getItem())) products.add(r.product().getItem());
        }
    }

    /**
     * True when the slot can take one more unit of the product: it is empty, or holds the same
     * item below its max stack size.
     */
    private boolean hasOutputSpace(Item product) {
        ItemStack out = outputHandler.getStackInSlot(0);
        if (out.isEmpty()) return true;
        if (!out.is(product)) return false;
        return out.getCount() < out.getMaxStackSize();
    }

    /**
     * The caller has already checked hasOutputSpace, so the product always fits. The stacks are
     * written back with setStackInSlot so the handlers' change callbacks fire.
     */
    private void completeConversion(Item product) {
        ItemStack input = inputHandler.getStackInSlot(0);
        input.shrink(1);
        if (input.isEmpty()) inputHandler.setStackInSlot(0, ItemStack.EMPTY);
        else inputHandler.setStackInSlot(0, input);

        ItemStack out = outputHandler.getStackInSlot(0);
        if (out.isEmpty()) {
            outputHandler.setStackInSlot(0, new ItemStack(product));
        } else if (out.is(product)) {
            out.grow(1);
            outputHandler.setStackInSlot(0, out);
        }
        progress = 0;
        setChanged();
    }

    /**
     * Cycles to the next candidate and wraps around; with three candidates and index 2 selected,
     * the next is index 0. This clears crafting, so the next tick also resets progress.
     */
    public void switchProduct() {
        ItemStack input = inputHandler.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<Item> candidates = forwardMap == null ? List.of() : forwardMap.getOrDefault(input.getItem(), List.of());
        if (candidates.size() <= 1) return;
        int idx = selectedProduct == null ? 0 : candidates.indexOf(selectedProduct);
        if (idx < 0) idx = 0;
        int next = (idx + 1) % candidates.size();
        selectedProduct = candidates.get(next);
        crafting = false;
        setChanged();
        syncToClient();
    }

    public void confirmCraft() {
        ItemStack input = inputHandler.getStackInSlot(0);
        if (input.isEmpty()) return;
        List<Item> candidates = forwardMap == null ? List.of() : forwardMap.getOrDefault(input.getItem(), List.of());
        // Without a valid selection the first candidate is used; when the input has no candidates,
        // nothing is started.
        if (selectedProduct == null || !candidates.contains(selectedProduct)) selectedProduct = candidates.isEmpty() ? null : candidates.get(0);
        if (selectedProduct != null) {
            crafting = true;
            setChanged();
            syncToClient();
        }
    }

    /**
     * Accepts only recipes that are not of the crafting type and have exactly one ingredient
     * matching exactly one item stack. The result must be a single item different from that input.
     * An ingredient matching several items, such as a tag, is skipped. A null manager yields an
     * empty list.
     */
    public static List<ReverseCraftingRecipe> collectReverseRecipes(RecipeManager recipeManager, HolderLookup.Provider registries) {
        List<ReverseCraftingRecipe> result = new ArrayList<>();
        if (recipeManager == null) return result;
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            Recipe<?> recipe = holder.value();
            if (recipe == null) continue;
            if (recipe.getType() == RecipeType.CRAFTING) continue;
            List<Ingredient> ingredients = recipe.getIngredients();
            if (ingredients.size() != 1) continue;
            Ingredient ingredient = ingredients.get(0);
            if (ingredient == null || ingredient.hasNoItems()) continue;
            ItemStack[] items = ingredient.getItems();
            if (items.length != 1) continue;
            ItemStack inputStack = items[0];
            if (inputStack.isEmpty()) continue;
            ItemStack resultStack = recipe.getResultItem(registries);
            if (resultStack.isEmpty() || resultStack.getCount() != 1) continue;
            Item rawItem = inputStack.getItem();
            Item productItem = resultStack.getItem();
            if (rawItem == productItem) continue;
            result.add(new ReverseCraftingRecipe(
                    new ItemStack(productItem),
                    new ItemStack(rawItem)
            ));
        }
        return result;
    }

    // ── Forge Energy ──
    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    // ── 物品接口 ──
    public ItemStackHandler getInputHandler() { return inputHandler; }
    public ItemStackHandler getOutputHandler() { return outputHandler; }
    /**
     * Index layout matches the switch in data.get: energy halves, capacity halves, progress, total
     * ticks, crafting flag.
     */
    public ContainerData getContainerData() { return data; }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.construction_reversal_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The candidate payload is handed to the server executor for the opening player, on top of
        // what syncToClient sends later.
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) server.execute(() -> syncToPlayer(sp));
        }
        return new ConstructionReversalMachineMenu(
                containerId, playerInventory, inputHandler, outputHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable()
        );
    }

    /**
     * Returns new count-one stacks in map order, which is the order the selected index refers to.
     */
    public List<ItemStack> getCraftableProducts() {
        ItemStack input = inputHandler.getStackInSlot(0);
        if (input.isEmpty()) return List.of();
        List<Item> candidates = forwardMap == null ? List.of() : forwardMap.getOrDefault(input.getItem(), List.of());
        List<ItemStack> list = new ArrayList<>();
        for (Item it : candidates) list.add(new ItemStack(it));
        return list;
    }

    public int getSelectedProductIndex() {
        ItemStack input = inputHandler.getStackInSlot(0);
        // Both "nothing selected" and "first candidate" come out as 0.
        if (input.isEmpty() || selectedProduct == null) return 0;
        List<Item> candidates = forwardMap == null ? List.of() : forwardMap.getOrDefault(input.getItem(), List.of());
        int idx = candidates.indexOf(selectedProduct);
        return idx < 0 ? 0 : idx;
    }

    /**
     * Sends only to players whose open menu is this machine's menu at this position, so other
     * machines' screens are not overwritten.
     */
    public void syncToClient() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        var payload = new ClientboundConstructionReversalSyncPayload(
                worldPosition.immutable(), getCraftableProducts(), getSelectedProductIndex(), crafting);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof ConstructionReversalMachineMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundConstructionReversalSyncPayload(
                worldPosition.immutable(), getCraftableProducts(), getSelectedProductIndex(), crafting));
    }

    public boolean isCrafting() { return crafting; }

    // ── NBT 持久化 ──

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("inputs", inputHandler.serializeNBT(registries));
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putInt("progress", progress);
        tag.put("upgrades", upgrades.serializeNBT(registries));
        tag.putBoolean("crafting", crafting);
        if (selectedProduct != null)
            tag.putString("selectedProduct", BuiltInRegistries.ITEM.getKey(selectedProduct).toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("inputs")) inputHandler.deserializeNBT(registries, tag.getCompound("inputs"));
        if (tag.contains("output")) outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        // Progress from disk is clamped to 0..PROCESS_TICKS.
        progress = Math.max(0, Math.min(PROCESS_TICKS, tag.getInt("progress")));
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
        crafting = tag.getBoolean("crafting");
        // The restored product is checked against the input's candidates on the next tick and
        // dropped if it no longer fits.
        if (tag.contains("selectedProduct")) {
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("selectedProduct"));
            Item it = BuiltInRegistries.ITEM.get(id);
            selectedProduct = it;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Client copies receive no fields from the chunk or update tag; their state arrives
        // through ContainerData and the sync payload.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so the sendBlockUpdated calls above carry the
        // same empty tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Drops each slot of the input, output and upgrade handlers at the block's position; nothing
     * happens while level is null.
     */
    public void dropContents() {
        if (level != null) {
            for (int i = 0; i < inputHandler.getSlots(); i++)
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), inputHandler.getStackInSlot(i));
            for (int i = 0; i < outputHandler.getSlots(); i++)
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), outputHandler.getStackInSlot(i));
            for (int i = 0; i < upgrades.getHandler().getSlots(); i++)
                Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), upgrades.getHandler().getStackInSlot(i));
        }
    }
}
