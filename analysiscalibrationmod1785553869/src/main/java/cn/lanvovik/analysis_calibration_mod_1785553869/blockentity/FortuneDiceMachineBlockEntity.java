/*
 * Server-side block entity for a dice machine that stores energy, holds one slot of crystals and
 * puts its user on a cooldown tracked as an absolute game time. A roll comes in through rollDice.
 * It costs energy, starts the cooldown, applies a random good or bad effect through
 * FortuneDiceEffects, and sends the result to the roller and then to every player viewing this
 * machine. Each server tick, a full crystal slot clears a running cooldown, and the LIT block
 * property is updated to show whether a roll is possible. The latest result is kept in fields that
 * are saved to NBT and resent when the GUI opens.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.FortuneDiceMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.effect.ModMobEffects;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundFortuneDiceResultPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.FortuneDiceMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.FortuneDiceEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 幸运骰子机器块实体
 *
 * 功能：
 * 1. 能量存储（100,000,000 FE，不可提取/内部扣除）。
 * 2. 一个黑洞结晶槽，用于“重置骰子”功能。
 * 3. 骰子冷却时间：10分钟（12000 tick）。
 * 4. 掷骰子：随机正面/负面效果。
 * 5. 服务端向掷骰玩家下发掷骰结果，并同步机器最近记录给其它查看者。
 * 6. 重置骰子：冷却中且槽内有 16 个黑洞结晶时，消耗 16 个并清零冷却时间。
 * 7. 打开 GUI 时下发最近一次掷骰记录。
 */
public class FortuneDiceMachineBlockEntity extends BlockEntity implements MenuProvider {

    // ===== 能量配置 =====
    public static final int ENERGY_CAPACITY = 100_000_000;
    /**
     * The receive limit equals the capacity, so one insert can fill an empty store.
     */
    public static final int MAX_RECEIVE = 100_000_000;
    /**
     * One roll costs 50,000, so a full store of 100,000,000 covers 2,000 rolls.
     */
    public static final int ENERGY_PER_ROLL = 50_000;

    // ===== 冷却与黑洞结晶消耗 =====
    public static final int COOLDOWN_TICKS = 12_000;
    /**
     * The reset cost equals the slot limit below, so only a completely full slot of 16 crystals
     * can clear a cooldown.
     */
    public static final int CRYSTALS_PER_RESET = 16;
    public static final int CRYSTAL_SLOT_MAX = 16;

    /**
     * The last constructor argument is 0; in the code shown, energy only leaves through
     * consumeEnergy in rollDice.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(
            ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /** 1 个黑洞结晶槽 */
    private final ItemStackHandler crystalHandler = new ItemStackHandler(1) {
        // Marks the block entity dirty so crystal changes are written by saveAdditional.
        @Override protected void onContentsChanged(int slot) { setChanged(); }
        @Override public int getSlotLimit(int slot) { return CRYSTAL_SLOT_MAX; }
        // Only the void energy crystal item is accepted, so the reset check never counts other
        // items.
        @Override public boolean isItemValid(int slot, ItemStack stack) {
            return stack.is(ModItems.VOID_ENERGY_CRYSTAL.get());
        }
    };

    /** 冷却结束游戏时间；0 表示无冷却 */
    private long cooldownEndTime = 0;

    /** 最近一次掷骰结果（用于新打开 GUI 同步） */
    private boolean lastPositive = true;
    /**
     * lastType and lastDiceFace start at 0 and 1 and hold until the first roll or an NBT load
     * replaces them.
     */
    private int lastType = 0;
    private int lastDiceFace = 1;

    // ===== ContainerData =====
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Energy is split into low and high 16-bit halves across two indices; for example,
                // 100,000,000 (0x05F5E100) gives index 0 = 57600 and index 1 = 1525.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                // index 4：剩余冷却 tick
                case 4 -> (int) Math.min(Integer.MAX_VALUE, cooldownRemainingTicks());
                default -> 0;
            };
        }

        // Writes from the menu side are ignored, so this data is read-only for viewers.
        @Override public void set(int index, int value) { /* no-op */ }
        @Override public int getCount() { return 5; }
    };

    public FortuneDiceMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORTUNE_DICE_MACHINE.get(), pos, state);

        // 黑洞结晶槽加入物品处理器黑名单
        ModGameEvents.blacklistItemHandler(this.crystalHandler);
    }

    // ===== Ticking =====

    public static void tick(Level level, BlockPos pos, BlockState state,
                            FortuneDiceMachineBlockEntity be) {
        // Runs nothing on the client, so cooldown resets and lighting are decided only on the
        // server.
        if (level.isClientSide) return;
        be.serverTick();
    }

    // ===== 掉落 =====

    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < crystalHandler.getSlots(); i++) {
            // Drops the stack of each slot at the block's integer coordinates; the handler's
            // contents are not changed here.
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    crystalHandler.getStackInSlot(i));
        }
    }

    // ===== 服务器每 tick =====

    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // 检查重置条件（16 个结晶 → 清零冷却）
        resetCooldownIfFull();

        // 光照：能量>=单次消耗 且 当前无冷却
        boolean canOperate = energyStorage.hasEnergy(ENERGY_PER_ROLL)
                && cooldownRemainingTicks() == 0;
        // setLit only writes the block state when the value differs, so calling it every tick does
        // not cause a block update each tick.
        setLit(canOperate);
    }

    private void resetCooldownIfFull() {
        // Returns at once when no cooldown is running, so crystals are never used up while the
        // machine is idle.
        if (cooldownRemainingTicks() <= 0) return;
        ItemStack stack = crystalHandler.getStackInSlot(0);
        // For example, with 16 crystals and 5,000 ticks left, all 16 are extracted and the end
        // time becomes 0, so the next roll is allowed at once.
        if (stack.getCount() >= CRYSTALS_PER_RESET) {
            crystalHandler.extractItem(0, CRYSTALS_PER_RESET, false);
            cooldownEndTime = 0;
            setChanged();
        }
    }

    // ===== Getter =====

    public ItemStackHandler getCrystalHandler() { return crystalHandler; }

    public long cooldownRemainingTicks() {
        // An end time of 0 or less, or a missing level, means no cooldown.
        if (level == null || cooldownEndTime <= 0) return 0;
        long now = level.getGameTime();
        // Counts down from the stored end time, floored at 0; for example, end 24,000 at game time
        // 20,000 leaves 4,000.
        return Math.max(0, cooldownEndTime - now);
    }

    // ===== 掷骰逻辑 =====

    /**
     * 玩家触发掷骰。
     */
    public void rollDice(ServerPlayer player) {
        // The cooldown check comes before the energy check, and both return silently without
        // telling the player anything.
        if (level == null || level.isClientSide) return;

        // 1. 检查冷却
        if (cooldownRemainingTicks() > 0) return;
        // 2. 能量
        if (!energyStorage.hasEnergy(ENERGY_PER_ROLL)) return;

        // Energy is taken and the cooldown starts before any effect is applied, so the cost is
        // paid whatever the outcome.
        energyStorage.consumeEnergy(ENERGY_PER_ROLL);
        // 3. 开始冷却
        cooldownEndTime = level.getGameTime() + COOLDOWN_TICKS;
        setChanged();

        // 4. 清除旧的骰子祝福效果
        player.removeEffect(ModMobEffects.DICE_BLESSING);

        // 5. 随机正/负
        boolean positive = FortuneDiceEffects.rollPositive(player);

        int type;
        if (positive) {
            type = FortuneDiceEffects.randomPositiveType(player);
            FortuneDiceEffects.applyPositive(player, type);
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable(
                            "message.analysis_calibration_mod_1785553869.fortune_dice_positive",
                            FortuneDiceEffects.positiveName(type)), false);
        } else {
            type = FortuneDiceEffects.randomNegativeType(player);
            FortuneDiceEffects.applyNegative(player, type);
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable(
                            "message.analysis_calibration_mod_1785553869.fortune_dice_negative",
                            FortuneDiceEffects.negativeName(type)), false);
        }

        // Keeps the result for later resends; the dice face is type mod 6 plus 1, so type 7 gives
        // face 2.
        lastPositive = positive;
        lastType = type;
        // 骰子点数：1~6
        lastDiceFace = (type % 6) + 1;

        // 6. 下发给掷骰玩家（playing=true）
        PacketDistributor.sendToPlayer(player,
                new ClientboundFortuneDiceResultPayload(positive, type, lastDiceFace, true));

        // 7. 同步给其它开机器 GUI 的玩家
        syncToViewers();
    }

    /**
     * 把最近一次记录同步给所有正在看本机器 GUI 的玩家。
     */
    public void syncToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        // Scans every online player and matches those whose open menu is a FortuneDiceMenu for
        // this position; the roller also gets this second packet, with playing=false, if their
        // menu is this machine.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.containerMenu instanceof FortuneDiceMenu m
                && worldPosition.equals(m.getMachinePos())) {
                PacketDistributor.sendToPlayer(p,
                        new ClientboundFortuneDiceResultPayload(lastPositive, lastType, lastDiceFace, false));
            }
        }
    }

    private void setLit(boolean lit) {
        if (level == null) return;
        var state = level.getBlockState(worldPosition);
        if (!state.hasProperty(FortuneDiceMachineBlock.LIT)) return;
        if (state.getValue(FortuneDiceMachineBlock.LIT) == lit) return;
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(worldPosition, state.setValue(FortuneDiceMachineBlock.LIT, lit), 3);
    }

    // ===== Getter =====

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    public ContainerData getContainerData() { return data; }
    public long getCooldownEndTime() { return cooldownEndTime; }

    // ===== MenuProvider =====

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.fortune_dice_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        var menu = new FortuneDiceMenu(
                containerId, playerInventory,
                crystalHandler, data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable()
        );
        // 打开 GUI 时下发最近一次记录（服务端主动给单个玩家同步）
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            // The resend is queued as a later server task rather than sent while the menu is being
            // built. The task looks up the block entity at this position again and sends nothing
            // if it is no longer this type.
            MinecraftServer server = level.getServer();
            if (server != null) {
                Level syncLevel = level;
                BlockPos selfPos = worldPosition;
                server.execute(() -> {
                    BlockEntity be = syncLevel.getBlockEntity(selfPos);
                    if (be instanceof FortuneDiceMachineBlockEntity fdme) {
                        PacketDistributor.sendToPlayer(sp,
                                new ClientboundFortuneDiceResultPayload(fdme.lastPositive, fdme.lastType, fdme.lastDiceFace, false));
                    }
                });
            }
        }
        return menu;
    }

    // ===== NBT =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Key names must match those read in loadAdditional.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putLong("cooldownEndTime", cooldownEndTime);
        tag.putBoolean("lastPositive", lastPositive);
        tag.putInt("lastType", lastType);
        tag.putInt("lastDiceFace", lastDiceFace);
        tag.put("crystals", crystalHandler.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 or false, so an old tag loads with lastPositive false and face 0;
        // the crystal slot is only restored when its key exists.
        energyStorage.setEnergy(tag.getInt("energy"));
        cooldownEndTime = tag.getLong("cooldownEndTime");
        lastPositive = tag.getBoolean("lastPositive");
        lastType = tag.getInt("lastType");
        lastDiceFace = tag.getInt("lastDiceFace");
        if (tag.contains("crystals")) {
            crystalHandler.deserializeNBT(registries, tag.getCompound("crystals"));
        }
    }

    // ===== 客户端同步 =====

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full saved data, including energy, cooldown end time and
        // crystals.
        return saveWithFullMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

}
