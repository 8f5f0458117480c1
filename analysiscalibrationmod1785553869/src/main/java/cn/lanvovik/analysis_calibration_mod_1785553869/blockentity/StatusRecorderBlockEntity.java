/*
 * Moves health and food points from a player into a stored balance and later gives them back to
 * that player. saveHp or saveFl takes a positive amount from the calling player, adds it to the
 * balance and makes that player the refill target. While enabled, each server tick draws 100 FE
 * and refills the target when health or food is below 5 or health has dropped since the last tick.
 * Running out of energy disables the recorder, and the block's LIT property follows the enabled
 * flag every tick. A nine-slot ContainerData shows energy, the flag and both balances, and only
 * the flag can be written.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.StatusRecorderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.StatusRecorderMenu;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * 状态记录器的方块实体：
 * - 10M FE 内部能量存储；
 * - 启用时每 tick 消耗 100 FE；
 * - 启用时绑定玩家血量 &lt; 5、饥饿 &lt; 5 或本 tick 掉血，自动从记录值回填血量/饥饿（最多到 20 / 20）；
 * - 不占用容器槽位，仅暴露 ContainerData 让 GUI 同步能量与记录值；
 * - 本类不调用 {@link net.minecraft.world.entity.LivingEntity#die}，只做回填。
 *
 * 健康值的数值记录：
 * - 用户在 GUI 中输入数值 N 后，游戏血量减 N、{@link #storedHp} 加 N（饥饿度同理对应 {@link #storedFl}）；
 * - 回填时 {@link #storedHp}/{@link #storedFl} 减去实际回填的数量。
 *
 * 启用联动：{@link StatusRecorderBlock#LIT} 同步为 {@link #enabled}。
 */
public class StatusRecorderBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * At 100 FE per tick a full buffer lasts 100,000 ticks, about 83 minutes at 20 ticks per
     * second.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 100;
    /**
     * Compared with strict less-than against both the float health and the integer food level.
     */
    public static final int LOW_THRESHOLD = 5;
    /**
     * Refill tops health and food up to this value at most, limited by the stored balance.
     */
    public static final int FULL_LEVEL = 20;

    /** 内部能量存储。 */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /** 启用状态；方块 LIT 状态随之切换。 */
    private boolean enabled = false;

    /** 已记录的血量（游戏血量等额转移到这里）。 */
    private int storedHp = 0;
    /** 已记录的饥饿度（游戏饥饿度等额转移到这里）。 */
    private int storedFl = 0;
    /** 最近存入记录值的玩家（用于回填目标）。 */
    @Nullable
    private UUID boundPlayer = null;

    /** 上一 tick 追踪的玩家 UUID（用于判断是否换了目标）。 */
    @Nullable
    private UUID trackedPlayer = null;
    /** 上一 tick 记录的玩家血量；用于检测掉血以触发快速回填。 */
    private float lastHealth = -1f;

    /**
     * Layout: 0/1 and 2/3 hold the low and high halves of energy and capacity, 4 holds the flag,
     * 5/6 hold storedHp and 7/8 hold storedFl. For example, storedHp = 70000 gives low 4464 and
     * high 1.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                case 5 -> storedHp & 0xFFFF;
                case 6 -> (storedHp >> 16) & 0xFFFF;
                case 7 -> storedFl & 0xFFFF;
                case 8 -> (storedFl >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Index 4 goes through setEnabled, so a write from the GUI also resets drop
                // tracking when it enables the recorder.
                case 4 -> setEnabled(value != 0);
                default -> { /* 血量/饥饿度不由客户端写入，仅同步 */ }
            }
        }

        @Override
        public int getCount() {
            // Matches indexes 0 to 8 handled in get.
            return 9;
        }
    };

    public StatusRecorderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STATUS_RECORDER.get(), pos, state);
    }

    /** 服务端 tick：启用时扣电并检查玩家血量回填。 */
    public static void tick(Level level, BlockPos pos, BlockState state, StatusRecorderBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        be.serverTick();
    }

    /**
     * 记录器 tick：
     * <ul>
     *     <li>启用时每 tick 扣 {@link #ENERGY_PER_TICK} FE；能量不足时自动停用；</li>
     *     <li>启用时检测绑定玩家血量/饥饿度，{@code health < 5 || fl < 5} 或本 tick 掉血时把记录值补回（最多到 20 / 20），
     *         同时 {@link #storedHp}/{@link #storedFl} 对应减去相同数量；</li>
     *     <li>写回 {@link StatusRecorderBlock#LIT} 让外观反映启用状态。</li>
     * </ul>
     *
     * <p>本方法不会主动调用 {@link net.minecraft.world.entity.LivingEntity#die}，方块实体只做"回填"，
     * 玩家是否死亡由原版伤害判定决定。</p>
     */
    private void serverTick() {
        if (!(level instanceof ServerLevel)) {
            return;
        }
        if (enabled) {
            // Energy is drawn whether or not a bound player exists; if it is short, nothing is
            // drawn, there is no refill and the recorder turns off.
            if (energyStorage.hasEnergy(ENERGY_PER_TICK)) {
                energyStorage.consumeEnergy(ENERGY_PER_TICK);
                setChanged();
                autoFillBoundPlayer();
            } else {
                // 能量不足 → 自动停用
                setEnabled(false);
            }
        }
        // 同步 LIT 方块状态
        if (level != null && !level.isClientSide) {
            // Runs even when disabled, so a shutdown from lack of energy also clears LIT in the
            // same tick.
            BlockState state = level.getBlockState(worldPosition);
            boolean shouldLit = enabled;
            if (state.getValue(StatusRecorderBlock.LIT) != shouldLit) {
                level.setBlock(worldPosition, state.setValue(StatusRecorderBlock.LIT, shouldLit), 3);
            }
        }
    }

    /**
     * 自动回填绑定玩家的血量/饥饿度。
     *
     * <p><b>快速回填</b>：当玩家血量比上一 tick 掉了（即使仍不低于 {@link #LOW_THRESHOLD} 阈值），
     * 也立即回填，不等血量真正 &lt; 5 才触发。</p>
     *
     * <p>玩家正在打开本记录器 GUI 时，记录器不自动回填。</p>
     */
    private void autoFillBoundPlayer() {
        if (boundPlayer == null) {
            return;
        }
        if (!(level instanceof ServerLevel sl)) {
            return;
        }
        ServerPlayer p = sl.getServer().getPlayerList().getPlayer(boundPlayer);
        // A player who is offline, in another level or dead is skipped, and lastHealth keeps its
        // older value.
        if (p == null || p.level() != level || !p.isAlive()) {
            return;
        }
        // Also returns before updating the baseline, so health changes made while the GUI is open
        // are not compared.
        if (isPlayerInMachineGui(p)) {
            return;
        }
        float hp = p.getHealth();
        // A drop counts only when the same player was tracked last tick, a baseline exists and
        // health is now lower. Example: last 18 and now 15 means fallen.
        boolean curFallen = trackedPlayer != null && trackedPlayer.equals(boundPlayer)
                && lastHealth >= 0 && hp < lastHealth;
        trackedPlayer = boundPlayer;
        // Records current health; a fill below replaces it with the filled health, so the next
        // tick compares against the value after the fill.
        lastHealth = hp;
        // 血量填充：低于阈值 或 本 tick 有掉血都触发
        if (hp < LOW_THRESHOLD || curFallen) {
            // Floors the missing health: hp 14.5 gives floor(5.5) = 5, and with 3 stored the fill
            // is 3, giving 17.5.
            int needHp = (int) Math.floor(FULL_LEVEL - hp);
            int fillHp = Math.min(storedHp, needHp);
            if (fillHp > 0) {
                storedHp -= fillHp;
                p.setHealth(hp + fillHp);
                // Reads back the health the player actually holds after setHealth, so the next
                // comparison uses the real value.
                lastHealth = p.getHealth();
                setChanged();
            }
        }
        // 饥饿度填充
        int fl = p.getFoodData().getFoodLevel();
        // Food also refills whenever health dropped. Example: food 17 with 10 stored fills 3,
        // leaving 7 in storedFl.
        if (fl < LOW_THRESHOLD || curFallen) {
            int needFl = FULL_LEVEL - fl;
            int fillFl = Math.min(storedFl, needFl);
            if (fillFl > 0) {
                storedFl -= fillFl;
                p.getFoodData().setFoodLevel(fl + fillFl);
                setChanged();
            }
        }
    }

    /** 绑定玩家是否正在开启本记录器 GUI。 */
    private boolean isPlayerInMachineGui(ServerPlayer p) {
        // True only when the player's open menu is a StatusRecorderMenu that reports being for
        // this recorder.
        return p.containerMenu instanceof StatusRecorderMenu m && m.isFor(this);
    }

    /** 外部口：用户在 GUI 输入数值时调用，扣除玩家血量并累加记录值；amount 必须为正。 */
    public void saveHp(ServerPlayer p, int amount) {
        if (amount <= 0) {
            return;
        }
        float hp = p.getHealth();
        // 玩家血量都不够就别做了
        if (hp <= amount) {
            p.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.status_recorder_no_hp"), true);
            return;
        }
        // 扣除并记录
        p.setHealth(hp - amount);
        storedHp += amount;
        // The last player to save becomes the refill target, even when earlier balance came from
        // someone else.
        boundPlayer = p.getUUID();
        setChanged();
        syncToClient();
    }

    /** 外部口：用户在 GUI 输入数值时调用，扣除玩家饥饿度并累加记录值；amount 必须为正。 */
    public void saveFl(ServerPlayer p, int amount) {
        if (amount <= 0) {
            return;
        }
        int fl = p.getFoodData().getFoodLevel();
        // Unlike health, food may be drained exactly to 0: food 6 with amount 6 is accepted.
        if (fl < amount) {
            p.displayClientMessage(Component.translatable(
                    "message.analysis_calibration_mod_1785553869.status_recorder_no_fl"), true);
            return;
        }
        p.getFoodData().setFoodLevel(fl - amount);
        storedFl += amount;
        boundPlayer = p.getUUID();
        setChanged();
        syncToClient();
    }

    /** 让客户端重新读取最新的记录数值。 */
    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Same old and new state; this only triggers a block update packet so clients re-read
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * 切换启用状态。停用不清空记录值，只是不再回填。
     * 由停用切换为启用时重置追踪，避免沿用旧的上一 tick 血量误判为掉血。
     */
    public void setEnabled(boolean b) {
        // Repeated calls with the same value return early and so keep the current tracking.
        if (enabled == b) {
            return;
        }
        enabled = b;
        if (b) {
            // 重新启用：重置追踪，让上一 tick 的玩家血量不被错用
            trackedPlayer = null;
            lastHealth = -1f;
        }
        setChanged();
        syncToClient();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getStoredHp() {
        return storedHp;
    }

    public int getStoredFl() {
        return storedFl;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.status_recorder");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new StatusRecorderMenu(containerId, playerInventory, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        // trackedPlayer and lastHealth are not saved, so after a reload the first tick sets a
        // baseline without detecting a drop.
        tag.putBoolean("enabled", enabled);
        tag.putInt("storedHp", storedHp);
        tag.putInt("storedFl", storedFl);
        if (boundPlayer != null) {
            tag.putUUID("boundPlayer", boundPlayer);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        storedHp = tag.getInt("storedHp");
        storedFl = tag.getInt("storedFl");
        boundPlayer = tag.contains("boundPlayer") ? tag.getUUID("boundPlayer") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Energy is not included; the GUI gets it from ContainerData instead.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("enabled", enabled);
        tag.putInt("storedHp", storedHp);
        tag.putInt("storedFl", storedFl);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
