/*
 * Runs, on the server, a machine that either clears or swaps every non-air block inside a
 * chunk-aligned rectangle of at most 8×8 chunks and a vertical band around a base layer, paying
 * energy per block. startJob validates the bounds, pins the chunks with tickets and starts a
 * cursor; each tick scanQueue feeds non-air positions into workQueue and processJob drains it
 * through breakBlock or replaceBlock, pausing when the container above is full or the one below
 * has no block items. Independently, while any player has this machine's menu open, a 128×128
 * top-down colour map is rebaked and sent with a payload carrying the selection. Job, scan cursor
 * and queue persist through NBT; a static weak set tracks machines holding a selection.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.GeologicalSurveyMachineBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundGeologicalSurveyMapPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.GeologicalSurveyMachineMenu;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Serves as its own MenuProvider, so opening the menu also queues an initial map send to that
 * player.
 */
public class GeologicalSurveyMachineBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Capacity exceeds 16 bits, which is why the container data below splits energy into two
     * halves.
     */
    public static final int ENERGY_CAPACITY = 100_000_000;
    public static final int MAX_RECEIVE = 100_000_000;

    /**
     * At 64 blocks per tick this costs at most 320 energy per tick.
     */
    public static final int ENERGY_PER_BLOCK = 5;
    /**
     * Caps both the non-air positions scanQueue adds and the blocks processJob handles in one
     * tick.
     */
    public static final int BLOCKS_PER_TICK = 64;
    // 主菜单地图预览版面是地图自然的 1:1，128 米选区等比例完整显示，不缩放。
    public static final int MAP_SIZE = 128;
    /**
     * BREAK turns blocks into air; REPLACE puts a block taken from the container below in their
     * place.
     */
    public enum JobType { BREAK, REPLACE }

    // 维持选区区块的票据（级别 0）。loadRegion 注册、unloadRegion 释放，
    // 使选区在作业期间持续加载。
    private static final TicketType<ChunkPos> TICKET =
            TicketType.create("geological_survey", Comparator.comparingLong(ChunkPos::toLong));
    /**
     * Per-axis limit in chunks, so a selection is at most 128×128 blocks, the same as MAP_SIZE;
     * e.g. X 0..127 spans chunks 0..7, exactly 8.
     */
    public static final int CHUNKS = 8;

    // 机器运行状态
    public static final int STATUS_IDLE = 0;            // 空闲
    /**
     * processJob resets status to this at the start of each tick, so a pause status lasts only
     * until the next tick retries.
     */
    public static final int STATUS_WORKING = 1;         // 工作中
    /**
     * Set by pauseMaterial when the lower container is missing or holds no BlockItem.
     */
    public static final int STATUS_PAUSED_MATERIAL = 2; // 原料为空
    /**
     * Set by pauseFull when the upper container is missing or cannot take the whole drop.
     */
    public static final int STATUS_PAUSED_FULL = 3;     // 物品栏堵塞
    /**
     * Set only when scanning is finished and the queue is empty; it stays until another job starts
     * or cancelJob runs.
     */
    public static final int STATUS_COMPLETE = 4;        // 工作完成

    /**
     * Ticks between map rebakes in serverTick.
     */
    private static final int MAP_REFRESH_INTERVAL = 40;

    /**
     * Energy arrives through this storage; processJob checks hasEnergy before each block and the
     * block methods consume ENERGY_PER_BLOCK only once the change is certain.
     */
    private final ModEnergyStorage energyStorage =
            new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    /**
     * Null when no job is running; unloadRegion reads it together with jobActive to decide whether
     * tickets were added.
     */
    private JobType currentJob = null;
    private boolean jobActive = false;   // 当前是否在执行（含暂停期间保持为 true）
    private int status = STATUS_IDLE;

    /**
     * Positions found non-air by the scan and waiting to be processed; a block that pauses the job
     * is pushed back to the head so it is retried first.
     */
    private final Deque<BlockPos> workQueue = new ArrayDeque<>();

    // ===== 选区与选项（服务端权威，通过同步同步到客户端） =====
    private boolean hasSelection = false;
    /**
     * Inclusive block bounds; once validated, min sits on a chunk's 0 edge and max on its 15 edge.
     */
    private int selMinX, selMinZ, selMaxX, selMaxZ;
    /**
     * The band runs from baseLayer - thickness/2 to baseLayer + thickness/2, each clamped to
     * 0..255; with 64 and 16 that is Y 56..72, i.e. 17 layers, and thickness 1 gives just Y 64.
     */
    private int baseLayer = 64;
    private int thickness = 16;
    // 增量扫描（避免单 tick 内扫描整个选区）
    private boolean scanDone = true;
    /**
     * Scan cursor: Y moves fastest, then Z, then X; it is saved so a scan resumes where it
     * stopped.
     */
    private int scanX, scanZ, scanY;

    /**
     * Read by breakBlock only; replaceBlock always sends the removed block upward.
     */
    private boolean dropEnabled = false; // 收货选项：是否自动收清除方块(破坏作业)

    // 服务端当前存在选区的方块实体注册表。
    // 用弱引用集合避免保存已卸载方块实体的残留引用。
    private static final Set<GeologicalSurveyMachineBlockEntity> SELECTED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Copies under the set's lock so callers can iterate the snapshot without holding it.
     */
    public static Set<GeologicalSurveyMachineBlockEntity> getSelected() {
        synchronized (SELECTED) {
            return new HashSet<>(SELECTED);
        }
    }

    // ===== 地图同步（不用客户端抽象类，走 payload） =====
    private long lastMapSyncTick = 0;

    // 真实 MapItem 物品地图数据
    private MapId mapId;
    private MapItemSavedData surveyMap;

    /**
     * Energy values are split into low and high 16-bit halves so each fits a menu data slot; e.g.
     * 100,000,000 is 0x05F5E100, sent as 0xE100 (57600) at index 0 and 0x05F5 (1525) at index 1,
     * and the menu side must recombine them as high << 16 | low.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> status;
                case 5 -> dropEnabled ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored; every value is derived from the fields above.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 6;
        }
    };

    public GeologicalSurveyMachineBlockEntity( BlockPos pos, BlockState state) {
        super(ModBlockEntities.GEOLOGICAL_SURVEY_MACHINE.get(), pos, state);
    }


    /**
     * Static ticker entry point; client-side calls return at once, so only the server does the
     * work below.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, GeologicalSurveyMachineBlockEntity be) {
        if (level.isClientSide()) return;
        be.serverTick();
    }

    /**
     * Map refresh and job processing are independent, so the map keeps updating while idle as long
     * as someone is viewing.
     */
    private void serverTick() {
        if (level == null || level.isClientSide()) return;
        if (!(level instanceof ServerLevel)) return;

        ServerLevel serverLevel = (ServerLevel) level;
        long now = serverLevel.getGameTime();

        if (now - lastMapSyncTick >= MAP_REFRESH_INTERVAL) {
            // The timestamp advances even when no one is viewing, so the viewer count is checked
            // at most once per interval.
            lastMapSyncTick = now;
            if (countViewers() > 0) syncMapToViewers();
        }

        if (jobActive) processJob();
        // Runs every tick so the block's LIT property follows jobActive, including the tick a job
        // finishes; setLit writes only on change.
        setLit(jobActive);
    }

    // =========================================================
    // 选区校验
    // =========================================================
    /**
     * 开始工作前的选区一次性校验：坐标顺序合法、X/Z 区块对齐(区块边界)、
     * 区块数量（宽/深）均 ≤ CHUNKS(8)。不满足则拒绝下发。
     */
    private boolean validateSelection(int minX, int minZ, int maxX, int maxZ) {
        // Negative coordinates work too, since & and >> act on two's complement: minX -32 gives
        // -32 & 15 = 0, maxX 95 gives 15, and the span is (95>>4) - (-32>>4) + 1 = 5 - (-2) + 1 =
        // 8 chunks.
        if (minX > maxX || minZ > maxZ) return false;
        // X,Z 必须同时位于区块左下角 (…0,…0) 和右上角 (…15,…15)
        if ((minX & 15) != 0 || (minZ & 15) != 0) return false;
        if ((maxX & 15) != 15 || (maxZ & 15) != 15) return false;
        int spanCX = (maxX >> 4) - (minX >> 4) + 1;
        int spanCZ = (maxZ >> 4) - (minZ >> 4) + 1;
        return spanCX <= CHUNKS && spanCZ <= CHUNKS;
    }

    // =========================================================
    // 放置式加载队列（流式，不预先扫描选区）
    // =========================================================
    public void startJob(JobType type, int minX, int minZ, int maxX, int maxZ, int baseLayer, int thickness) {
        if (level == null || level.isClientSide()) return;
        if (jobActive) return;
        if (!validateSelection(minX, minZ, maxX, maxZ)) return; // 选区不合法，拒绝开始

        this.currentJob = type;
        this.selMinX = minX;
        this.selMinZ = minZ;
        this.selMaxX = maxX;
        this.selMaxZ = maxZ;
        // Fixed to 0..255 whatever the world's build height is; thickness below 1 is raised to 1.
        this.baseLayer = Math.max(0, Math.min(255, baseLayer));
        this.thickness = Math.max(1, thickness);

        initScan();   // 初始化增量扫描

        loadRegion(); // 为选区区块添加加载票据

        this.jobActive = true;
        this.status = STATUS_WORKING;
        setChanged();
    }

    /**
     * Starts the cursor at the lowest band layer of the selection's min corner and empties any
     * leftover queue.
     */
    private void initScan() {
        workQueue.clear();
        scanX = selMinX;
        scanZ = selMinZ;
        scanY = clamp(baseLayer - thickness / 2, 0, 255);
        scanDone = false;
    }

    // 每 tick 增量追加一些新方块，直到选区扫描完。
    private void scanQueue() {
        // Returns without moving the cursor when a position is not loaded, so the same spot is
        // retried next tick; air positions advance the cursor but do not count toward the 64.
        if (scanDone || level == null) return;
        int yMin = clamp(baseLayer - thickness / 2, 0, 255);
        int yMax = clamp(baseLayer + thickness / 2, 0, 255);
        int added = 0;
        while (!scanDone && added < BLOCKS_PER_TICK) {
            BlockPos p = new BlockPos(scanX, scanY, scanZ);
            if (!level.isLoaded(p)) return; // 等待区块加载，下 tick 继续
            if (!level.getBlockState(p).isAir()) {
                workQueue.add(p);
                added++;
            }
            // Example: for a single chunk X 0..15, Z 0..15 and band 56..72 the cursor walks 16 ×
            // 16 × 17 = 4352 positions before scanDone becomes true.
            if (++scanY > yMax) {
                scanY = yMin;
                if (++scanZ > selMaxZ) {
                    scanZ = selMinZ;
                    if (++scanX > selMaxX) scanDone = true;
                }
            }
        }
    }

    /** 执行模式：用票据加载并固定选区内全部区块。 */
    private void loadRegion() {
        if (!(level instanceof ServerLevel)) return;
        ServerLevel sl = (ServerLevel) level;
        int cMinX = selMinX >> 4, cMaxX = selMaxX >> 4;
        int cMinZ = selMinZ >> 4, cMaxZ = selMaxZ >> 4;
        for (int cx = cMinX; cx <= cMaxX; cx++)
            for (int cz = cMinZ; cz <= cMaxZ; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                sl.getChunkSource().addRegionTicket(TICKET, cp, 0, cp);
            }
    }

    /** 释放票据（执行结束 / 取消时）。 */
    private void unloadRegion() {
        if (!(level instanceof ServerLevel)) return;
        // This guard reads jobActive and currentJob, so callers must call unloadRegion before
        // clearing them or the tickets stay.
        if (!jobActive && currentJob == null) return; // 从未加载过，跳过
        ServerLevel sl = (ServerLevel) level;
        // Recomputes the same chunk range as loadRegion from the current selection fields so each
        // remove matches an earlier add.
        int cMinX = selMinX >> 4, cMaxX = selMaxX >> 4;
        int cMinZ = selMinZ >> 4, cMaxZ = selMaxZ >> 4;
        for (int cx = cMinX; cx <= cMaxX; cx++)
            for (int cz = cMinZ; cz <= cMaxZ; cz++) {
                ChunkPos cp = new ChunkPos(cx, cz);
                sl.getChunkSource().removeRegionTicket(TICKET, cp, 0, cp);
            }
    }

    // =========================================================
    // 运行方块循环
    // =========================================================
    public void cancelJob() {
        if (!jobActive) return;
        unloadRegion();
        jobActive = false;
        currentJob = null;
        workQueue.clear();
        scanDone = true;
        status = STATUS_IDLE;
        setChanged();
    }

    // 运行方块循环
    private void processJob() {
        if (!(level instanceof ServerLevel)) return;

        ServerLevel sl = (ServerLevel) level;

        status = STATUS_WORKING;

        // 增量收集选区方块，而不是一次性把整个选区扫进内存。
        scanQueue();

        int processed = 0;

        while (processed < BLOCKS_PER_TICK && !workQueue.isEmpty()) {
            BlockPos pos = workQueue.poll();

            // An unloaded position moves to the tail and the loop goes on to the next entry.
            if (!sl.isLoaded(pos)) {
                workQueue.addLast(pos);
                continue;
            }

            BlockState st = sl.getBlockState(pos);

            // Blocks that became air since scanning, and the fixed unbreakable list, leave the
            // queue without costing energy or counting toward the limit.
            if (st.isAir() || isUnbreakable(st))
                continue;

            if (!energyStorage.hasEnergy(ENERGY_PER_BLOCK)) {
                // Kept at the head so the same block is tried first once energy arrives; the early
                // return skips the completion check and setChanged.
                workQueue.addFirst(pos);
                return;
            }

            boolean ok =
                    currentJob == JobType.BREAK ? breakBlock(sl, pos, st) : replaceBlock(sl, pos, st);

            // On failure the pause method has already re-queued the position and set the status.
            if (!ok) return;

            processed++;
        }

        // The job ends only when the scan has covered the whole selection and every queued block
        // is handled; unloadRegion runs first because its guard still needs jobActive and
        // currentJob.
        if (scanDone && workQueue.isEmpty()) {
            unloadRegion();
            jobActive = false;
            currentJob = null;
            status = STATUS_COMPLETE; // 工作完成标记
        }

        setChanged();
    }

    /**
     * The drop is simulated into the upper container first and inserted for real only if all of it
     * fits, so no partial insert happens before the job pauses.
     */
    private boolean breakBlock(ServerLevel sl, BlockPos pos, BlockState st) {
        ItemStack drop = silkTouchDrop(sl, pos, st);

        // With drops disabled, or no item for the block, the block is simply removed.
        if (dropEnabled && !drop.isEmpty()) {
            IItemHandler upper = getUpperHandler();
            if (upper == null) {
                pauseFull(pos);
                return false;
            }

            ItemStack remainder = insertStack(upper, drop, true);
            if (!remainder.isEmpty()) {
                pauseFull(pos);
                return false;
            }

            insertStack(upper, drop, false);
        }

        // 区块加载由 loadRegion 票据全程固定，这里不再临时加载/卸载区块。
        energyStorage.consumeEnergy(ENERGY_PER_BLOCK);
        sl.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        return true;
    }

    /**
     * Order matters: first confirm the upper container can take the removed block, then take one
     * block item from below, and only then pay energy, place it and insert the removed block, so a
     * pause at any check leaves the world and both containers unchanged.
     */
    private boolean replaceBlock(ServerLevel sl, BlockPos pos, BlockState st) {
        ItemStack original = silkTouchDrop(sl, pos, st);

        IItemHandler upper = getUpperHandler();
        if (upper == null) {
            pauseFull(pos);
            return false; // 空间满
        }

        if (!original.isEmpty()) {
            ItemStack remainder = insertStack(upper, original, true);
            if (!remainder.isEmpty()) {
                pauseFull(pos);
                return false; // 容量溢出 → 空间满
            }
        }

        IItemHandler lower = getLowerHandler();
        if (lower == null) {
            pauseMaterial(pos);
            return false; // 无原料
        }

        ItemStack replacement = extractBlockItem(lower);
        if (replacement.isEmpty()) {
            pauseMaterial(pos);
            return false; // 无原料
        }

        // The cast relies on extractBlockItem picking only slots whose item is a BlockItem.
        BlockItem bi = (BlockItem) replacement.getItem();
        energyStorage.consumeEnergy(ENERGY_PER_BLOCK);
        // Places the replacement's default state, so properties of the original block are not
        // carried over.
        sl.setBlock(pos, bi.getBlock().defaultBlockState(), Block.UPDATE_ALL);

        if (!original.isEmpty()) insertStack(upper, original, false);
        return true;
    }

    // 暂停状态：当前方块回到队列头，等待材料补充/空间腾出后继续
    private void pauseFull(BlockPos pos) {
        workQueue.addFirst(pos);
        status = STATUS_PAUSED_FULL;
    }

    private void pauseMaterial(BlockPos pos) {
        workQueue.addFirst(pos);
        status = STATUS_PAUSED_MATERIAL;
    }

    // =========================================================
    // 选项 / 选区更新
    // =========================================================
    public void toggleDrop() {
        dropEnabled = !dropEnabled;
        setChanged();
    }

    /** 编辑选区：校验不通过则不写入。 */
    public void setSelection(int minX, int minZ, int maxX, int maxZ, int baseLayer, int thickness) {
        if (!validateSelection(minX, minZ, maxX, maxZ)) return;

        this.hasSelection = true;
        this.selMinX = minX;
        this.selMinZ = minZ;
        this.selMaxX = maxX;
        this.selMaxZ = maxZ;
        this.baseLayer = clamp(baseLayer, 0, 255);
        this.thickness = Math.max(1, thickness);
        setChanged();
        updateSelectionRegistry();
        syncToClient();
    }

    private void updateSelectionRegistry() {
        // Needs a level, so a call from loadAdditional may leave the entry out; onLoad calls it
        // again once the level is attached.
        if (hasSelection && level != null) {
            SELECTED.add(this);
        } else {
            SELECTED.remove(this);
        }
    }

    private void syncToClient() {
        if (level == null || level.isClientSide()) return;
        // Causes the server to send getUpdatePacket, carrying getUpdateTag's selection fields, to
        // players tracking this block.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                Block.UPDATE_ALL);
    }

    // =========================================================
    // 工具方法：精准采集 / LIT / ItemHandler
    // =========================================================

    // 以方块的克隆物品作为精准采集掉落
    private ItemStack silkTouchDrop(ServerLevel sl, BlockPos pos, BlockState st) {
        Block b = st.getBlock();

        ItemStack stack = b.getCloneItemStack(sl, pos, st);

        return stack;
    }

    private void setLit(boolean lit) {
        if (level == null) return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(GeologicalSurveyMachineBlock.LIT)
                && state.getValue(GeologicalSurveyMachineBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(GeologicalSurveyMachineBlock.LIT, lit), Block.UPDATE_ALL);
        }
    }

    // 上方容器（产出），从其底面访问
    @Nullable
    private IItemHandler getUpperHandler() {
        if (level == null || level.isClientSide()) return null;
        return level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.above(), Direction.DOWN);
    }

    // 下方容器（原料），从其顶面访问
    @Nullable
    private IItemHandler getLowerHandler() {
        if (level == null || level.isClientSide()) return null;
        return level.getCapability(Capabilities.ItemHandler.BLOCK,
                worldPosition.below(), Direction.UP);
    }

    // 从容器中取出第一个方块物品（1 个）
    private ItemStack extractBlockItem(IItemHandler handler) {
        for (int s = 0; s < handler.getSlots(); s++) {
            ItemStack cur = handler.getStackInSlot(s);
            if (!cur.isEmpty() && cur.getItem() instanceof BlockItem) {
                return handler.extractItem(s, 1, false);
            }
        }
        return ItemStack.EMPTY;
    }

    // 依次插入各槽位，返回未能插入的剩余部分
    private ItemStack insertStack(IItemHandler handler, ItemStack stack, boolean simulate) {
        ItemStack remainder = stack.copy();
        for (int s = 0; s < handler.getSlots() && !remainder.isEmpty(); s++) {
            remainder = handler.insertItem(s, remainder, simulate);
        }
        return remainder;
    }

    // 清理选区并同步到客户端
    public void clearSelection() {
        this.hasSelection = false;
        setChanged();
        updateSelectionRegistry();
        syncToClient();
    }

    // =========================================================
    // 地图同步实现
    // =========================================================
    /** 请求刷新地图（用最新参数重烤地图） */
    public void requestMap(int baseLayer, int thickness) {
        this.baseLayer = clamp(baseLayer, 0, 255);
        this.thickness = Math.max(1, thickness);
        syncMapToViewers();
    }

    /**
     * Reuses the in-memory map and re-registers it under its id; otherwise creates one at scale 0
     * (one block per pixel), keeping a saved id if NBT supplied one. createFresh snaps the centre
     * to the vanilla 128-block map grid, so machine X 100 gives centre X 128 and a baked area of X
     * 64..191.
     */
    private void ensureMap(ServerLevel sl) {
        if (surveyMap != null) {
            sl.setMapData(mapId, surveyMap); // 确保地图ID在服务端数据管理器中
            return;
        }
        surveyMap = MapItemSavedData.createFresh(
                worldPosition.getX(), worldPosition.getZ(),
                (byte) 0, false, false, sl.dimension());
        if (mapId == null) mapId = sl.getFreeMapId();
        sl.setMapData(mapId, surveyMap);
    }

    // 向玩家发送完整的物品地图颜色数据
    private void sendMapData(ServerPlayer player, ServerLevel sl) {
        ensureMap(sl);
        MapItemSavedData.MapPatch patch =
                new MapItemSavedData.MapPatch(0, 0, MAP_SIZE,
                        MAP_SIZE, surveyMap.colors.clone());
        player.connection.send(new ClientboundMapItemDataPacket(
                mapId, surveyMap.scale, surveyMap.locked, null, patch));
    }

    /**
     * Bakes once and sends the vanilla map data before the payload to each player whose open menu
     * points at this machine.
     */
    private void syncMapToViewers() {
        if (level == null || level.isClientSide()) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        if (!(level instanceof ServerLevel)) return;
        ServerLevel sl = (ServerLevel) level;

        ClientboundGeologicalSurveyMapPayload payload = buildMap(sl);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof GeologicalSurveyMachineMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                sendMapData(player, sl);
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    private void syncMapToPlayer(ServerPlayer player) {
        if (player == null || !(level instanceof ServerLevel)) return;
        ServerLevel sl = (ServerLevel) level;
        ClientboundGeologicalSurveyMapPayload payload = buildMap(sl);
        sendMapData(player, sl);
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** 烤取地图：标准原版地图 —— 中心为机器坐标，128×128，无标记，无画布限制。 */
    private ClientboundGeologicalSurveyMapPayload buildMap(ServerLevel sl) {
        ensureMap(sl);

        int layer = clamp(baseLayer, sl.getMinBuildHeight(), sl.getMaxBuildHeight() - 1);
        int minBuild = sl.getMinBuildHeight();

        int size = MAP_SIZE;

        int half = size / 2;

        int startX = surveyMap.centerX - half;
        int startZ = surveyMap.centerZ - half;

        byte[] colors = surveyMap.colors;

        int idx = 0;

        for (int dz = 0; dz < size; dz++) {
            int wz = startZ + dz;

            for (int dx = 0; dx < size; dx++) {
                int wx = startX + dx;

                byte packed = MapColor.NONE.getPackedId(MapColor.Brightness.NORMAL);

                BlockPos column = new BlockPos(wx, layer, wz);

                if (sl.isLoaded(column)) {
                    int wy = layer;

                    BlockState st = sl.getBlockState(new BlockPos(wx, wy, wz));

                    // The walk stops at the minimum build height, so a column that is air down to
                    // there keeps the NONE colour.
                    while (wy > minBuild && st.isAir()) {
                        wy--;
                        st = sl.getBlockState(new BlockPos(wx, wy, wz));
                    }

                    if (!st.isAir()) {
                        MapColor mc = st.getBlock().getMapColor(st, sl, new BlockPos(wx, wy, wz), MapColor.NONE);
                        packed = mc.getPackedId(MapColor.Brightness.NORMAL);
                    }
                }

                colors[idx++] = packed;
            }
        }

        // startX/startZ let the client place the selection on the map; e.g. a map centred at X 128
        // has startX 64, so selMinX 64 falls on pixel 0.
        return new ClientboundGeologicalSurveyMapPayload(
                mapId.id(),
                startX, startZ,
                hasSelection, selMinX, selMinZ, selMaxX, selMaxZ,
                baseLayer, thickness
        );
    }

    /**
     * Counts players whose open menu points at this machine's position, the same test
     * syncMapToViewers uses.
     */
    private int countViewers() {
        if (level == null || level.isClientSide()) return 0;
        MinecraftServer server = level.getServer();
        if (server == null) return 0;

        int c = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof GeologicalSurveyMachineMenu menu
                    && worldPosition.equals(menu.getMachinePos())) {
                c++;
            }
        }

        return c;
    }

    // =========================================================
    // MenuProvider / getter / vanilla
    // =========================================================
    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.geological_survey_machine");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        if (level != null && !level.isClientSide() && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();

            if (server != null) {
                server.execute(() -> syncMapToPlayer(sp));
            }
        }

        return new GeologicalSurveyMachineMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }

    public ContainerData getContainerData() {
        return data;
    }

    // 状态
    public int getStatus() {
        return status;
    }

    // 收获
    public boolean isDropEnabled() {
        return dropEnabled;
    }


    // 选区
    public boolean hasSelection() { return hasSelection; }
    public int getSelMinX() { return selMinX; }
    public int getSelMinZ() { return selMinZ; }
    public int getSelMaxX() { return selMaxX; }
    public int getSelMaxZ() { return selMaxZ; }
    public int getBaseLayer() { return baseLayer; }
    public int getThickness() { return thickness; }

    // vanilla方块实体数据传输包，内部调用getUpdateTag与客户端同步数据
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("hasSelection", hasSelection);
        tag.putInt("selMinX", selMinX);
        tag.putInt("selMinZ", selMinZ);
        tag.putInt("selMaxX", selMaxX);
        tag.putInt("selMaxZ", selMaxZ);
        tag.putInt("baseLayer", baseLayer);
        tag.putInt("thickness", thickness);
        return tag;
    }

    // 将方块实体生成网络包用于发包
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateSelectionRegistry();
        if (jobActive) loadRegion();
    }

    @Override
    public void onChunkUnloaded() {
        // Only the registry entry is dropped; job flags remain so onLoad can restore the tickets.
        super.onChunkUnloaded();
        SELECTED.remove(this);
    }

    @Override
    public void setRemoved() {
        // 工作任务中被移除（如机器被挖）→ 释放区块票据
        if (jobActive) unloadRegion();
        super.setRemoved();
        SELECTED.remove(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLong("energy", energyStorage.getEnergyStored());
        if (mapId != null) tag.putInt("mapId", mapId.id());
        tag.putBoolean("hasSelection", hasSelection);
        tag.putInt("selMinX", selMinX);
        tag.putInt("selMinZ", selMinZ);
        tag.putInt("selMaxX", selMaxX);
        tag.putInt("selMaxZ", selMaxZ);
        tag.putInt("baseLayer", baseLayer);
        tag.putInt("thickness", thickness);
        tag.putBoolean("dropEnabled", dropEnabled);
        tag.putBoolean("jobActive", jobActive);
        if (currentJob != null) tag.putString("currentJob", currentJob.name());
        tag.putInt("status", status);
        tag.putBoolean("scanDone", scanDone);
        tag.putInt("scanX", scanX);
        tag.putInt("scanY", scanY);
        tag.putInt("scanZ", scanZ);
        tag.putLongArray("workQueue", workQueue.stream().mapToLong(p -> p.asLong()).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        long e = tag.getLong("energy");
        // Saved energy above capacity is capped before the cast to int.
        energyStorage.setEnergy((int) Math.min(e, ENERGY_CAPACITY));
        if (tag.contains("mapId")) mapId = new MapId(tag.getInt("mapId"));
        hasSelection = tag.getBoolean("hasSelection");
        selMinX = tag.getInt("selMinX");
        selMinZ = tag.getInt("selMinZ");
        selMaxX = tag.getInt("selMaxX");
        selMaxZ = tag.getInt("selMaxZ");
        baseLayer = tag.getInt("baseLayer");
        thickness = tag.getInt("thickness");
        dropEnabled = tag.getBoolean("dropEnabled");
        jobActive = tag.getBoolean("jobActive");
        currentJob = tag.contains("currentJob") ? JobType.valueOf(tag.getString("currentJob")) : null;
        status = tag.getInt("status");
        // When the key is absent scanDone reads as true, so no scan resumes.
        scanDone = !tag.contains("scanDone") || tag.getBoolean("scanDone");
        scanX = tag.getInt("scanX");
        scanY = tag.getInt("scanY");
        scanZ = tag.getInt("scanZ");
        workQueue.clear();
        for (long l : tag.getLongArray("workQueue")) workQueue.add(BlockPos.of(l));
        updateSelectionRegistry();
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    // 不可破坏的方块，作业中跳过
    private static boolean isUnbreakable(BlockState st) {
        // Positions holding any of these blocks are removed from the queue and left in place, at
        // no energy cost.
        return st.is(Blocks.BEDROCK)
                || st.is(Blocks.COMMAND_BLOCK) || st.is(Blocks.CHAIN_COMMAND_BLOCK)
                || st.is(Blocks.REPEATING_COMMAND_BLOCK) || st.is(Blocks.BARRIER)
                || st.is(Blocks.STRUCTURE_BLOCK) || st.is(Blocks.JIGSAW) || st.is(Blocks.STRUCTURE_VOID);
    }
}
