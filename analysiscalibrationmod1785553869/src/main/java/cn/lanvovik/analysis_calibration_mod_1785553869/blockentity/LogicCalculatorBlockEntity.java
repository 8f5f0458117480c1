/*
 * Runs a maze-solving machine on the server: players edit a 400-cell grid of walls, an entrance
 * and an exit; a solve then walks a precomputed path one cell at a time while draining energy and
 * filling a single output slot with operation primes. Edits go through the click and drag methods,
 * and each edit clears the stored path. startSolve computes the path, and serverTick advances it.
 * cancelSolve and togglePause stop or freeze the solve. The fields solving, paused, walkPath,
 * pathIndex and tickCounter carry the shared state. Clients with the menu open get custom
 * payloads, and ContainerData carries the energy readings and flags.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.LogicCalculatorBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLogicCalculatorMazePayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLogicCalculatorWalkPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LogicCalculatorMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MazeGrid;

import java.util.List;
import java.util.function.Consumer;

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

/**
 * 逻辑运算方块实体——存储 400 格迷宫数据、服务端步进寻路并产出运算素。
 *
 * <p>迷宫地图与求解进度均持久化,服务端每 {@link #WALK_INTERVAL} tick 推进一步,
 * 并将当前格同步给打开界面的客户端。求解被取消时,已算出的路径与进度一并清零、恢复可编辑状态。
 */
public class LogicCalculatorBlockEntity extends BlockEntity implements MenuProvider {

    /* ── 能量参数 ─────────────────────────────────────────────────── */

    public static final int ENERGY_CAPACITY = 10_000_000;
    /**
     * Equal to the capacity, so one transfer can fill an empty buffer completely.
     */
    public static final int MAX_RECEIVE = 10_000_000;
    /** 求解期间每 tick 消耗的能量（FE）。 */
    public static final int ENERGY_PER_TICK = 1_000;

    /** 每隔多少 tick 推进一步。 */
    public static final int WALK_INTERVAL = 10;
    /** 每隔多少 tick 判断一次运算素投放。 */
    public static final int PRODUCE_INTERVAL = 20;
    /** 每隔多少 tick 判断一次是否取消步进。 */
    public static final int RETRIEVE_INTERVAL = 20;

    /* ── 字段 ─────────────────────────────────────────────────────── */

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /** 运算素输出槽（单槽），仅接受运算素。 */
    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only non-empty operation-prime stacks pass; the machine fills the slot itself
            // through setStackInSlot in insertOperationPrime.
            return !stack.isEmpty() && stack.is(ModItems.OPERATION_PRIME.get());
        }
    };

    /**
     * Holds the wall bytes, the entrance and the exit for the 400 cells; every edit, solve and
     * save reads or writes this one instance.
     */
    private final MazeGrid maze = new MazeGrid();

    /**
     * True from startSolve until the last path cell is reached, cancelSolve runs, the entrance
     * goes missing, or a load finds the saved index out of range.
     */
    private boolean solving = false;
    /** 求解中暂停——只停 tick 推进(能量与运算素产出一并停摆),路径保留;取消才清零。 */
    private boolean paused = false;
    /** 上一 tick 的推进状态(solving && !paused),变化时更新发光并推送同步。 */
    private boolean prevActive = false;
    /**
     * Cell indices from computeWalkPath; this list is empty whenever no path is stored, and it is
     * rebuilt on load rather than saved.
     */
    private List<Integer> walkPath = List.of();
    /**
     * Index of the current cell in walkPath; the solve is complete when it equals walkPath.size()
     * - 1.
     */
    private int pathIndex = 0;
    /**
     * Counts only powered, active ticks, so with WALK_INTERVAL 10 and PRODUCE_INTERVAL 20 each
     * operation prime comes after two steps.
     */
    private int tickCounter = 0;

    /* ── ContainerData（同步至菜单）─────────────────────────────── */

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Vanilla sends container data as shorts, so energy is split into 16-bit halves;
                // 10,000,000 (0x989680) becomes low 38528 and high 152, and 152 * 65536 + 38528
                // restores it.
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> solving ? 1 : 0;
                case 5 -> maze.centerHasWall() ? 1 : 0;
                case 6 -> paused ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored, so a client cannot change the machine through the data slots; all
        // values come from the server.
        @Override
        public void set(int index, int value) {}

        @Override
        public int getCount() { return 7; }
    };

    /**
     * 构造逻辑运算方块实体。构造期把输出槽登记进 ModGameEvents 的黑名单。
     *
     * @param pos   方块世界坐标
     * @param state 方块状态
     */
    public LogicCalculatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOGIC_CALCULATOR.get(), pos, state);
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    /* ── 服务端 tick ───────────────────────────────────────────────── */

    /**
     * 服务端 ticker 入口。
     *
     * @param level 当前世界
     * @param pos   方块位置（入参规范，未直接使用）
     * @param state 方块状态（入参规范，未直接使用）
     * @param be    本方块实体
     */
    public static void tick(Level level, BlockPos pos, BlockState state, LogicCalculatorBlockEntity be) {
        // Client ticks are skipped, because the solve is driven only on the server.
        if (level.isClientSide) return;
        be.serverTick();
    }

    /** 服务端 tick 主体：保底清 solving、按能量步进寻路、定期投放运算素，并同步发光与状态。 */
    private void serverTick() {
        if (level == null || level.isClientSide) return;

        // 保底：入口不存在时清掉已启动的求解。
        if (solving && maze.getEntrance() < 0) {
            solving = false;
            paused = false;
            setChanged();
        }
        // This is checked before any energy is drawn, so a full slot halts stepping, draining and
        // production together.
        boolean outputFull = isOutputFull();

        // If any condition fails, tickCounter does not advance, so a shortage of power stretches
        // the step and produce intervals instead of skipping them.
        if (solving && !paused && !outputFull && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            tickCounter++;

            // On an empty path, size() - 1 is -1, so no step happens.
            if (tickCounter % WALK_INTERVAL == 0 && pathIndex < walkPath.size() - 1) {
                pathIndex++;
                syncWalk();
                // Reaching the last cell ends the solve; the glow and sync change is handled
                // further down in the same tick.
                if (pathIndex == walkPath.size() - 1) {
                    solving = false;
                    paused = false;
                }
                setChanged();
            }

            // 定期检查当前格是否需要取消求解。
            if (solving && tickCounter % RETRIEVE_INTERVAL == 0
                    && pathIndex >= 0 && pathIndex < walkPath.size()
                    && maze.shouldCancelWalking(walkPath.get(pathIndex))) {
                cancelSolve();
                setChanged();
                // Returning skips production and the glow update this tick; prevActive still holds
                // true, so the next tick sees the change and turns the glow off.
                return;   // cancelSolve 已 setChanged + syncWalk
            }

            // 按投放间隔产出运算素。
            if (tickCounter % PRODUCE_INTERVAL == 0) insertOperationPrime();
        }

        // 仅在推进状态变化时更新发光并同步。
        boolean active = solving && !paused;
        // The block state is compared first so setBlock runs only when LIT really differs; flag 3
        // updates neighbours and notifies clients.
        if (prevActive != active) {
            BlockState state = level.getBlockState(worldPosition);
            if (state.getValue(LogicCalculatorBlock.LIT) != active) {
                level.setBlock(worldPosition, state.setValue(LogicCalculatorBlock.LIT, active), 3);
            }
            prevActive = active;
            // Becoming active sends the full maze; becoming inactive sends only the current cell
            // and the solving flag.
            if (active) syncMaze(); else syncWalk();
        }
    }

    /** 运算素输出槽是否已满（满则不再产出）。 */
    private boolean isOutputFull() {
        ItemStack slot = outputHandler.getStackInSlot(0);
        // The limit comes from the handler; with the default of 64, a slot holding 64 counts as
        // full.
        return slot.getCount() >= outputHandler.getSlotLimit(0);
    }

    /* ── 迷宫数据操作 ──────────────────────────────────────────────── */

    /**
     * 单击格子：按键与格子语义分发——左键内部格切换墙面、左键边界格立入口、右键边界格立出口。
     *
     * @param cell   格子下标（0..399）
     * @param button 按键（0 左键 / 1 右键）
     */
    public void clickCell(int cell, int button) {
        // Editing is locked while a solve is running or paused; cells outside 0 to 399 are
        // ignored.
        if (solving || paused || cell < 0 || cell >= 400) return;
        int r = MazeGrid.rowOf(cell), c = MazeGrid.colOf(cell);
        // The right button does nothing on interior cells, and any other button does nothing on
        // boundary cells, but the path reset and sync below still run.
        if (MazeGrid.isBoundary(r, c)) {
            // 边界格：左键立入口，右键立出口。
            if (button == 0) maze.setEntrance(cell);
            else if (button == 1) maze.setExit(cell);
        } else if (button == 0) {
            // 内部墙面：左键切换
            maze.toggleWall(cell);
        }
        // Any edit drops the stored path; startSolve recomputes a path anyway, so the old route
        // never mixes with new walls.
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    /** 重置迷宫。求解中或暂停中不可重置。 */
    public void resetMaze() {
        if (solving || paused) return;
        maze.reset();
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    /**
     * 拖动铺墙/清墙：把内部格置为指定墙面状态。仅内部格(边界格由 clickCell 处理)；
     * 求解中不可改。下标越界或为边界格时忽略。
     *
     * @param cell 格子下标
     * @param wall true = 墙面、false = 通路
     */
    public void setDragWall(int cell, boolean wall) {
        // Applies the same locks as clickCell; boundary cells are refused here, so dragging never
        // moves the entrance or exit.
        if (solving || paused || cell < 0 || cell >= 400) return;
        int r = MazeGrid.rowOf(cell), c = MazeGrid.colOf(cell);
        if (MazeGrid.isBoundary(r, c)) return;
        maze.setWallState(cell, wall);
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    /* ── 求解控制 ─────────────────────────────────────────────────── */

    /**
     * 启动求解。算出路径即开始步进；算不出路径时不启动，仅向玩家发送一则动作栏提示。
     *
     * @param player 可为 null；非空时向其发送提示
     */
    public void startSolve(ServerPlayer player) {
        // Energy is not checked here; a solve can start on an empty buffer and simply makes no
        // progress until power arrives.
        if (solving) return;
        List<Integer> path = maze.computeWalkPath();
        // A null result means no path was found; the machine stays editable and only the named
        // player sees the message.
        if (path == null) {
            if (player != null) {
                player.displayClientMessage(Component.translatable(
                        "message.analysis_calibration_mod_1785553869.logic_calc_path_missing"), true);
            }
            return;
        }
        // The index and counter are reset, so the first step comes after 10 powered ticks and the
        // first operation prime after 20.
        walkPath = path;
        pathIndex = 0;
        tickCounter = 0;
        solving = true;
        paused = false;
        setChanged();
        syncMaze();
    }

    /**
     * 暂停/续行——只停 tick 推进,路径与进度原样保留(能量/运算素一并停摆)。
     */
    public void togglePause() {
        // Pausing applies only to a running solve, so paused is never true while solving is false
        // through this method.
        if (!solving) return;
        paused = !paused;
        setChanged();
        // 续行推送迷宫整包，暂停推送当前步进格。
        if (!paused) syncMaze(); else syncWalk();
    }

    /**
     * 取消求解——清路径、重置进度索引与 tick、清 solving/paused,回到可编辑。
     * 地图原样保留,玩家可重改后重新求解。
     */
    public void cancelSolve() {
        // The maze itself is untouched; after this call walkPath is empty, so syncWalk sends cell
        // -1.
        if (!solving) return;
        solving = false;
        paused = false;
        walkPath = List.of();
        pathIndex = 0;
        tickCounter = 0;
        setChanged();
        syncWalk();
    }

    public boolean isSolving() { return solving; }
    public boolean isPaused() { return paused; }

    /** 迷宫中心是否有墙。 */
    public boolean isCenterValid() { return maze.centerHasWall(); }

    /* ── 运算素产出 ───────────────────────────────────────────────── */

    /** 向输出槽插入 1 个运算素（满则跳过）。 */
    private void insertOperationPrime() {
        ItemStack slot = outputHandler.getStackInSlot(0);
        // The same limit check as isOutputFull, repeated so the method is guarded on its own.
        if (slot.getCount() >= outputHandler.getSlotLimit(0)) return;
        if (slot.isEmpty()) {
            outputHandler.setStackInSlot(0, new ItemStack(ModItems.OPERATION_PRIME.get(), 1));
        } else {
            // The stack is copied, grown and set back rather than grown in place, so the handler
            // receives the change through setStackInSlot.
            ItemStack next = slot.copy();
            next.grow(1);
            outputHandler.setStackInSlot(0, next);
        }
        setChanged();
    }

    /* ── 网络同步 ─────────────────────────────────────────────────── */

    /** 将迷宫完整数据（walls + entrance/exit + 求解态与当前格）同步给所有打开界面的客户端。 */
    private void syncMaze() {
        forEachViewer(player -> {
            // The cell is -1 when no solve is running, so clients then show no walker.
            int walkCell = solving && pathIndex < walkPath.size() ? walkPath.get(pathIndex) : -1;
            PacketDistributor.sendToPlayer(player,
                    new ClientboundLogicCalculatorMazePayload(
                            maze.getWalls(), maze.getEntrance(), maze.getExit(), solving, walkCell));
        });
    }

    /** 仅同步当前 walk 格子与求解态。 */
    private void syncWalk() {
        // The current cell is sent even when solving is false, so after completion the final cell
        // stays visible; after a cancel the path is empty and -1 is sent.
        int walkCell = pathIndex >= 0 && pathIndex < walkPath.size() ? walkPath.get(pathIndex) : -1;
        forEachViewer(player -> PacketDistributor.sendToPlayer(player,
                new ClientboundLogicCalculatorWalkPayload(walkCell, solving)));
    }

    /** 遍历当前打开本方块界面的服务端玩家并执行动作。 */
    private void forEachViewer(Consumer<ServerPlayer> action) {
        // Outside a server level there are no viewers, so both sync methods do nothing there.
        if (!(level instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer p : serverLevel.getServer().getPlayerList().getPlayers()) {
            // Viewers are matched by the machine position stored in their open menu.
            if (p.containerMenu instanceof LogicCalculatorMenu m
                    && m.getMachinePos() != null
                    && m.getMachinePos().equals(worldPosition)) {
                action.accept(p);
            }
        }
    }

    /* ── Getter ────────────────────────────────────────────────────── */

    /**
     * 取迷宫网格。
     *
     * @return MazeGrid 实例
     */
    public MazeGrid getMaze() { return maze; }
    /**
     * 取能量存储。
     *
     * @return ModEnergyStorage 实例
     */
    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    /**
     * 取输出槽。
     *
     * @return ItemStackHandler（单槽）
     */
    public ItemStackHandler getOutputHandler() { return outputHandler; }

    /* ── MenuProvider ──────────────────────────────────────────────── */

    /**
     * 取容器数据（供菜单同步）。
     *
     * @return ContainerData 视图（7 槽）
     */
    public ContainerData getContainerData() { return data; }

    /**
     * 菜单显示名。
     *
     * @return 方块名
     */
    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.logic_calculator");
    }

    /**
     * 创建菜单；打开时服务端补发一次迷宫整包给本人。
     *
     * @param containerId     容器 ID
     * @param playerInventory 玩家背包
     * @param player          打开菜单的玩家
     * @return 新建的 LogicCalculatorMenu
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu shares the live output handler and data view, so slot and energy changes show
        // up without extra packets.
        LogicCalculatorMenu menu = new LogicCalculatorMenu(containerId, playerInventory,
                outputHandler, data,
                ContainerLevelAccess.create(level, worldPosition),
                worldPosition.immutable());
        if (level != null && !level.isClientSide && player instanceof ServerPlayer sp) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                // The maze is sent to the opener with walk cell -1; the current cell arrives with
                // the next syncMaze or syncWalk.
                server.execute(() -> PacketDistributor.sendToPlayer(sp,
                        new ClientboundLogicCalculatorMazePayload(
                                maze.getWalls(), maze.getEntrance(), maze.getExit(), solving, -1)));
            }
        }
        return menu;
    }

    /* ── 持久化 ─────────────────────────────────────────────────────── */

    /**
     * 保存持久化数据——能量、输出槽、walls、入口出口、求解态、tick 计数与步进索引。
     * walkPath 不持久化，读取时重新计算。
     *
     * @param tag       输出 NBT
     * @param registries 物品注册引用
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the stored energy is saved; the capacity comes from ENERGY_CAPACITY on
        // construction.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putByteArray("walls", maze.getWalls());
        tag.putInt("entrance", maze.getEntrance());
        tag.putInt("exit", maze.getExit());
        tag.putBoolean("solving", solving);
        tag.putBoolean("paused", paused);
        // tickCounter is saved, so the step and produce intervals continue where they were instead
        // of restarting.
        tag.putInt("tick_counter", tickCounter);
        tag.putInt("path_index", pathIndex);
    }

    /**
     * 读取持久化数据——同时对求解进度做一次边界校验，防止存档中的 pathIndex 指向悬空。
     *
     * @param tag       NBT
     * @param registries 物品注册引用
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("output")) outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        if (tag.contains("walls")) maze.copyWalls(tag.getByteArray("walls"));
        maze.setEntranceState(tag.getInt("entrance"));
        maze.setExitState(tag.getInt("exit"));
        solving = tag.getBoolean("solving");
        paused = tag.getBoolean("paused");
        // Negative saved values are clamped to 0.
        tickCounter = Math.max(0, tag.getInt("tick_counter"));
        pathIndex = Math.max(0, tag.getInt("path_index"));
        // walkPath 不持久化——重新计算（无解则为空）
        List<Integer> path = maze.computeWalkPath();
        walkPath = path == null ? List.of() : path;
        // For example, a saved index of 5 with a recomputed path of 4 cells, or any index with an
        // empty path, stops the solve.
        if (solving && pathIndex >= walkPath.size()) {
            solving = false;
            paused = false;
        }
    }

    /**
     * 更新标签不携带数据——界面内容由自定义包承载。
     *
     * @param registries 物品注册引用
     * @return 空标签
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /**
     * 方块实体数据同步包（内容来自 {@link #getUpdateTag}）。
     *
     * @return 同步包
     */
    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the empty update tag, so block-entity sync sends no maze data; the
        // custom payloads carry it instead.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** 把输出槽内容物掉落到世界里。 */
    public void dropContents() {
        if (level == null) return;
        // Only the output slot is dropped; the maze and energy are lost with the block.
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            Containers.dropItemStack(
                    level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    outputHandler.getStackInSlot(i));
        }
    }
}
