/*
 * Runs a maze-walking machine on the server. Players edit a wall grid, with an entrance and an
 * exit, through clickCell, setDragWall and resetMaze. startSolve then computes a path, and
 * serverTick steps along it while drawing energy and adding operation primes to a one-slot output.
 * The fields solving, paused, walkPath, pathIndex and tickCounter are shared by every entry point;
 * edits are refused while solving or paused, and each edit clears the path. Viewers get changes
 * through two custom payloads: syncMaze sends the whole grid and syncWalk sends the current cell,
 * both only to players whose open LogicCalculatorMenu points at this position.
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
 * 逻辑计算器方块实体，管理迷宫求解的走动过程、操作基元生产，
 * 并将迷宫与走动进度同步给正在查看的玩家。每个方块拥有一个迷宫、能量缓冲区，
 * 以及存放操作基元的单槽输出处理器；ContainerData 供 {@link LogicCalculatorMenu} 使用。
 */
public class LogicCalculatorBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * 最大可存储能量，以 FE 为单位。
     */
    public static final int ENERGY_CAPACITY = 10_000_000;
    /**
     * 单次可接收的最大 FE。
     */
    public static final int MAX_RECEIVE = 10_000_000;
    /**
     * 走动期间每个游戏刻消耗的 FE。
     */
    public static final int ENERGY_PER_TICK = 1_000;
    /**
     * 走动阶段每隔这么多刻前进一格。
     */
    public static final int WALK_INTERVAL = 10;
    /**
     * 走动阶段每隔这么多刻生产一个操作基元。
     */
    public static final int PRODUCE_INTERVAL = 20;
    /**
     * 走动阶段每隔这么多刻检查一次当前格是否应取消走动。
     */
    public static final int RETRIEVE_INTERVAL = 100;

    /**
     * Drained by serverTick, ENERGY_PER_TICK at a time, only on ticks where walking actually
     * proceeds; its stored and maximum values reach the menu through data slots 0 to 3.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);
    /**
     * 单槽输出处理器，只接受操作基元。
     */
    private final ItemStackHandler outputHandler = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Rejects empty stacks and anything but operation primes; insertOperationPrime fills
            // the slot through setStackInSlot rather than through this check.
            return !stack.isEmpty() && stack.is(ModItems.OPERATION_PRIME.get());
        }
    };

    private final MazeGrid maze = new MazeGrid();
    /**
     * 是否正在求解（走动）。
     */
    private boolean solving = false;
    /**
     * 走动是否被暂停。solving 且未暂停时 BlockState.LIT 为 true。
     */
    private boolean paused = false;
    /**
     * 上一刻的活动状态（solving && !paused），用于检测状态切换。
     */
    private boolean prevActive = false;
    /**
     * 当前走动的路径格列表；开始求解时计算，无路径时为空。
     */
    private List<Integer> walkPath = List.of();
    /**
     * 当前走动格在 {@link #walkPath} 中的索引。
     */
    private int pathIndex = 0;
    /**
     * Counts only powered ticks that were not blocked by a pause or a full output, since the last
     * start or cancel. Walking, the cancel check and production each fire when it is a multiple of
     * their interval, so at 100 all three can fire on the same tick.
     */
    private int tickCounter = 0;

    /**
     * Seven read-only slots for LogicCalculatorMenu: energy as two 16-bit halves in slots 0 and 1,
     * capacity likewise in slots 2 and 3, then solving, centerHasWall and paused as 0 or 1.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                // Masking keeps each slot within 16 bits; for 10,000,000 FE the low half is 38,528
                // and the high half 152, and 152 << 16 | 38,528 gives the total back.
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

        // Writes are ignored, so nothing on the menu side can change solving, paused or energy
        // through these slots.
        @Override
        public void set(int index, int value) {
            // 只读。
        }

        @Override
        public int getCount() {
            return 7;
        }
    };

    /**
     * 构造逻辑计算器方块实体，并将输出处理器加入黑名单。
     *
     * @param pos   方块位置
     * @param state 方块状态
     */
    public LogicCalculatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOGIC_CALCULATOR.get(), pos, state);
        // Each instance passes its own output handler to ModGameEvents.blacklistItemHandler as it
        // is built.
        ModGameEvents.blacklistItemHandler(outputHandler);
    }

    /**
     * 服务端刻调用入口，执行迷宫求解逻辑。
     *
     * @param level 当前世界
     * @param pos   方块位置
     * @param state 方块状态
     * @param be    方块实体实例
     */
    public static void tick(Level level, BlockPos pos, BlockState state, LogicCalculatorBlockEntity be) {
        if (level.isClientSide) {
            return;
        }
        be.serverTick();
    }

    /**
     * 服务端刻内部逻辑，推进走动进度、补充操作基元。
     */
    private void serverTick() {
        if (level == null || level.isClientSide) {
            return;
        }

        // 求解途中入口被清除时终止任务。
        if (solving && maze.getEntrance() < 0) {
            solving = false;
            paused = false;
            setChanged();
        }

        // 输出已满时不推进走动，也不消耗能量。
        boolean outputFull = isOutputFull();

        // A walking tick needs all three conditions: solving, not paused and room in the output.
        // With less than ENERGY_PER_TICK stored nothing is consumed and tickCounter stays put, so
        // the walk stalls without losing progress.
        if (solving && !paused && !outputFull) {
            if (energyStorage.hasEnergy(ENERGY_PER_TICK)) {
                energyStorage.consumeEnergy(ENERGY_PER_TICK);
                tickCounter++;
                // 每隔 WALK_INTERVAL 刻前进一格。
                if (tickCounter % WALK_INTERVAL == 0 && pathIndex < walkPath.size() - 1) {
                    pathIndex++;
                    syncWalk();
                    // 到达出口，任务完成。
                    if (pathIndex == walkPath.size() - 1) {
                        solving = false;
                        paused = false;
                    }
                    setChanged();
                }
                // 每隔 RETRIEVE_INTERVAL 刻检查当前格，需要时取消走动。
                if (solving && tickCounter % RETRIEVE_INTERVAL == 0
                        && pathIndex >= 0 && pathIndex < walkPath.size()
                        && maze.shouldCancelWalking(walkPath.get(pathIndex))) {
                    cancelSolve();
                    setChanged();
                    return;
                }
                // 每隔 PRODUCE_INTERVAL 刻向输出插入一个操作基元。
                if (tickCounter % PRODUCE_INTERVAL == 0) {
                    insertOperationPrime();
                }
            }
        }

        // LIT 状态跟随 solving && !paused；仅在状态切换时更新方块并同步客户端。
        boolean active = solving && !paused;
        // prevActive starts false and is not saved, so after a load with an active solve the first
        // tick switches LIT on and sends the full maze. A resume sends the maze; a pause or a stop
        // sends only the walk cell.
        if (prevActive != active) {
            BlockState cur = level.getBlockState(worldPosition);
            if (cur.getValue(LogicCalculatorBlock.LIT) != active) {
                // Flag 3 notifies neighbours and sends the new state to clients; the current value
                // is compared first so an unchanged LIT is not rewritten.
                level.setBlock(worldPosition, cur.setValue(LogicCalculatorBlock.LIT, active), 3);
            }
            prevActive = active;
            if (active) {
                syncMaze();
            } else {
                syncWalk();
            }
        }
    }

    /**
     * 检查输出槽位是否已满。
     *
     * @return true 代表输出槽位无法再接收物品
     */
    private boolean isOutputFull() {
        ItemStack stack = outputHandler.getStackInSlot(0);
        // An empty slot has count 0, so it is never full; the limit comes from the handler's
        // getSlotLimit.
        return stack.getCount() >= outputHandler.getSlotLimit(0);
    }

    /**
     * 处理玩家对迷宫单元格的点击。
     *
     * @param cell 被点击的单元格索引
     * @param button 鼠标按钮（0左键/1右键）
     */
    public void clickCell(int cell, int button) {
        // Edits are refused while solving or paused, and indices outside 0 to 399 are dropped
        // before MazeGrid is asked about them.
        if (solving || paused || cell < 0 || cell >= 400) {
            return;
        }
        int row = MazeGrid.rowOf(cell);
        int col = MazeGrid.colOf(cell);
        // On a boundary cell, button 0 sets the entrance and button 1 the exit. Inside the
        // boundary only button 0 toggles a wall, and any other button still falls through to clear
        // the path and resync.
        if (MazeGrid.isBoundary(row, col)) {
            // 边界格只能设为入口或出口。
            if (button == 0) {
                maze.setEntrance(cell);
            } else if (button == 1) {
                maze.setExit(cell);
            }
        } else if (button == 0) {
            maze.toggleWall(cell);
        }
        // An edit can change the route, so the old path is dropped and startSolve recomputes it.
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    public void resetMaze() {
        // Uses the same lock as the edit methods, so the grid cannot be cleared under a running or
        // paused walk.
        if (solving || paused) {
            return;
        }
        maze.reset();
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    /**
     * 在拖动绘图期间将一个格子显式设置为墙或空，而不是像 {@link #clickCell} 那样切换。
     *
     * @param cell 单元格索引
     * @param wall true 代表设置为墙，false 代表清空
     */
    public void setDragWall(int cell, boolean wall) {
        if (solving || paused || cell < 0 || cell >= 400) {
            return;
        }
        // Drag painting only touches interior cells; entrance and exit are set only through
        // clickCell.
        if (MazeGrid.isBoundary(MazeGrid.rowOf(cell), MazeGrid.colOf(cell))) {
            return;
        }
        maze.setWallState(cell, wall);
        walkPath = List.of();
        pathIndex = 0;
        setChanged();
        syncMaze();
    }

    /**
     * 开始走动。已在求解时不做任何事；找不到路径时向玩家提示。
     *
     * @param player 请求求解的玩家，用于反馈消息
     */
    public void startSolve(ServerPlayer player) {
        if (solving) {
            return;
        }
        // A null result means no route exists and leaves every field untouched. A non-null path
        // restarts tickCounter, so the first step comes WALK_INTERVAL powered ticks later.
        List<Integer> path = maze.computeWalkPath();
        if (path == null) {
            // A null player is accepted and the message is then skipped; the true flag shows the
            // message above the hotbar instead of in chat.
            if (player != null) {
                player.displayClientMessage(Component.translatable(
                        "message.analysis_calibration_mod_1785553869.logic_calc_path_missing"), true);
            }
            return;
        }
        walkPath = path;
        pathIndex = 0;
        tickCounter = 0;
        solving = true;
        paused = false;
        setChanged();
        syncMaze();
    }

    /**
     * 暂停/恢复切换。未在求解时不起作用。
     */
    public void togglePause() {
        if (!solving) {
            return;
        }
        // Resuming sends the full maze, as serverTick does when it turns active; pausing sends
        // only the walk cell. LIT follows on the next tick.
        paused = !paused;
        setChanged();
        if (!paused) {
            syncMaze();
        } else {
            syncWalk();
        }
    }

    /**
     * 取消当前任务并清空路径，迷宫本身保留。
     */
    public void cancelSolve() {
        if (!solving) {
            return;
        }
        // The walk cell sent by syncWalk is -1 here, since walkPath was just emptied.
        solving = false;
        paused = false;
        walkPath = List.of();
        pathIndex = 0;
        tickCounter = 0;
        setChanged();
        syncWalk();
    }

    public boolean isSolving() {
        return solving;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCenterValid() {
        return maze.centerHasWall();
    }

    /**
     * 在输出槽位插入一个新的操作基元。
     */
    private void insertOperationPrime() {
        ItemStack existing = outputHandler.getStackInSlot(0);
        if (existing.getCount() >= outputHandler.getSlotLimit(0)) {
            return;
        }
        if (existing.isEmpty()) {
            outputHandler.setStackInSlot(0, new ItemStack(ModItems.OPERATION_PRIME.get(), 1));
        } else {
            // The stack is copied and grown, then written back with setStackInSlot, instead of
            // being grown in place.
            ItemStack copy = existing.copy();
            copy.grow(1);
            outputHandler.setStackInSlot(0, copy);
        }
        setChanged();
    }

    /**
     * 同步迷宫数据到所有查看者，包括当前走动位置。
     */
    private void syncMaze() {
        forEachViewer(player -> {
            // Computed per viewer from the shared fields; -1 means there is no walker to draw,
            // which is the case whenever solving is false.
            int walkCell = solving && pathIndex < walkPath.size() ? walkPath.get(pathIndex) : -1;
            PacketDistributor.sendToPlayer(player, new ClientboundLogicCalculatorMazePayload(
                    maze.getWalls(), maze.getEntrance(), maze.getExit(), solving, walkCell));
        });
    }

    /**
     * 同步走动进度到所有查看者。
     */
    private void syncWalk() {
        // Unlike syncMaze this does not require solving, so after a finish or a pause the last
        // reached cell is still reported, together with the solving flag.
        int walkCell = pathIndex >= 0 && pathIndex < walkPath.size() ? walkPath.get(pathIndex) : -1;
        forEachViewer(player -> PacketDistributor.sendToPlayer(player,
                new ClientboundLogicCalculatorWalkPayload(walkCell, solving)));
    }

    /**
     * 枚举打开此方块实体 UI 的所有服务器玩家，并执行消费者。
     */
    private void forEachViewer(Consumer<ServerPlayer> consumer) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Scans every online player and keeps only those whose open menu is a LogicCalculatorMenu
        // at this position.
        for (ServerPlayer player : serverLevel.getServer().getPlayerList().getPlayers()) {
            if (player.containerMenu instanceof LogicCalculatorMenu menu
                    && menu.getMachinePos() != null
                    && menu.getMachinePos().equals(worldPosition)) {
                consumer.accept(player);
            }
        }
    }

    public MazeGrid getMaze() {
        return maze;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ItemStackHandler getOutputHandler() {
        return outputHandler;
    }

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
        return Component.translatable("container.analysis_calibration_mod_1785553869.logic_calculator");
    }

    /**
     * 创建对应的菜单实例，并向打开的玩家推送当前迷宫状态。
     *
     * @param containerId 容器ID
     * @param playerInventory 玩家背包
     * @param player 玩家
     * @return 新创建的菜单
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        LogicCalculatorMenu menu = new LogicCalculatorMenu(containerId, playerInventory, outputHandler, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
        // 通过服务端任务队列延后发送当前迷宫状态（走动格为 -1）。
        if (level != null && !level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            MinecraftServer server = level.getServer();
            if (server != null) {
                server.execute(() -> PacketDistributor.sendToPlayer(serverPlayer,
                        new ClientboundLogicCalculatorMazePayload(
                                maze.getWalls(), maze.getEntrance(), maze.getExit(), solving, -1)));
            }
        }
        return menu;
    }

    /**
     * 将方块实体数据写入NBT标签。
     *
     * @param tag 数据包内容
     * @param registries 注册表查询
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The walk path itself is not saved; only the walls, entrance, exit, flags and the two
        // counters are, and loadAdditional rebuilds the path from the walls.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.put("output", outputHandler.serializeNBT(registries));
        tag.putByteArray("walls", maze.getWalls());
        tag.putInt("entrance", maze.getEntrance());
        tag.putInt("exit", maze.getExit());
        tag.putBoolean("solving", solving);
        tag.putBoolean("paused", paused);
        tag.putInt("tick_counter", tickCounter);
        tag.putInt("path_index", pathIndex);
    }

    /**
     * 从NBT标签加载方块实体数据。
     *
     * @param tag NBT标签
     * @param registries 注册表查询
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        if (tag.contains("output")) {
            outputHandler.deserializeNBT(registries, tag.getCompound("output"));
        }
        if (tag.contains("walls")) {
            maze.copyWalls(tag.getByteArray("walls"));
        }
        maze.setEntranceState(tag.getInt("entrance"));
        maze.setExitState(tag.getInt("exit"));
        solving = tag.getBoolean("solving");
        paused = tag.getBoolean("paused");
        // Negative saved counters are clamped to 0, and a missing key also reads as 0.
        tickCounter = Math.max(0, tag.getInt("tick_counter"));
        pathIndex = Math.max(0, tag.getInt("path_index"));
        // 根据恢复的墙壁重新计算走动路径；保存的索引超出路径时中止求解。
        List<Integer> path = maze.computeWalkPath();
        walkPath = path == null ? List.of() : path;
        if (solving && pathIndex >= walkPath.size()) {
            solving = false;
            paused = false;
        }
    }

    /**
     * 获取客户端同步状态的初始NBT标签，这里始终为空标签。
     *
     * @param registries 注册表查询
     * @return 空NBT标签
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The block entity's chunk and update data carry no state; the maze and the walk reach
        // clients only through the custom payloads.
        return new CompoundTag();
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

    /**
     * 将所有输出槽位中的物品掉落到世界中。
     */
    public void dropContents() {
        if (level == null) return;
        for (int i = 0; i < outputHandler.getSlots(); i++) {
            // Drops each slot's stack at the block's integer corner coordinates; with one slot
            // this is a single drop of the operation primes.
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    outputHandler.getStackInSlot(i));
        }
    }
}
