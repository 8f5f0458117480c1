/*
 * Keeps an energy buffer and a list of named block bindings for one terminal, capped at 30
 * entries. The static tick adds the instance to a shared weak set, which getActiveTerminals reads
 * and prunes. It also sets the block's LIT property to whether a LoudspeakerBlock sits directly
 * above. mergeBindings and removeBinding change the list, mark the entity dirty and send a
 * snapshot to every player whose open QuantumTerminalMenu points at this position. Energy reaches
 * the menu through a four-slot ContainerData. Bindings are saved as NBT and cross the network
 * through writeBindings and readBindings.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LoudspeakerBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.QuantumTerminalBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents.BoundBlockData;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundTerminalSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.QuantumTerminalMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * 量子终端的方块实体
 *
 * 功能：
 * - 能量存储：远程开启时消耗能量（每次开启消耗 1 万 FE）
 * - 绑定表：存储方块 Bookmark 列表（上限 30 个）
 * - 运行状态：顶部为扬声器时发光
 * - 服务端 tick 跟踪：维护所有活跃终端实例；绑定列表变化时向开启 GUI 的玩家广播最新绑定列表
 */
public class QuantumTerminalBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity is larger than 16 bits, so the ContainerData below has to split it into two halves.
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    /**
     * consumeRemoteEnergy deducts this whole amount or nothing, so a full buffer pays for
     * 10,000,000 / 10,000 = 1000 remote opens.
     */
    public static final int COST_PER_REMOTE_OPEN = 10_000;

    /** 绑定表上限 */
    public static final int MAX_BINDINGS = 30;

    /** 内部能量存储 */
    private final ModEnergyStorage energyStorage =
            new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /** 绑定列表 */
    private final List<BoundBlockData> bindings = new ArrayList<>();

    /** 活跃终端跟踪 */
    private static final Set<QuantumTerminalBlockEntity> ACTIVE_TERMINALS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Each 32-bit value is split into low and high 16-bit halves to fit the short-sized data slots
     * that menus sync. Index 0/1 hold stored energy and 2/3 hold capacity, so 10,000,000
     * (0x989680) becomes low 0x9680 = 38528 and high 0x98 = 152, and 152 * 65536 + 38528 rebuilds
     * it.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                default -> 0;
            };
        }

        // Client writes are ignored, so these slots are display-only.
        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() {
            // Must match the four indexes handled in get; higher indexes would read 0.
            return 4;
        }
    };

    public QuantumTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.QUANTUM_TERMINAL.get(), pos, state);
    }

    // ========== 服务端 tick ==========

    public static void tick(Level level, BlockPos pos, BlockState state, QuantumTerminalBlockEntity be) {
        // Tracking and the LIT update run only on the server; the client never enters the active
        // set here.
        if (level.isClientSide) return;

        // 跟踪活跃终端（服务端）
        if (level instanceof ServerLevel) {
            // Called every tick, but adding to a set is idempotent, so each terminal appears once.
            ACTIVE_TERMINALS.add(be);
        }

        // 更新 LIT 状态
        boolean running = be.isRunning();
        // Writes only when the value differs, which avoids a block update every tick; flag 3
        // notifies neighbours and sends the change to clients.
        if (state.getValue(QuantumTerminalBlock.LIT) != running) {
            level.setBlock(pos, state.setValue(QuantumTerminalBlock.LIT, running), 3);
        }
    }

    /**
     * 是否正在运行（需要顶部为扬声器方块）
     */
    public boolean isRunning() {
        // Always false on the client, so client-side callers never see a running terminal even
        // with a loudspeaker above.
        if (level == null || level.isClientSide) return false;
        BlockState above = level.getBlockState(worldPosition.above());
        return above.getBlock() instanceof LoudspeakerBlock;
    }

    // ========== 绑定管理 ==========

    public List<BoundBlockData> getBindings() {
        // Returns the live list; changing it directly skips setChanged and syncToViewers.
        return bindings;
    }

    /**
     * 合并扫描结果到绑定列表（相同名字覆盖，超过上限丢弃）
     */
    public int mergeBindings(List<BoundBlockData> incoming) {
        // Names act as keys. A matching name is replaced in place and does not count against the
        // cap, while a new name is rejected once 30 entries exist. Example: with 30 entries and
        // incoming ["A" already present, "B" new], "A" is replaced, "B" is rejected and the method
        // returns 1. Within one call, a repeated name replaces the copy added earlier.
        boolean changed = false;
        int rejected = 0;
        for (BoundBlockData next : incoming) {
            // 查找是否已存在（按名字匹配）
            boolean replaced = false;
            for (int i = 0; i < bindings.size(); i++) {
                if (bindings.get(i).name().equals(next.name())) {
                    bindings.set(i, next);
                    replaced = true;
                    changed = true;
                    break;
                }
            }
            if (!replaced) {
                if (bindings.size() >= MAX_BINDINGS) {
                    rejected++;
                } else {
                    bindings.add(next);
                    changed = true;
                }
            }
        }
        // Saving and syncing happen once per call and only if something changed, so an
        // all-rejected batch sends nothing.
        if (changed) {
            setChanged();
            syncToViewers();
        }
        return rejected;
    }

    /**
     * 删除指定名字的绑定
     */
    public boolean removeBinding(String name) {
        // Removes every entry carrying the name, not just the first.
        boolean removed = bindings.removeIf(b -> b.name().equals(name));
        if (removed) {
            setChanged();
            syncToViewers();
        }
        return removed;
    }

    /**
     * 根据名称查找绑定
     */
    @Nullable
    public BoundBlockData findBinding(String name) {
        // Linear scan; returns the first match by name, or null when none exists.
        for (BoundBlockData b : bindings) {
            if (b.name().equals(name)) return b;
        }
        return null;
    }

    /**
     * 消耗远程打开费用
     */
    public boolean consumeRemoteEnergy() {
        // Checked before consuming, so an insufficient buffer is left untouched and the caller
        // gets false.
        if (!energyStorage.hasEnergy(COST_PER_REMOTE_OPEN)) return false;
        energyStorage.consumeEnergy(COST_PER_REMOTE_OPEN);
        setChanged();
        return true;
    }

    /**
     * 向正在查看此终端的玩家广播最新绑定列表
     */
    public void syncToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;

        // An immutable copy is sent, so later edits to bindings cannot alter a payload already
        // queued.
        List<BoundBlockData> snapshot = List.copyOf(bindings);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Viewers are found by the menu's stored terminal position; players with other menus
            // or other terminals get nothing.
            if (player.containerMenu instanceof QuantumTerminalMenu m
                    && m.getTerminalPos() != null
                    && m.getTerminalPos().equals(worldPosition)) {
                PacketDistributor.sendToPlayer(player, new ClientboundTerminalSyncPayload(snapshot));
            }
        }
    }

    /** 获取所有活跃终端实例 */
    public static List<QuantumTerminalBlockEntity> getActiveTerminals() {
        List<QuantumTerminalBlockEntity> result = new ArrayList<>();
        // Iterating a synchronizedSet requires holding its lock by hand, and pruning here also
        // needs the lock.
        synchronized (ACTIVE_TERMINALS) {
            Iterator<QuantumTerminalBlockEntity> it = ACTIVE_TERMINALS.iterator();
            while (it.hasNext()) {
                QuantumTerminalBlockEntity be = it.next();
                // Removed or level-less terminals are dropped as a side effect of reading, so the
                // returned list holds only live entries.
                if (be == null || be.isRemoved() || be.getLevel() == null) {
                    it.remove();
                } else {
                    result.add(be);
                }
            }
        }
        return result;
    }

    // ========== BlockEntity 标准 ==========

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Leaves the active set as soon as the entity is removed, without waiting for garbage
        // collection.
        ACTIVE_TERMINALS.remove(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.quantum_terminal");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets a copy of the bindings at open time; later changes reach the open screen
        // only through syncToViewers.
        return new QuantumTerminalMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable(), new ArrayList<>(bindings));
    }

    // ========== NBT 持久化 + 网络同步 ==========

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());

        // Each binding becomes one compound: the position is packed with asLong, and the face is
        // stored as its 3D data value byte.
        ListTag bindingList = new ListTag();
        for (BoundBlockData b : bindings) {
            CompoundTag entry = new CompoundTag();
            entry.putString("name", b.name());
            entry.putString("dimension", b.dimension().toString());
            entry.putLong("pos", b.pos().asLong());
            entry.putByte("face", (byte) b.face().get3DDataValue());
            entry.put("block_icon", b.blockIcon().saveOptional(registries));
            bindingList.add(entry);
        }
        tag.put("bindings", bindingList);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));

        // Cleared first, so loading replaces the list instead of appending to it.
        bindings.clear();
        // 10 is the NBT compound tag type, so entries of any other type are ignored.
        ListTag bindingList = tag.getList("bindings", 10);
        for (int i = 0; i < bindingList.size(); i++) {
            CompoundTag entry = bindingList.getCompound(i);
            String name = entry.getString("name");
            ResourceLocation dim = ResourceLocation.tryParse(entry.getString("dimension"));
            // An entry whose dimension fails to parse is skipped and so disappears on the next
            // save.
            if (dim == null) continue;
            BlockPos pos = BlockPos.of(entry.getLong("pos"));
            Direction face = Direction.from3DDataValue(entry.getByte("face"));
            // An icon that fails to parse becomes an empty stack instead of dropping the binding.
            ItemStack icon = ItemStack.parse(registries, entry.getCompound("block_icon")).orElse(ItemStack.EMPTY);
            bindings.add(new BoundBlockData(name, dim, pos, face, icon));
        }
    }

    /**
     * The update tag is the full save data, so clients receive energy and every binding.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same full data.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ========== 辅助方法：序列化 BoundBlockData ==========

    /**
     * 将绑定列表写入 RegistryFriendlyByteBuf
     */
    public static void writeBindings(RegistryFriendlyByteBuf buf, List<BoundBlockData> bindings) {
        // The count is written as a VarInt prefix before the entries, and readBindings reads them
        // back in the same order.
        buf.writeVarInt(bindings.size());
        for (BoundBlockData b : bindings) {
            BoundBlockData.STREAM_CODEC.encode(buf, b);
        }
    }

    /**
     * 从 RegistryFriendlyByteBuf 读取绑定列表
     */
    public static List<BoundBlockData> readBindings(RegistryFriendlyByteBuf buf) {
        // The count taken from the buffer also sets the list's initial capacity.
        int count = buf.readVarInt();
        List<BoundBlockData> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(BoundBlockData.STREAM_CODEC.decode(buf));
        }
        return list;
    }

    // ========== 公共 Getter ==========

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }
}
