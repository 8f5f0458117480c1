/*
 * Block entity for a simulator block that stores energy, turns void energy crystals into coins for
 * every player viewing it, sells neural tokens for gold coins, and starts, buys for and resets
 * battles using per-player data attachments and a server-wide battle record. The static ticker
 * calls serverTick each server tick, which converts crystals, keeps the block's lit state equal to
 * whether a battle is active and, every 20 ticks, pushes a sync payload to current viewers. Menu
 * actions call startBattle, buyMob, buyBuff, extractToken and resetData, and each successful
 * action re-syncs the acting player. Viewers are found by matching an open menu's machine position
 * to this block's position.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LegionWarSimulatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLegionWarSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LegionWarSimulatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarBattleData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarManager;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class LegionWarSimulatorBlockEntity extends BlockEntity implements MenuProvider {

    public static final int ENERGY_CAPACITY = 100_000_000;
    public static final int MAX_RECEIVE = 100_000_000;
    public static final int CRYSTAL_CONVERSION = 2;
    public static final int CRYSTAL_SLOT_LIMIT = 64;
    public static final int TOKEN_SLOT_INDEX = 0;

    /**
     * Both limits are 100,000,000, so a single insert can fill an empty buffer in one step.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * Single crystal slot capped at 64 that accepts only void energy crystals; any change marks
     * the block entity dirty so it is saved.
     */
    private final ItemStackHandler crystalHandler = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public int getSlotLimit(int slot) { return CRYSTAL_SLOT_LIMIT; }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.VOID_ENERGY_CRYSTAL.get());
        }
    };
    /**
     * Single slot that accepts only neural tokens; extractToken fills it and it must be empty
     * before another token can be bought.
     */
    private final ItemStackHandler tokenHandler = new ItemStackHandler(1) {
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.NEURAL_TOKEN.get());
        }
    };

    // Energy values are split into low/high 16-bit halves for menu sync
    private final ContainerData data = new ContainerData() {
        // Worked example: a full buffer of 100,000,000 is 0x05F5E100, so index 0 gives 57600 and
        // index 1 gives 1525, and 1525 * 65536 + 57600 rebuilds the value. Index 4 is a 0/1 battle
        // flag and index 5 clamps the long cooldown to int.
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> isBattleActive() ? 1 : 0;
                case 5 -> (int) Math.min(Integer.MAX_VALUE, settleCooldownTicks());
                default -> 0;
            };
        }
        // Writes are ignored, so the menu can read these values but never change them.
        @Override public void set(int index, int value) {}
        @Override public int getCount() { return 6; }
    };

    /**
     * Ticks between periodic viewer syncs, about one second at 20 ticks per second.
     */
    private static final int SYNC_INTERVAL = 20;
    private int syncCounter = 0;

    public LegionWarSimulatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LEGION_WAR_SIMULATOR.get(), pos, state);
        ModGameEvents.blacklistItemHandler(crystalHandler);
        ModGameEvents.blacklistItemHandler(tokenHandler);
    }

    /**
     * Static ticker entry point; all logic runs only on the server.
     */
    public static void tick(Level level, BlockPos pos, BlockState state,
                            LegionWarSimulatorBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    /**
     * Order per tick: crystal conversion first, then the lit state, then the periodic sync, so a
     * conversion is visible to viewers right away.
     */
    private void serverTick() {
        if (level == null || level.isClientSide()) return;
        crystalToCoinsIfReady();
        setLit(isBattleActive());
        if (++syncCounter >= SYNC_INTERVAL) {
            syncCounter = 0;
            syncToViewers();
        }
    }

    /**
     * Needs at least 2 crystals in slot 0, and every player viewing this machine gets 1 coin.
     * Exactly 2 crystals are removed afterwards, however many players were credited: with 3
     * viewers and 5 crystals, each viewer gains 1 coin and 3 crystals remain. With no viewers,
     * nothing is consumed.
     */
    private void crystalToCoinsIfReady() {
        if (level == null || level.isClientSide()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        if (crystalHandler.getStackInSlot(TOKEN_SLOT_INDEX).getCount() < CRYSTAL_CONVERSION) return;

        boolean credited = false;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof LegionWarSimulatorMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                LegionWarData d = p.getData(ModAttachments.getLegionWar());
                p.setData(ModAttachments.getLegionWar(), d.withCoins(d.coins() + 1));
                credited = true;
            }
        }
        // Crystals are only taken when someone was credited, so an unwatched machine keeps its
        // crystals.
        if (credited) {
            crystalHandler.extractItem(TOKEN_SLOT_INDEX, CRYSTAL_CONVERSION, false);
            setChanged();
            syncToViewers();
        }
    }

    /**
     * Costs 1 gold coin for 1 neural token, and only while no battle runs and the token slot is
     * empty, so at most one token can sit in the slot.
     */
    public void extractToken(ServerPlayer player) {
        if (level == null || level.isClientSide()) return;
        if (isBattleActive()) return;
        if (!tokenHandler.getStackInSlot(TOKEN_SLOT_INDEX).isEmpty()) return;

        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        if (data.goldCoins() < 1) return;

        player.setData(ModAttachments.getLegionWar(), data.withGoldCoins(data.goldCoins() - 1));
        tokenHandler.setStackInSlot(TOKEN_SLOT_INDEX, new ItemStack(ModItems.NEURAL_TOKEN.get()));
        setChanged();
        sendSync(player);
    }

    /**
     * Spills every stack from both handlers at the block's corner coordinates; the handlers
     * themselves are not emptied here.
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < crystalHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), crystalHandler.getStackInSlot(i));
        }
        for (int i = 0; i < tokenHandler.getSlots(); i++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                    worldPosition.getZ(), tokenHandler.getStackInSlot(i));
        }
    }

    public ItemStackHandler getCrystalHandler() { return crystalHandler; }
    public ItemStackHandler getTokenHandler() { return tokenHandler; }

    /**
     * Battle state lives in one server-wide record rather than in this block, so every simulator
     * reports the same active flag and cooldown. Returns null when there is no level or server.
     */
    @Nullable
    private LegionWarBattleData readBattleData() {
        if (level == null || level.getServer() == null) return null;
        return LegionWarBattleData.get(level.getServer());
    }

    public boolean isBattleActive() {
        LegionWarBattleData bd = readBattleData();
        return bd != null && bd.isActive();
    }

    /**
     * Remaining settlement cooldown in ticks, never negative. Example: an end of 1200 at game time
     * 1000 gives 200; at game time 1300 it gives 0. An end of 0 or below means no cooldown.
     */
    public long settleCooldownTicks() {
        if (level == null) return 0;
        LegionWarBattleData bd = readBattleData();
        if (bd != null && bd.settleCooldownEnd() > 0) {
            return Math.max(0, bd.settleCooldownEnd() - level.getGameTime());
        }
        return 0;
    }

    /**
     * Does nothing unless no battle is active, the cooldown has passed, the configured energy cost
     * is stored, count is between 1 and the configured maximum, and the player has unlocked the
     * mob and has at least count in stock.
     */
    public void startBattle(ServerPlayer player, String mobId, int count) {
        if (level == null || level.isClientSide()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        LegionWarBattleData bd = LegionWarBattleData.get(server);
        if (bd == null) return;
        if (bd.isActive()) return;
        if (bd.settleCooldownEnd() > level.getGameTime()) return;
        int cost = LegionWarConfig.CONFIG.battleEnergyCost.get();
        if (!energyStorage.hasEnergy(cost)) return;
        if (count < 1 || count > LegionWarConfig.CONFIG.playerMaxCount.get()) return;

        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        if (!data.isUnlocked(mobId)) return;
        if (data.stockOf(mobId) < count) return;

        // withStock takes a delta here, so -count removes the committed units from the player's
        // stock.
        energyStorage.consumeEnergy(cost);
        player.setData(ModAttachments.getLegionWar(), data.withStock(mobId, -count));

        ServerLevel battleLevel = LegionWarManager.prepareArena(server);
        if (battleLevel == null) return;

        // A pending enemy stored in the battle record wins over a fresh pick for this battle.
        String enemyMob = bd.pendingEnemyId();
        if (enemyMob == null || enemyMob.isEmpty()) {
            enemyMob = LegionWarManager.pickEnemyType(battleLevel, data);
        }
        bd.start(mobId, enemyMob, count, player.getUUID(), level.getGameTime());
        // The player's bought buffs are copied into the battle record when the battle starts.
        bd.setBuffs(data.healthRegen(), data.damageBoost(), data.speedBoost(), data.defenseBoost());
        setChanged();

        LegionWarManager.sendPlayerToSpectator(battleLevel, player);
        player.displayClientMessage(
                Component.translatable("message.analysis_calibration_mod_1785553869.legion_war_start"), false);
        sendSync(player);
    }

    /**
     * Spends the mob's fee in coins and adds one unit to its stock. Returns false with no change
     * when a battle is active, the mob is locked or coins are short.
     */
    public boolean buyMob(ServerPlayer player, String mobId) {
        if (level == null || level.isClientSide()) return false;
        if (isBattleActive()) return false;
        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        if (!data.isUnlocked(mobId)) return false;
        int fee = data.feeOf(mobId);
        if (data.coins() < fee) return false;
        player.setData(ModAttachments.getLegionWar(),
                data.withCoins(data.coins() - fee).withStock(mobId, 1));
        sendSync(player);
        return true;
    }

    /**
     * Only the four buff ids listed are accepted, each can be bought once, and each costs the
     * configured buff cost in coins.
     */
    public boolean buyBuff(ServerPlayer player, String buffId) {
        if (level == null || level.isClientSide()) return false;
        if (isBattleActive()) return false;
        if (!"health".equals(buffId) && !"damage".equals(buffId)
                && !"speed".equals(buffId) && !"defense".equals(buffId)) return false;
        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        if (data.hasBuff(buffId)) return false;
        int cost = LegionWarConfig.CONFIG.buffCost.get();
        if (data.coins() < cost) return false;
        player.setData(ModAttachments.getLegionWar(),
                data.withCoins(data.coins() - cost).withBuff(buffId, true));
        sendSync(player);
        return true;
    }

    /**
     * Replaces the player's data with a fresh reset record and drops any pending enemy from the
     * shared battle record, so the next enemy is picked anew.
     */
    public void resetData(ServerPlayer player) {
        if (level == null || level.isClientSide()) return;
        if (isBattleActive()) return;
        player.setData(ModAttachments.getLegionWar(), LegionWarData.createReset());
        LegionWarBattleData bd = readBattleData();
        if (bd != null) bd.clearPendingEnemy();
        sendSync(player);
    }

    /**
     * Writes the block only when the LIT value really changes, avoiding a block update every tick;
     * flag 3 notifies neighbours and sends the change to clients.
     */
    private void setLit(boolean lit) {
        if (level == null) return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(LegionWarSimulatorBlock.LIT)
                && state.getValue(LegionWarSimulatorBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(LegionWarSimulatorBlock.LIT, lit), 3);
        }
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    public ContainerData getContainerData() { return data; }
    public long getSettleCooldownEnd() {
        var bd = readBattleData();
        return bd != null ? bd.settleCooldownEnd() : 0;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.legion_war_simulator");
    }

    /**
     * On the server, the initial sync is handed to the server executor as a task instead of being
     * sent inline. The menu gets the live handlers and data object, so slot contents and energy
     * are read straight from this block entity.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (level != null && !level.isClientSide() && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                server.execute(() -> sendSync(sp));
            }
        }
        return new LegionWarSimulatorMenu(containerId, playerInventory,
                crystalHandler, tokenHandler, data, ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
    }

    /**
     * Builds the whole client view from the player's attachment. Lists and maps are copied into
     * new collections for the payload, and the enemy preview is an empty string when no server is
     * available.
     */
    public void sendSync(ServerPlayer player) {
        if (level == null || level.isClientSide()) return;
        LegionWarData data = player.getData(ModAttachments.getLegionWar());
        MinecraftServer server = level.getServer();
        String nextEnemy = server == null ? "" : LegionWarManager.previewNextEnemy(server, data, level.random);
        PacketDistributor.sendToPlayer(player,
                new ClientboundLegionWarSyncPayload(data.coins(), new ArrayList<>(data.unlocked()),
                        new HashMap<>(data.stock()), isBattleActive(), (int) settleCooldownTicks(),
                        data.healthRegen(), data.damageBoost(), data.speedBoost(), data.defenseBoost(),
                        data.goldCoins(), nextEnemy));
    }

    /**
     * Same viewer test as crystal conversion: an open simulator menu whose machine position equals
     * this block's position.
     */
    public void syncToViewers() {
        if (level == null || level.isClientSide()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof LegionWarSimulatorMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                sendSync(p);
            }
        }
    }

    /**
     * Only energy and both item handlers are saved; battle state lives in the server-wide record,
     * and coins, stock and buffs live on players.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("crystals", crystalHandler.serializeNBT(registries));
        tag.put("token", tokenHandler.serializeNBT(registries));
    }

    /**
     * Missing handler keys leave the handlers as they are, while a missing energy key reads as 0.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("crystals")) {
            crystalHandler.deserializeNBT(registries, tag.getCompound("crystals"));
        }
        if (tag.contains("token")) {
            tokenHandler.deserializeNBT(registries, tag.getCompound("token"));
        }
    }

    /**
     * Sends the full saved data with metadata to clients when the chunk loads, so energy and slots
     * show up on the client.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithFullMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
