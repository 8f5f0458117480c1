/*
 * Turns input items into stored character counts and turns those counts back into any item whose
 * registry id the player types. Each tick with enough energy the server advances progress; every
 * PROCESS_TICKS of progress it removes one input item and adds one count for each allowed
 * character in that item's id. A manual confirm, or an active lock that is retried every tick,
 * spends 100 of each character per occurrence in the id, 1,000 mB of the tank fluid and, for the
 * lock path, energy, then places one item in the output slot. Component, tank, last-input and lock
 * state reach clients only through custom payloads sent to players whose open menu points at this
 * position, while energy and progress go through the ContainerData.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.CalculationCompositorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorComponentsPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLastInputPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorLockPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCalculationCompositorTankPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CalculationCompositorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.SpellUnlockData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class CalculationCompositorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Energy capacity and maximum receive rate are the same value, so one transfer can fill an
     * empty buffer.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;

    /**
     * One decomposition needs 100 progress steps, at 10,000 energy per powered tick before
     * upgrades scale it.
     */
    public static final int PROCESS_TICKS = 100;
    public static final int ENERGY_PER_TICK = 10_000;

    /**
     * The tank holds 1,000 crafts' worth of fluid.
     */
    public static final int FLUID_CAPACITY = 1_000_000;
    public static final int FLUID_PER_CRAFT = 1_000;

    /**
     * Cost per occurrence of a character in the target id, so a repeated character costs that much
     * again.
     */
    public static final int COMPONENTS_PER_CRAFT = 100;
    public static final int ENERGY_PER_AUTO_CRAFT = 10_000;

    private static final int SYNC_INTERVAL = 20;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * Each change to the input slot marks the chunk dirty and, on the server, sends a block
     * update.
     */
    private final ItemStackHandler inputHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            }
        }
    };

    /**
     * The tank accepts only non-empty META_ENERGY_SOURCE fluid, and on the server each change also
     * pushes a tank snapshot to open menus.
     */
    private final FluidTank fluidTank = new FluidTank(FLUID_CAPACITY,
            stack -> !stack.isEmpty() && stack.getFluid() == ModFluids.META_ENERGY_SOURCE.get()) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                syncTankToViewers();
            }
        }
    };

    /**
     * Steps completed toward the next decomposition; it is reset when the input empties or an item
     * is consumed.
     */
    private int progress = 0;

    /**
     * Carries the fractional part of the speed multiplier between ticks; with a multiplier of 1.5
     * the steps per tick go 1, 2, 1, 2.
     */
    private double speedAccumulator = 0;

    public final MachineUpgrades upgrades = new MachineUpgrades(this);

    /**
     * Character counts in insertion order, which the snapshot and the saved list both follow;
     * entries are removed rather than left at zero.
     */
    private final Map<Character, Long> components = new LinkedHashMap<>();
    /**
     * Raw text of the last confirm or lock request, stored even when the request then fails.
     */
    private String lastInput = "";
    private boolean locked = false;

    /**
     * Namespaced id that the lock crafts; it is only set after the id passed validation.
     */
    @Nullable
    private String lockedId = null;
    /**
     * Starts at zero, so the first server tick after load already sends a full sync.
     */
    private int syncTimer = 0;

    // Energy values are split into 16-bit halves for container sync.
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Low and high halves of 10,000,000 (0x989680) are 0x9680 and 0x98, rebuilt on the
                // client as high shifted left 16 plus low.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> progress;
                case 5 -> PROCESS_TICKS;
                default -> 0;
            };
        }

        // Writes are ignored; every value is computed from server state on read.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public CalculationCompositorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CALCULATION_COMPOSITOR.get(), pos, state);
        ModGameEvents.blacklistItemHandler(inputHandler);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CalculationCompositorBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    /**
     * Order per tick: advance or reset processing, try the locked craft, periodic sync, then the
     * lit state.
     */
    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // Upgrades can change the per-tick cost; the same scaled value is both checked and
        // consumed.
        int energyPerTick = upgrades.scaleEnergy(ENERGY_PER_TICK);

        ItemStack input = inputHandler.getStackInSlot(0);
        // An empty input clears progress and the carried fraction, marking dirty only when
        // something was non-zero.
        if (input.isEmpty()) {

            if (progress != 0 || speedAccumulator > 0) {
                progress = 0;
                speedAccumulator = 0;
                setChanged();
            }

        } else if (energyStorage.hasEnergy(energyPerTick)) {
            energyStorage.consumeEnergy(energyPerTick);
            speedAccumulator += upgrades.speedMultiplier();
            int steps = (int) speedAccumulator;
            speedAccumulator -= steps;
            progress += steps;

            // decomposeInput sets progress back to zero, so after the first completion the loop
            // exits and surplus steps from that tick do not carry over.
            while (progress >= PROCESS_TICKS) {
                progress -= PROCESS_TICKS;
                decomposeInput();
            }
            setChanged();
        }

        // The locked craft is attempted every tick, independent of whether an item is being
        // decomposed.
        if (locked && lockedId != null) {
            autoCraftLockedRecipe();
        }

        // Components and tank are re-sent every 20 ticks, in addition to the pushes made right
        // after each change.
        if (--syncTimer <= 0) {
            syncTimer = SYNC_INTERVAL;
            syncComponentsToViewers();
            syncTankToViewers();
        }

        BlockState curState = level.getBlockState(worldPosition);
        // The block shows as lit while processing or while a lock is held, and is only rewritten
        // when the value differs.
        boolean shouldLit = progress > 0 || locked;
        if (curState.getValue(CalculationCompositorBlock.LIT) != shouldLit) {
            level.setBlock(worldPosition, curState.setValue(CalculationCompositorBlock.LIT, shouldLit), Block.UPDATE_ALL);
        }
    }

    /**
     * Converts one input item into counts, for example minecraft:stone adds 2 each to n, e and t
     * and 1 each to m, i, c, r, a, f, the colon, s and o.
     */
    private void decomposeInput() {
        ItemStack stack = inputHandler.getStackInSlot(0);
        if (stack.isEmpty()) return;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            String s = id.toString();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (isComponentChar(c)) components.merge(c, 1L, Long::sum);
            }
        }
        // Writing the shrunk stack back through setStackInSlot fires onContentsChanged, so the
        // block update is sent.
        stack.shrink(1);
        inputHandler.setStackInSlot(0, stack);
        progress = 0;
        setChanged();
        syncComponentsToViewers();
    }

    /**
     * Allowed characters are lowercase letters, digits, underscore and colon; other id characters
     * such as '/', '.' or '-' are never counted, and ids containing them cannot be crafted.
     */
    public static boolean isComponentChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == ':';
    }

    /**
     * Checks run in a fixed order and the first failure is reported; every message is sent with
     * clearInput true.
     */
    public void confirmComposition(ServerPlayer player, String idString) {
        idString = idString == null ? "" : idString;
        lastInput = idString;
        setChanged();
        String id = idString.trim();
        if (id.isEmpty()) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_empty", "");
            return;
        }
        ResourceLocation parsed = ResourceLocation.tryParse(id);
        // Rejects text that does not parse, an id missing from the item registry, and air.
        if (parsed == null || !BuiltInRegistries.ITEM.containsKey(parsed) || BuiltInRegistries.ITEM.get(parsed) == Items.AIR) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_invalid", id);
            return;
        }
        if (isBlacklisted(parsed)) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_blacklisted", id);
            return;
        }
        // Crafting requires the parsed, namespaced id to be unlocked in the level's
        // SpellUnlockData.
        SpellUnlockData unlocks = SpellUnlockData.get(this.level);
        if (unlocks == null || !unlocks.isUnlocked(parsed.toString())) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_locked_required", id);
            return;
        }
        // Costs are taken from the trimmed typed text, not the namespaced form, so typing stone
        // needs 100 each of s, t, o, n and e with no charge for minecraft:.
        if (!hasComponents(id)) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_no_components", id);
            return;
        }
        if (fluidTank.getFluidAmount() < FLUID_PER_CRAFT) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_no_fluid", id);
            return;
        }

        ItemStack result = new ItemStack(BuiltInRegistries.ITEM.get(parsed));
        ItemStack current = outputHandler.getStackInSlot(0);
        // The output slot must be empty, or hold the same item below its max stack size.
        if (!current.isEmpty() && (!ItemStack.isSameItem(current, result) || current.getCount() >= current.getMaxStackSize())) {
            sendResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_output_full", id);
            return;
        }
        // All checks are done before this point, so components, fluid and the output slot change
        // together or not at all.
        consumeComponents(id);
        fluidTank.drain(FLUID_PER_CRAFT, IFluidHandler.FluidAction.EXECUTE);
        if (current.isEmpty()) {
            outputHandler.setStackInSlot(0, result);
        } else {
            // Growing the live stack does not fire onContentsChanged, so the following setChanged
            // marks the change.
            outputHandler.getStackInSlot(0).grow(1);
        }
        setChanged();
        syncComponentsToViewers();
        syncTankToViewers();
        sendResult(player, true, "gui.analysis_calibration_mod_1785553869.calculation_compositor_output", id);
    }

    /**
     * Any id containing creative in its namespace or path is refused, as are bedrock and the three
     * command block ids; null is not blacklisted.
     */
    public static boolean isBlacklisted(ResourceLocation id) {
        if (id == null) return false;
        String s = id.toString();
        if (s.contains("creative")) return true;
        return s.equals("minecraft:bedrock")
                || s.equals("minecraft:command_block")
                || s.equals("minecraft:chain_command_block")
                || s.equals("minecraft:repeating_command_block");
    }

    /**
     * While locked, any request unlocks regardless of the typed text, and the reply shows the
     * previously locked id.
     */
    public void toggleLock(ServerPlayer player, String idString) {
        idString = idString == null ? "" : idString;
        lastInput = idString;
        setChanged();
        String id = idString.trim();
        if (locked) {
            String lockedShown = lockedId == null ? id : lockedId;
            locked = false;
            lockedId = null;
            setChanged();
            syncLockToViewers();
            sendLockResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_unlocked", lockedShown);
            return;
        }
        // Setting a lock applies the same parse, blacklist and unlock checks as confirm, but not
        // component, fluid or output checks, which the per-tick craft handles.
        if (id.isEmpty()) {
            sendLockResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_empty", "");
            return;
        }
        ResourceLocation parsed = ResourceLocation.tryParse(id);
        if (parsed == null || !BuiltInRegistries.ITEM.containsKey(parsed) || BuiltInRegistries.ITEM.get(parsed) == Items.AIR) {
            sendLockResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_invalid", id);
            return;
        }
        if (isBlacklisted(parsed)) {
            sendLockResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_blacklisted", id);
            return;
        }
        SpellUnlockData unlocks = SpellUnlockData.get(this.level);
        if (unlocks == null || !unlocks.isUnlocked(parsed.toString())) {
            sendLockResult(player, false, "gui.analysis_calibration_mod_1785553869.calculation_compositor_locked_required", id);
            return;
        }
        locked = true;
        // The namespaced form is stored, so the auto-craft charges components for the namespace
        // and colon too.
        lockedId = parsed.toString();
        setChanged();
        syncLockToViewers();
        // Lock replies use clearInput false, so the typed text is kept.
        sendLockResult(player, true, "gui.analysis_calibration_mod_1785553869.calculation_compositor_locked", id);
    }

    /**
     * Blacklist and unlock are checked only when the lock is set; each tick this method only
     * requires components, scaled energy, fluid and output room, returning quietly when any is
     * missing.
     */
    private void autoCraftLockedRecipe() {
        String id = lockedId;
        if (id == null || id.isEmpty()) return;
        ResourceLocation parsed = ResourceLocation.tryParse(id);
        Item item = parsed != null ? BuiltInRegistries.ITEM.get(parsed) : Items.AIR;
        // The registry lookup yields air for an unknown key, and then the lock is dropped and
        // viewers are told.
        if (item == null || item == Items.AIR) {
            locked = false;
            lockedId = null;
            setChanged();
            syncLockToViewers();
            return;
        }
        if (!hasComponents(id)) return;
        int energyCost = upgrades.scaleEnergy(ENERGY_PER_AUTO_CRAFT);
        if (!energyStorage.hasEnergy(energyCost)) return;
        if (fluidTank.getFluidAmount() < FLUID_PER_CRAFT) return;
        ItemStack result = new ItemStack(item);
        ItemStack current = outputHandler.getStackInSlot(0);
        if (!current.isEmpty() && (!ItemStack.isSameItem(current, result) || current.getCount() >= current.getMaxStackSize())) {
            return;
        }
        // Each successful auto-craft yields one item per tick.
        consumeComponents(id);
        energyStorage.consumeEnergy(upgrades.scaleEnergy(ENERGY_PER_AUTO_CRAFT));
        fluidTank.drain(FLUID_PER_CRAFT, IFluidHandler.FluidAction.EXECUTE);
        if (current.isEmpty()) {
            outputHandler.setStackInSlot(0, result);
        } else {
            outputHandler.getStackInSlot(0).grow(1);
        }
        setChanged();
        syncComponentsToViewers();
        syncTankToViewers();
    }

    /**
     * Only players whose open CalculationCompositorMenu targets this position receive the payload.
     */
    public void syncLockToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        ClientboundCalculationCompositorLockPayload payload = buildLockSnapshot();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof CalculationCompositorMenu menu && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    private void syncLockToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, buildLockSnapshot());
    }

    /**
     * An absent lock id is sent as an empty string.
     */
    public ClientboundCalculationCompositorLockPayload buildLockSnapshot() {
        return new ClientboundCalculationCompositorLockPayload(locked, lockedId == null ? "" : lockedId);
    }

    public boolean isLocked() {
        return locked;
    }

    @Nullable
    public String getLockedId() {
        return lockedId;
    }

    /**
     * Counts occurrences of each character and requires 100 per occurrence; minecraft:stone needs
     * 200 each of n, e and t and 100 of every other character in it. Any character outside the
     * allowed set fails at once.
     */
    private boolean hasComponents(String id) {
        Map<Character, Integer> required = new HashMap<>();
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (!isComponentChar(c)) return false;
            required.merge(c, 1, Integer::sum);
        }
        for (Map.Entry<Character, Integer> entry : required.entrySet()) {
            long amount = entry.getValue() * (long) COMPONENTS_PER_CRAFT;
            if (components.getOrDefault(entry.getKey(), 0L) < amount) return false;
        }
        return true;
    }

    /**
     * Subtracts 100 per occurrence and removes a character whose count reaches zero or below; with
     * 250 of t, crafting minecraft:stone leaves 50.
     */
    private void consumeComponents(String id) {
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            long left = components.getOrDefault(c, 0L) - COMPONENTS_PER_CRAFT;
            if (left <= 0) components.remove(c);
            else components.put(c, left);
        }
    }

    /**
     * Uses the main hand only; the held container is first emptied into the tank, up to 1,000 mB,
     * and only if that fails and the tank has fluid is it filled from the tank instead.
     */
    public void handleFluidClick(ServerPlayer player) {
        if (level == null || level.isClientSide) return;
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) return;
        FluidActionResult emptied = FluidUtil.tryEmptyContainer(held, fluidTank, FLUID_PER_CRAFT, player, true);
        if (emptied.isSuccess()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, emptied.getResult());
            setChanged();
            syncTankToViewers();
            return;
        }
        if (!fluidTank.isEmpty()) {
            FluidActionResult filled = FluidUtil.tryFillContainer(held, fluidTank, FLUID_PER_CRAFT, player, true);
            if (filled.isSuccess()) {
                VoidDissolverBlockEntity.placeResult(player, held, filled.getResult());
                setChanged();
                syncTankToViewers();
            }
        }
    }

    /**
     * A null player sends nothing and a null item id becomes an empty string.
     */
    private void sendResult(ServerPlayer player, boolean success, String messageKey, String itemId, boolean clearInput) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundCalculationCompositorResultPayload(success, messageKey, itemId == null ? "" : itemId, clearInput));
    }

    private void sendResult(ServerPlayer player, boolean success, String messageKey, String itemId) {
        sendResult(player, success, messageKey, itemId, true);
    }

    private void sendLockResult(ServerPlayer player, boolean success, String messageKey, String itemId) {
        sendResult(player, success, messageKey, itemId, false);
    }

    /**
     * Only positive counts are listed, in the map's insertion order.
     */
    public List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> buildComponentSnapshot() {
        List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> snapshot = new ArrayList<>();
        for (Map.Entry<Character, Long> entry : components.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                snapshot.add(new ClientboundCalculationCompositorComponentsPayload.ComponentEntry(entry.getKey(), entry.getValue()));
            }
        }
        return snapshot;
    }

    public void syncComponentsToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        List<ClientboundCalculationCompositorComponentsPayload.ComponentEntry> entries = buildComponentSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CalculationCompositorMenu menu && worldPosition.equals(menu.getMachinePos())) {
                // Each player gets a new payload wrapping the same snapshot list.
                PacketDistributor.sendToPlayer(player, new ClientboundCalculationCompositorComponentsPayload(entries));
            }
        }
    }

    private void syncComponentsToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundCalculationCompositorComponentsPayload(buildComponentSnapshot()));
    }

    public void syncLastInputToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        ClientboundCalculationCompositorLastInputPayload payload = new ClientboundCalculationCompositorLastInputPayload(getLastInput());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CalculationCompositorMenu menu && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncLastInputToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, new ClientboundCalculationCompositorLastInputPayload(getLastInput()));
    }

    public void syncTankToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        ClientboundCalculationCompositorTankPayload payload = buildTankSnapshot();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof CalculationCompositorMenu menu && worldPosition.equals(menu.getMachinePos())) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncTankToPlayer(ServerPlayer player) {
        if (player == null) return;
        PacketDistributor.sendToPlayer(player, buildTankSnapshot());
    }

    public ClientboundCalculationCompositorTankPayload buildTankSnapshot() {
        return new ClientboundCalculationCompositorTankPayload(fluidTank.getFluid(), fluidTank.getCapacity());
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getInputHandler() {
        return inputHandler;
    }

    public ItemStackHandler getOutputHandler() {
        return outputHandler;
    }

    public FluidTank getFluidHandler() {
        return fluidTank;
    }

    /**
     * Returns the live map, so changes made by callers affect the machine directly.
     */
    public Map<Character, Long> getComponents() {
        return components;
    }

    /**
     * Never returns null.
     */
    public String getLastInput() {
        return lastInput == null ? "" : lastInput;
    }

    public long getComponentCount(char c) {
        return components.getOrDefault(c, 0L);
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.calculation_compositor");
    }

    /**
     * On the server the opening player is sent all four custom snapshots, since these never go
     * through ContainerData.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        CalculationCompositorMenu menu = new CalculationCompositorMenu(
                containerId, playerInventory, inputHandler, outputHandler, upgrades.getHandler(), data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable()
        );
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                server.execute(() -> {
                    syncComponentsToPlayer(sp);
                    syncTankToPlayer(sp);
                    syncLastInputToPlayer(sp);
                    syncLockToPlayer(sp);
                });
            }
        }
        return menu;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Components are saved as a list of character code and count pairs, skipping non-positive
        // counts; locked_id is written only while set.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("input", inputHandler.serializeNBT(registries));
        tag.put("output", outputHandler.serializeNBT(registries));
        CompoundTag tankTag = new CompoundTag();
        fluidTank.writeToNBT(registries, tankTag);
        tag.put("fluid_tank", tankTag);
        tag.putInt("progress", progress);
        ListTag componentList = new ListTag();
        for (Map.Entry<Character, Long> entry : components.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.putInt("c", entry.getKey());
                entryTag.putLong("n", entry.getValue());
                componentList.add(entryTag);
            }
        }
        tag.put("components", componentList);
        tag.putString("last_input", lastInput == null ? "" : lastInput);
        tag.putBoolean("locked", locked);
        if (lockedId != null) tag.putString("locked_id", lockedId);
        tag.put("upgrades", upgrades.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("input")) inputHandler.deserializeNBT(registries, tag.getCompound("input"));
        if (tag.contains("output")) outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        if (tag.contains("fluid_tank")) fluidTank.readFromNBT(registries, tag.getCompound("fluid_tank"));
        // Saved progress is clamped to the range 0 to PROCESS_TICKS.
        progress = Math.max(0, Math.min(PROCESS_TICKS, tag.getInt("progress")));
        components.clear();
        // Reads the list as compound entries, dropping any whose character is outside the allowed
        // set or whose count is not positive.
        for (Tag t : tag.getList("components", 10)) {
            CompoundTag entryTag = (CompoundTag) t;
            char c = (char) entryTag.getInt("c");
            long n = entryTag.getLong("n");
            if (isComponentChar(c) && n > 0) components.put(c, n);
        }
        // A missing key reads as an empty string, so older saves load with no last input.
        lastInput = tag.getString("last_input");
        locked = tag.getBoolean("locked");
        lockedId = tag.contains("locked_id") ? tag.getString("locked_id") : null;
        if (tag.contains("upgrades")) upgrades.deserializeNBT(registries, tag.getCompound("upgrades"));
    }

    /**
     * The chunk and update data carry no machine state; clients get GUI state from the custom
     * payloads.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so block updates deliver an empty tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
