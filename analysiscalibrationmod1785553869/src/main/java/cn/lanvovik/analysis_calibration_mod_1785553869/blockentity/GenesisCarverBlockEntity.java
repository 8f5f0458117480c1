/*
 * Turns stored energy into spawned mobs. On each server tick, unless a
 * VirtualLifeSimulatorBlockEntity sits directly below, an enabled carver whose selection holds
 * only entity IDs counts up to SPAWN_INTERVAL. It then spends SPAWN_COST to spawn up to
 * SPAWN_COUNT entities picked from entityIds. The three ID lists are filled through
 * updateSelection with at most four validated IDs each, handed to the menu as copies in
 * createMenu, and saved along with energy and the enabled flag. Data slot 4 is the only writable
 * slot and goes through setEnabled; selection and enable changes push a block update to clients.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GenesisCarverMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.GenesisCarverData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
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
 * 创生雕刻机方块实体，用于管理生物、作物和矿石复制选择，
 * 提供满足条件时定时生成实体的机制，并将相关数据通过数据槽同步到客户端。
 */
public class GenesisCarverBlockEntity extends BlockEntity implements MenuProvider {
    /* 容纳生成能量的最大容量上限。 */
    public static final int ENERGY_CAPACITY = 10_000_000;
    /* 每次允许接收的最大能量输入值。 */
    public static final int MAX_RECEIVE = 10_000_000;
    /* 每次生成动作消耗的能量数量。 */
    public static final int SPAWN_COST = 10_000;
    /* 两次生成动作之间的刻间隔。 */
    public static final int SPAWN_INTERVAL = 100;
    /* 每轮生成动作需要生成的实体个数。 */
    public static final int SPAWN_COUNT = 2;
    /* 生成实体时在机器水平位置附近的随机半径（格）。 */
    public static final int SPAWN_RADIUS = 2;

    /**
     * Drained only by serverTick, SPAWN_COST per completed interval; slots 0 to 3 of data expose
     * it as 16-bit halves.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * Gates spawning; it is changed through setEnabled, directly or via data slot 4, is saved, and
     * is the only field getUpdateTag writes.
     */
    private boolean enabled = false;
    /**
     * Lists for categories 0, 1 and 2 in categoryList order; each holds distinct validated IDs, at
     * most four, and any crop or ore entry blocks entity spawning.
     */
    private final List<String> entityIds = new ArrayList<>();
    private final List<String> cropIds = new ArrayList<>();
    private final List<String> oreIds = new ArrayList<>();
    /**
     * Not saved, so it starts at 0 after a load; it is reset only above a simulator or when an
     * interval completes, and holds its value while spawning is not allowed.
     */
    private int spawnTimer = 0;

    // 数据访问器，将能量存储及启用状态同步到菜单 UI。
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                // Client writes to slot 4 become setEnabled calls, which ignore a value equal to
                // the current one; writes to any other slot are dropped.
                case 4 -> setEnabled(value != 0);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    /**
     * 构造创生雕刻机方块实体。
     *
     * @param pos   方块位置
     * @param state 方块状态
     */
    public GenesisCarverBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GENESIS_CARVER.get(), pos, state);
    }

    /**
     * 服务端刻调用入口，执行生成逻辑。
     *
     * @param level 当前世界
     * @param pos   方块位置
     * @param state 方块状态
     * @param be    方块实体实例
     */
    public static void tick(Level level, BlockPos pos, BlockState state, GenesisCarverBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        be.serverTick();
    }

    /**
     * 服务端刻内部逻辑，根据条件尝试生成实体。
     */
    private void serverTick() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        // 当雕刻机位于虚拟生命模拟器上方时，不执行任何生成。
        boolean isAboveSimulator = isAboveSimulator();
        if (isAboveSimulator) {
            // 重置计时器，以便离开模拟器后从头计时。
            spawnTimer = 0;
            return;
        }

        // Mixed selections never spawn: with even one crop or ore ID chosen, the timer holds its
        // value until the selection is back to entities only.
        boolean canSpawnEntities = enabled && onlyEntitiesSelected() && !entityIds.isEmpty();
        if (!canSpawnEntities) {
            return;
        }

        // The 100th qualifying tick completes an interval: spawnTimer counts 1, 2 … 100 and then
        // resets to 0.
        spawnTimer++;
        if (spawnTimer < SPAWN_INTERVAL) {
            return;
        }
        // The timer resets before the energy check, so an interval with less than SPAWN_COST
        // stored is skipped whole and the next attempt is another 100 ticks away.
        spawnTimer = 0;

        if (energyStorage.hasEnergy(SPAWN_COST)) {
            energyStorage.consumeEnergy(SPAWN_COST);
            spawnEntities(serverLevel);
            setChanged();
        }
    }

    /**
     * 检查雕刻机下方是否为虚拟生命模拟器。
     *
     * @return 正下方是模拟器则true
     */
    public boolean isAboveSimulator() {
        if (this.level == null) return false;
        // Looks only one block straight down; a null level counts as not above.
        return this.level.getBlockEntity(this.worldPosition.below()) instanceof VirtualLifeSimulatorBlockEntity;
    }

    /**
     * 检查是否只选择了生物，即作物和矿石列表均为空。
     */
    public boolean onlyEntitiesSelected() {
        return cropIds.isEmpty() && oreIds.isEmpty();
    }

    /**
     * 随机生成配置数量的实体。
     *
     * @param serverLevel 当前服务端世界
     */
    private void spawnEntities(ServerLevel serverLevel) {
        for (int i = 0; i < SPAWN_COUNT; i++) {
            // Each pick is independent and with replacement, so the same ID can come up twice in
            // one round.
            String id = entityIds.get(serverLevel.random.nextInt(entityIds.size()));
            EntityType<?> type = GenesisCarverData.resolveEntityType(id);
            // IDs that no longer resolve, and types that fail to create, are skipped, so fewer
            // than SPAWN_COUNT entities may appear though the full cost was paid.
            if (type == null) {
                continue;
            }
            Entity entity = type.create(serverLevel);
            if (entity == null) {
                continue;
            }
            // nextInt(5) - 2 gives an offset from -2 to 2 blocks; for a carver at x = 10 the mob
            // lands between 8.5 and 12.5, block-centred, one block above the carver.
            double x = worldPosition.getX() + 0.5 + serverLevel.random.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
            double z = worldPosition.getZ() + 0.5 + serverLevel.random.nextInt(SPAWN_RADIUS * 2 + 1) - SPAWN_RADIUS;
            double y = worldPosition.getY() + 1;
            entity.setPos(x, y, z);
            serverLevel.addFreshEntity(entity);
        }
    }

    /**
     * 更新指定类别的选定 ID，在增加时执行注册表验证，并限制每个类别最多 4 个。
     *
     * @param category 类别
     * @param id       注册表 ID
     * @param select   true 添加，false 移除
     */
    public void updateSelection(int category, String id, boolean select) {
        List<String> target = categoryList(category);
        // Unknown categories are ignored before anything else happens.
        if (target == null) return;
        if (select) {
            // An add must pass three tests in order: valid for the category, not already present,
            // and list below four.
            if (!isValidForCategory(category, id)) return;
            if (target.contains(id)) return;
            if (target.size() >= 4) return;
            target.add(id);
        } else {
            // Removing an absent ID changes nothing but still marks the block entity dirty and
            // sends a block update.
            target.remove(id);
        }
        setChanged();
        syncToClient();
    }

    /**
     * 检查给定资源位置对于指定类别是否有效。
     *
     * @param category 类别（0 生物，1 作物，2 矿石）
     * @param id       资源位置字符串
     * @return 资源在该类别中有效时为 true
     */
    private boolean isValidForCategory(int category, String id) {
        return switch (category) {
            case 0 -> GenesisCarverData.isValidEntityId(id);
            case 1 -> GenesisCarverData.isValidCropId(id);
            case 2 -> GenesisCarverData.isValidOreId(id);
            default -> false;
        };
    }

    /**
     * 返回与 {@code category} 对应的选择列表。
     *
     * @param category 类别
     * @return 列表，未知类别返回 null
     */
    @Nullable
    private List<String> categoryList(int category) {
        return switch (category) {
            case 0 -> entityIds;
            case 1 -> cropIds;
            case 2 -> oreIds;
            default -> null;
        };
    }

    /**
     * 任一类别存在已选 ID 时返回 true。
     */
    public boolean hasSelection() {
        return !entityIds.isEmpty() || !cropIds.isEmpty() || !oreIds.isEmpty();
    }

    /**
     * 返回所选生物 ID 列表。
     */
    public List<String> getEntityIds() {
        // Returns the live list, not a copy.
        return entityIds;
    }

    public List<String> getCropIds() {
        return cropIds;
    }

    public List<String> getOreIds() {
        return oreIds;
    }

    /**
     * 在服务端发送方块更新，使客户端接收最新状态。
     */
    private void syncToClient() {
        if (level != null && !level.isClientSide) {
            // Sending the same old and new state asks for a client update of this position, which
            // carries getUpdatePacket and thus the enabled flag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /**
     * 设置运行标志并同步到客户端。
     *
     * @param enabled 是否启用
     */
    public void setEnabled(boolean enabled) {
        // Equal values return early, so repeated slot writes cause no save or sync.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        setChanged();
        syncToClient();
    }

    /**
     * 检查当前运行状态。
     *
     * @return true 代表已启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 返回能量存储实例。
     *
     * @return 能量存储
     */
    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /**
     * 返回数据访问器，用于菜单同步。
     *
     * @return 容器数据
     */
    public ContainerData getContainerData() {
        return data;
    }

    /**
     * 返回方块显示名称。
     *
     * @return 可翻译的组件
     */
    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.genesis_carver");
    }

    /**
     * 创建对应的菜单实例。
     *
     * @param containerId     容器ID
     * @param playerInventory 玩家背包
     * @param player          玩家
     * @return 新创建的菜单
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The lists are copied, so the menu works from a snapshot taken when it opens.
        return new GenesisCarverMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition),
                new ArrayList<>(entityIds),
                new ArrayList<>(cropIds),
                new ArrayList<>(oreIds));
    }

    /**
     * 将方块实体数据写入NBT标签。
     *
     * @param tag        NBT标签
     * @param registries 注册表查询
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        // spawnTimer is not written, so a reload restarts the current interval.
        tag.put("entityIds", toNbt(entityIds));
        tag.put("cropIds", toNbt(cropIds));
        tag.put("oreIds", toNbt(oreIds));
    }

    /**
     * 将字符串列表序列化为NBT标签列表。
     *
     * @param ids 字符串列表
     * @return NBT标签列表
     */
    private static ListTag toNbt(List<String> ids) {
        ListTag list = new ListTag();
        for (String id : ids) {
            list.add(StringTag.valueOf(id));
        }
        return list;
    }

    /**
     * 从NBT标签的字符串标签列表反序列化字符串列表。
     *
     * @param tag NBT标签
     * @param key 标签键
     * @return 字符串列表
     */
    private static List<String> fromNbt(CompoundTag tag, String key) {
        List<String> ids = new ArrayList<>();
        if (tag.contains(key, 9)) { // 9 = 列表类型标签
            ListTag list = tag.getList(key, 8); // 8 = 字符串类型标签
            for (int i = 0; i < list.size(); i++) {
                ids.add(list.getString(i));
            }
        }
        return ids;
    }

    /**
     * 从NBT标签加载方块实体数据。
     *
     * @param tag        NBT标签
     * @param registries 注册表查询
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Each list is cleared before it is filled so earlier entries do not linger; a missing key
        // gives an empty list from fromNbt.
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        entityIds.clear();
        entityIds.addAll(fromNbt(tag, "entityIds"));
        cropIds.clear();
        cropIds.addAll(fromNbt(tag, "cropIds"));
        oreIds.clear();
        oreIds.addAll(fromNbt(tag, "oreIds"));
    }

    /**
     * 获取同步到客户端的初始NBT标签。
     *
     * @param registries 注册表查询
     * @return 更新标签
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Adds only the enabled flag to the base tag; energy and the ID lists are not included.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("enabled", enabled);
        return tag;
    }

    /**
     * 获取数据更新包，用于客户端同步方块实体状态。
     *
     * @return 数据包
     */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
