/*
 * Server-side block entity for a gravity machine. Each tick, while it is enabled and has energy,
 * it pays a fixed energy cost and pushes every non-player entity in a square of chunks around
 * itself either down or up. Five settings (radius, acceleration, direction, range display,
 * enabled) are changed only through clamping setters, which save the data and push a block update
 * to tracking clients. The same settings and the split energy value are exposed through
 * ContainerData for the menu. A shared weak, synchronized set lists the machines with range
 * display on. It is kept current on setting changes, loads, chunk unloads and removal.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GravitySimulatorMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GravitySimulatorMachineMenu;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 模拟重力机器块实体
 *
 * 功能：
 * 1. 能量存储（10,000,000 FE，不可提取）。
 * 2. 通过 ContainerData 同步效果范围、加速度、上下设置到客户端。
 * 3. 服务端 Tick 中对范围内的非玩家实体施加重力或反重力，每 tick 消耗 1,000 FE。
 *
 * ContainerData 布局（索引 → 字段）：
 * 0：energy 低 16 位
 * 1：energy 高 16 位
 * 2：maxEnergy 低 16 位
 * 3：maxEnergy 高 16 位
 * 4：rangeRadius（区块单位）
 * 5：acceleration（0-5）
 * 6：reverseGravity（0/1）
 * 7：showRange（0/1）
 * 8：enabled（0/1）
 */
public class GravitySimulatorMachineBlockEntity extends BlockEntity implements MenuProvider {

    // ===== 能量配置 =====
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    /**
     * Running costs 1,000 per tick, so a full store of 10,000,000 lasts 10,000 ticks, about eight
     * minutes at 20 ticks per second.
     */
    public static final int ENERGY_PER_TICK = 1_000;

    // ===== 重力模拟参数范围 =====
    public static final int MIN_RANGE = 0;
    /**
     * The radius and acceleration bounds are enforced both by the setters and by loadAdditional.
     */
    public static final int MAX_RANGE = 5;
    public static final int MIN_ACCEL = 0;
    public static final int MAX_ACCEL = 5;

    /**
     * The last constructor argument is 0; in the code shown, energy only leaves through
     * consumeEnergy in serverTick.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(
            ENERGY_CAPACITY,
            MAX_RECEIVE,
            0
    );

    // 机器设置；服务端权威，通过 ContainerData 与客户端同步给 GUI
    private int rangeRadius = 0;          // 影响范围半径（区块）
    private int acceleration = 0;         // 0-5
    private boolean reverseGravity = false; // false=下, true=上
    private boolean showRange = false;    // 是否显示范围边界
    private boolean enabled = true;        // 启用模拟

    /** 运行时注册表：记录所有 showRange=true 的机器方块实体（弱引用）。 */
    private static final java.util.Set<GravitySimulatorMachineBlockEntity> RANGE_VISIBLE =
            java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>()));

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Same 16-bit split as the layout above; for example, 10,000,000 (0x00989680)
                // gives index 0 = 38528 and index 1 = 152.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> rangeRadius;
                case 5 -> acceleration;
                case 6 -> reverseGravity ? 1 : 0;
                case 7 -> showRange ? 1 : 0;
                case 8 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // Writes go through the setters, so values are clamped, saved and synced; energy
            // indices 0 to 3 are ignored.
            switch (index) {
                case 4 -> setRangeRadius(value);
                case 5 -> setAcceleration(value);
                case 6 -> setReverseGravity(value != 0);
                case 7 -> setShowRange(value != 0);
                case 8 -> setEnabled(value != 0);
                default -> { /* ignore energy writes */ }
            }
        }

        @Override
        public int getCount() {
            return 9;
        }
    };

    public GravitySimulatorMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRAVITY_SIMULATOR_MACHINE.get(), pos, state);
    }

    // ===== Ticking =====

    public static void tick(Level level, BlockPos pos, BlockState state,
                            GravitySimulatorMachineBlockEntity be) {
        // The client never runs the machine; movement changes are made only on the server.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // 如果未开启或能量不足，什么也不做（机器方块 Lit 状态同步）
        if (!enabled || !energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            setLit(false);
            return;
        }

        // The cost is paid before entities are moved, and it is paid even when the box holds no
        // entities.
        energyStorage.consumeEnergy(ENERGY_PER_TICK);
        setChanged();
        setLit(true);

        applyGravity();
    }

    /**
     * 更新方块状态中的 LIT 属性。
     */
    private void setLit(boolean lit) {
        if (level == null) return;
        var state = level.getBlockState(worldPosition);
        if (!state.hasProperty(GravitySimulatorMachineBlock.LIT)) return;
        if (state.getValue(GravitySimulatorMachineBlock.LIT) == lit) return;
        // Only writes when LIT actually changes; flag 3 notifies neighbours and clients.
        level.setBlock(worldPosition, state.setValue(GravitySimulatorMachineBlock.LIT, lit), 3);
    }

    /**
     * 计算受影响的 AABB 包围盒。rangeRadius 单位为 chunk。
     */
    private AABB affectedBox() {
        // The right shift floors to chunk coordinates, including for negatives: x = -1 gives chunk
        // -1.
        int cx = worldPosition.getX() >> 4;
        int cz = worldPosition.getZ() >> 4;
        int r = rangeRadius;

        // For example, x = 35 gives chunk 2, and with r = 1 the box spans x 16 to 64, three
        // chunks; r = 0 covers only the machine's own chunk.
        double minX = (cx - r) * 16.0;
        double maxX = (cx + r + 1) * 16.0;
        double minZ = (cz - r) * 16.0;
        double maxZ = (cz + r + 1) * 16.0;
        // The box covers the full build height, so height inside the chunk square never matters.
        double minY = level.getMinBuildHeight();
        double maxY = level.getMaxBuildHeight();

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private void applyGravity() {
        List<Entity> entities = level.getEntities(
                (Entity) null,
                affectedBox(),
                entity -> !entity.isRemoved() && !(entity instanceof Player)
        );
        if (entities.isEmpty()) return;

        if (reverseGravity) {
            // 反重力：保证实体竖直速度至少为向上的值
            double up = 0.08 + acceleration * 0.15;
            for (Entity entity : entities) {
                Vec3 mv = entity.getDeltaMovement();
                entity.setDeltaMovement(mv.x, Math.max(mv.y, up), mv.z);
            }
        } else {
            // 向下：累加下落速度，并给着地的生物施加短暂缓慢效果
            double down = acceleration * 0.15;
            for (Entity entity : entities) {
                // The downward push is added every tick, so it builds up; at acceleration 0
                // nothing is added.
                entity.setDeltaMovement(entity.getDeltaMovement().add(0.0, -down, 0.0));
                if (acceleration >= 1 && entity.onGround() && entity instanceof LivingEntity living) {
                    // Acceleration 3 gives slowness amplifier 4. The 21-tick effect is renewed
                    // each tick while a living entity stays on the ground, and it is ambient with
                    // particles hidden.
                    int amplifier = (acceleration - 1) * 2;
                    living.addEffect(new MobEffectInstance(
                            MobEffects.MOVEMENT_SLOWDOWN,
                            21,
                            amplifier,
                            true,
                            false
                    ), null);
                }
            }
        }
    }

    // ===== 范围显示的静态注册表 =====

    /** 返回所有开启 showRange 的机器方块实体。 */
    public static java.util.Set<GravitySimulatorMachineBlockEntity> getRangeVisible() {
        synchronized (RANGE_VISIBLE) {
            // Returns a copy made under the set's lock, so callers can iterate without holding it;
            // entries that are only weakly held can disappear once collected.
            return new java.util.HashSet<>(RANGE_VISIBLE);
        }
    }

    private void updateRegistries() {
        // A machine is listed only while showRange is on and it has a level.
        if (showRange && level != null) {
            RANGE_VISIBLE.add(this);
        } else {
            RANGE_VISIBLE.remove(this);
        }
    }

    /**
     * 向所有追踪此方块实体的玩家同步 BE 数据（rangeRadius, acceleration, reverseGravity,
     * showRange, enabled）。仅在服务端生效。
     */
    private void syncToClient() {
        if (level == null || level.isClientSide) return;
        // Passing the same state as old and new makes the server resend this entity's update
        // packet, which is built from getUpdateTag.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    // ===== 设置访问器 =====

    public void setRangeRadius(int rangeRadius) {
        // Out-of-range input is clamped, so 9 becomes 5 and -2 becomes 0; an unchanged value
        // returns without saving or syncing.
        int clamped = Math.max(MIN_RANGE, Math.min(MAX_RANGE, rangeRadius));
        if (this.rangeRadius == clamped) return;
        this.rangeRadius = clamped;
        setChanged();
        syncToClient();
    }

    public void setAcceleration(int acceleration) {
        // Same clamp-then-compare rule as the radius, with bounds 0 to 5.
        int clamped = Math.max(MIN_ACCEL, Math.min(MAX_ACCEL, acceleration));
        if (this.acceleration == clamped) return;
        this.acceleration = clamped;
        setChanged();
        syncToClient();
    }

    public void setReverseGravity(boolean reverseGravity) {
        if (this.reverseGravity == reverseGravity) return;
        this.reverseGravity = reverseGravity;
        setChanged();
        syncToClient();
    }

    public void setShowRange(boolean showRange) {
        if (this.showRange == showRange) return;
        this.showRange = showRange;
        // The shared registry is updated before the save and the client sync.
        updateRegistries();
        setChanged();
        syncToClient();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    // ===== Getter =====

    public int getRangeRadius() { return rangeRadius; }
    public int getAcceleration() { return acceleration; }
    public boolean isReverseGravity() { return reverseGravity; }
    public boolean isShowRange() { return showRange; }
    public boolean isEnabled() { return enabled; }
    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    public ContainerData getContainerData() { return data; }

    // ===== MenuProvider =====

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.gravity_simulator_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new GravitySimulatorMachineMenu(
                containerId, playerInventory,
                data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable()
        );
    }

    // ===== NBT 持久化 =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Key names must match those read in loadAdditional and getUpdateTag.
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putInt("range", rangeRadius);
        tag.putInt("accel", acceleration);
        tag.putBoolean("reverseGravity", reverseGravity);
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("enabled", enabled);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        // Saved values are clamped again, so a tag holding 20 loads as 5.
        rangeRadius = Math.max(MIN_RANGE, Math.min(MAX_RANGE, tag.getInt("range")));
        acceleration = Math.max(MIN_ACCEL, Math.min(MAX_ACCEL, tag.getInt("accel")));
        reverseGravity = tag.getBoolean("reverseGravity");
        showRange = tag.getBoolean("showRange");
        // A missing key reads as false, so a tag without "enabled" loads the machine disabled even
        // though the field starts as true.
        enabled = tag.getBoolean("enabled");
        // If the level is still null at this point, nothing is registered; onLoad repeats the
        // check once the level is set.
        updateRegistries();
    }

    // ===== 客户端同步（用 sendBlockUpdated + getUpdateTag）=====

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // 只同步 rangeRadius、showRange、acceleration、reverseGravity、enabled
        // 能量通过 ContainerData 同步
        CompoundTag tag = new CompoundTag();
        // Only the settings are sent; energy reaches the GUI through ContainerData.
        tag.putInt("range", rangeRadius);
        tag.putInt("accel", acceleration);
        tag.putBoolean("reverseGravity", reverseGravity);
        tag.putBoolean("showRange", showRange);
        tag.putBoolean("enabled", enabled);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registers the machine if range display was loaded as on before the level was available.
        updateRegistries();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Unlisted when its chunk unloads, so the set only holds machines in loaded chunks.
        RANGE_VISIBLE.remove(this);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Unlisted on removal, so a broken machine no longer appears in getRangeVisible.
        RANGE_VISIBLE.remove(this);
    }

}
