/*
 * Runs a falling-block puzzle on a 10×20 byte grid on the server and turns cleared rows into
 * fragment bytes that are crafted into circuits. Each server tick, serverTick spends
 * ENERGY_PER_TICK while a piece is falling, counts fallTimer and calls stepDown. stepDown either
 * moves the piece down or locks it through lockPiece, clearLines, awardFragment and spawnPiece.
 * Menu actions (start, pause, moves, target, recipe, craft) change the same fields and set
 * syncDirty. The next tick folds all of those changes into one payload for players whose open menu
 * points at this position, while energy and state flags reach the etcher menu through data.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundCausalityEtcherSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherInventoryMenu;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.CausalityEtcherMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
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
 * 因果蚀刻机：10×20 的下落方块游戏。运行中每 tick 消耗能量，方块按间隔下落（加速时每 tick 下落），
 * 落地后消除满行；每消除一行按概率得到一枚碎片（品质 × 8 + 形状）。
 * 不定向时品质按 60% / 30% / 10%（普通 / 进阶 / 终极）抽取，形状为消行方块的形状；
 * 定向时以 30% / 15% / 5% 的概率得到所选品质和形状（形状为 SHAPE_COUNT 时随机）的碎片，否则无碎片。
 * 物品栏界面中 9 枚同品质碎片合成一块对应的因果逻辑回路（基础 / 进阶 / 终极）。
 */
public class CausalityEtcherBlockEntity extends BlockEntity implements MenuProvider {
    /** Shapes 0..6 are I, O, T, S, Z, J, L; grid cells hold shape + 1. */
    public static final int SHAPE_COUNT = 7;
    /**
     * Cell (x, y) sits at index y * GRID_WIDTH + x in board and in the synced grid, so row 0 is
     * the top and index 199 is the bottom-right cell.
     */
    public static final int GRID_WIDTH = 10;
    public static final int GRID_HEIGHT = 20;

    /**
     * Held in an int; 100,000,000 needs 27 bits, which is why data hands it out as two 16-bit
     * halves.
     */
    public static final int ENERGY_CAPACITY = 100_000_000;
    public static final int MAX_RECEIVE = 1_000_000;
    /**
     * Spent only on ticks where a piece is falling and the game is neither paused nor over; with
     * less than this stored, nothing advances.
     */
    public static final int ENERGY_PER_TICK = 500;

    /**
     * Ticks between one-row drops when not accelerating; at 500 FE a tick, each row a piece falls
     * costs 5,000 FE normally and 500 FE while accelerating.
     */
    private static final int FALL_INTERVAL = 10;
    /**
     * Also the exact number of fragments removed by each craft.
     */
    private static final int FRAGMENTS_PER_CIRCUIT = 9;
    /** Percent chance per cleared line, by level: untargeted level roll and targeted hit. */
    private static final int[] LEVEL_CHANCE = {60, 30, 10};
    /**
     * Indexed by targetLevel and compared with a roll of 0..99, so a level 1 target hits when the
     * roll is below 15.
     */
    private static final int[] TARGET_CHANCE = {30, 15, 5};
    private static final Random RANDOM = new Random();

    /** Cell offsets (x, y) of each shape around its pivot; y grows downwards. */
    private static final int[][][] SHAPES = {
            {{-1, 0}, {0, 0}, {1, 0}, {2, 0}},   // I
            {{0, 0}, {1, 0}, {0, 1}, {1, 1}},    // O
            {{-1, 0}, {0, 0}, {1, 0}, {0, -1}},  // T
            {{0, 0}, {1, 0}, {-1, 1}, {0, 1}},   // S
            {{-1, 0}, {0, 0}, {0, 1}, {1, 1}},   // Z
            {{-1, -1}, {-1, 0}, {0, 0}, {1, 0}}, // J
            {{1, -1}, {-1, 0}, {0, 0}, {1, 0}},  // L
    };

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    // ===== Game state =====
    private final byte[] board = new byte[GRID_WIDTH * GRID_HEIGHT];
    /**
     * endGame leaves running false and gameOver true, resetGame leaves both false, and startGame
     * sets running and clears gameOver; the tick and canControl need running, not paused and not
     * over.
     */
    private boolean running = false;
    private boolean paused = false;
    private boolean gameOver = false;
    /** -1 while no piece is falling. */
    private int pieceShape = -1;
    /**
     * Quarter turns, kept in 0..3 by rotate.
     */
    private int pieceRot = 0;
    /**
     * Pivot position; the offsets from cells are added to it, and cells may end up above row 0.
     */
    private int pieceX = 0;
    private int pieceY = 0;
    /**
     * Counts energised ticks since the last drop; reset on every drop and on each spawn.
     */
    private int fallTimer = 0;
    private boolean accelerate = false;

    /**
     * Read only by awardFragment; setTarget clamps the level and shape before storing them.
     */
    private boolean targetEnabled = false;
    private int targetLevel = 0;
    private int targetShape = SHAPE_COUNT;

    // ===== Fragments and crafting =====
    /** Fragment bytes (level * 8 + shape) in the order they were gained. */
    private final List<Byte> fragments = new ArrayList<>();
    /**
     * 0, 1 or 2; set by switchRecipe and also the fragment level craftCircuit consumes.
     */
    private int currentRecipe = 0;
    /**
     * The single circuit output slot; the override also marks this block entity changed, so an
     * edit made through the container is saved.
     */
    private final SimpleContainer output = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            CausalityEtcherBlockEntity.this.setChanged();
        }
    };

    /** Set whenever the grid or the fragments change; the next tick sends them to the viewers. */
    private boolean syncDirty = true;

    /**
     * Energy values are split into 16-bit halves so each part stays within 16 bits: 100,000,000 =
     * 0x05F5E100 gives index 2 = 0xE100 = 57600 and index 3 = 0x05F5 = 1525, and 1525 * 65536 +
     * 57600 restores it.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> running ? 1 : 0;
                case 5 -> paused ? 1 : 0;
                case 6 -> gameOver ? 1 : 0;
                case 7 -> targetEnabled ? 1 : 0;
                case 8 -> targetLevel;
                case 9 -> targetShape;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // 只读 — 操作通过菜单方法转发
        }

        @Override
        public int getCount() {
            // Must match the ten indices handled in get.
            return 10;
        }
    };

    /**
     * Passed to CausalityEtcherInventoryMenu by openInventory; both indices report the same value.
     */
    private final ContainerData inventoryData = new ContainerData() {
        @Override
        public int get(int index) {
            // The recipe index is also the fragment level it needs.
            return switch (index) {
                case 0, 1 -> currentRecipe;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    public CausalityEtcherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAUSALITY_ETCHER.get(), pos, state);
    }

    // ===== Ticking =====

    public static void tick(Level level, BlockPos pos, BlockState state, CausalityEtcherBlockEntity be) {
        // Game logic runs only on the server; the client copy of this block entity does nothing
        // per tick.
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        // The piece advances only while a game is live, a piece exists and a full tick's energy is
        // stored; otherwise fallTimer keeps its value.
        if (running && !paused && !gameOver && pieceShape >= 0
                && energyStorage.hasEnergy(ENERGY_PER_TICK)) {
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            fallTimer++;
            // Accelerating drops on every energised tick, otherwise every FALL_INTERVAL ticks;
            // turning accelerate off with fallTimer at 3 resumes counting towards 10.
            if (fallTimer >= (accelerate ? 1 : FALL_INTERVAL)) {
                fallTimer = 0;
                stepDown();
            }
            setChanged();
        }
        // Changes from several actions within one tick go out together in a single payload here.
        if (syncDirty) {
            syncDirty = false;
            syncToViewers();
        }
    }

    private void stepDown() {
        // Tries one row lower; if the floor or a filled cell blocks it, the piece locks where it
        // is.
        if (fits(pieceShape, pieceRot, pieceX, pieceY + 1)) {
            pieceY++;
        } else {
            lockPiece();
        }
        syncDirty = true;
    }

    private void lockPiece() {
        int shape = pieceShape;
        for (int[] cell : cells(shape, pieceRot)) {
            int cx = pieceX + cell[0];
            int cy = pieceY + cell[1];
            // A piece that comes to rest above the top row ends the game.
            if (cy < 0) {
                endGame();
                return;
            }
            board[cy * GRID_WIDTH + cx] = (byte) (shape + 1);
        }
        // Each cleared row is a separate fragment roll, so clearing three rows at once gives three
        // chances; the locked piece's shape is what untargeted fragments carry.
        int cleared = clearLines();
        for (int i = 0; i < cleared; i++) {
            awardFragment(shape);
        }
        // A new piece follows every lock, which ends the game if its spawn cells are already
        // filled.
        spawnPiece();
    }

    /** Removes every full row, moves the rows above down, and returns how many were removed. */
    private int clearLines() {
        int cleared = 0;
        // Scans bottom-up so that after a removal the same index can be checked again for the row
        // that dropped into it.
        for (int row = GRID_HEIGHT - 1; row >= 0; row--) {
            boolean full = true;
            for (int col = 0; col < GRID_WIDTH; col++) {
                if (board[row * GRID_WIDTH + col] == 0) {
                    full = false;
                    break;
                }
            }
            if (!full) continue;
            // Shifts every row above the full one down by one, overwriting the full row; e.g. with
            // row 19 full, 190 bytes are copied from index 0 to index 10.
            System.arraycopy(board, 0, board, GRID_WIDTH, row * GRID_WIDTH);
            // Row 0 has no row above it, so it is emptied.
            Arrays.fill(board, 0, GRID_WIDTH, (byte) 0);
            cleared++;
            // The same row index now holds the row that was above it.
            row++;
        }
        return cleared;
    }

    private void awardFragment(int clearingShape) {
        // Uniform over 0..99 and compared with percent thresholds.
        int roll = RANDOM.nextInt(100);
        if (targetEnabled) {
            // A miss yields no fragment at all; level 0 hits on rolls 0..29 and level 2 only on
            // 0..4.
            if (roll >= TARGET_CHANCE[targetLevel]) return;
            // A targetShape equal to SHAPE_COUNT picks a fresh random shape for each fragment.
            int shape = targetShape >= SHAPE_COUNT ? RANDOM.nextInt(SHAPE_COUNT) : targetShape;
            fragments.add((byte) (targetLevel * 8 + shape));
        } else {
            // Cumulative bands: 0..59 gives level 0, 60..89 level 1 and 90..99 level 2; e.g. roll
            // 75 while clearing with a T (shape 2) stores 1 * 8 + 2 = 10.
            int fragmentLevel = roll < LEVEL_CHANCE[0] ? 0 : roll < LEVEL_CHANCE[0] + LEVEL_CHANCE[1] ? 1 : 2;
            fragments.add((byte) (fragmentLevel * 8 + clearingShape));
        }
    }

    private void spawnPiece() {
        pieceShape = RANDOM.nextInt(SHAPE_COUNT);
        pieceRot = 0;
        // pieceX 4 and pieceY 1 put every rotation-0 cell in rows 0..2 and columns 3..6, so
        // spawning can be blocked only by filled cells.
        pieceX = GRID_WIDTH / 2 - 1;
        pieceY = 1;
        fallTimer = 0;
        if (!fits(pieceShape, pieceRot, pieceX, pieceY)) {
            endGame();
        }
    }

    /**
     * The board is left as it was so the final grid is still sent; running false stops both the
     * tick and the controls.
     */
    private void endGame() {
        gameOver = true;
        running = false;
        paused = false;
        pieceShape = -1;
        syncDirty = true;
    }

    /** The shape's cells after rot clockwise quarter turns; O does not turn. */
    private static int[][] cells(int shape, int rot) {
        int[][] result = new int[4][2];
        for (int i = 0; i < 4; i++) {
            int x = SHAPES[shape][i][0];
            int y = SHAPES[shape][i][1];
            for (int r = 0; shape != 1 && r < rot; r++) {
                int t = x;
                x = -y;
                y = t;
            }
            result[i][0] = x;
            result[i][1] = y;
        }
        return result;
    }

    /** Cells above the top row are allowed; the walls, the floor and filled cells are not. */
    private boolean fits(int shape, int rot, int x, int y) {
        for (int[] cell : cells(shape, rot)) {
            int cx = x + cell[0];
            int cy = y + cell[1];
            if (cx < 0 || cx >= GRID_WIDTH || cy >= GRID_HEIGHT) return false;
            // The board is read only for cy >= 0, so cells above the top never index the array.
            if (cy >= 0 && board[cy * GRID_WIDTH + cx] != 0) return false;
        }
        return true;
    }

    /**
     * Shared guard for moves and rotation: the tick's condition without the energy check.
     */
    private boolean canControl() {
        return running && !paused && !gameOver && pieceShape >= 0;
    }

    // ===== Game actions (CausalityEtcherMenu) =====

    public void startGame() {
        // A running game must end or be reset before it can be restarted; a restart clears the
        // board for a new round.
        if (running && !gameOver) return;
        Arrays.fill(board, (byte) 0);
        running = true;
        paused = false;
        gameOver = false;
        spawnPiece();
        syncDirty = true;
        setChanged();
    }

    public void togglePause() {
        // Pausing stops both the falling and the controls, since both check paused.
        if (!running || gameOver) return;
        paused = !paused;
        syncDirty = true;
        setChanged();
    }

    /** Clears the board and stops the game; fragments and the target stay. */
    public void resetGame() {
        Arrays.fill(board, (byte) 0);
        running = false;
        paused = false;
        gameOver = false;
        pieceShape = -1;
        fallTimer = 0;
        accelerate = false;
        syncDirty = true;
        setChanged();
    }

    public void moveLeft() {
        if (canControl() && fits(pieceShape, pieceRot, pieceX - 1, pieceY)) {
            pieceX--;
            syncDirty = true;
        }
    }

    public void moveRight() {
        if (canControl() && fits(pieceShape, pieceRot, pieceX + 1, pieceY)) {
            pieceX++;
            syncDirty = true;
        }
    }

    public void rotate() {
        // There are no wall kicks: if the next rotation overlaps a wall, the floor or a block, the
        // turn is refused.
        int next = (pieceRot + 1) % 4;
        if (canControl() && fits(pieceShape, next, pieceX, pieceY)) {
            pieceRot = next;
            syncDirty = true;
        }
    }

    /**
     * Not guarded by canControl; the flag is read on each energised tick.
     */
    public void setAccelerate(boolean accelerate) {
        this.accelerate = accelerate;
    }

    /** level is clamped to 0..2 and shape to 0..SHAPE_COUNT, where SHAPE_COUNT means random. */
    public void setTarget(boolean enabled, int level, int shape) {
        targetEnabled = enabled;
        targetLevel = Math.max(0, Math.min(2, level));
        targetShape = Math.max(0, Math.min(SHAPE_COUNT, shape));
        setChanged();
    }

    // ===== Fragment inventory (CausalityEtcherInventoryMenu) =====

    public void openInventory(ServerPlayer player) {
        // The machine position is written into the opening packet for the client side of the menu.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.translatable("container.analysis_calibration_mod_1785553869.causality_etcher_inventory");
            }

            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player p) {
                return new CausalityEtcherInventoryMenu(containerId, playerInventory, inventoryData,
                        ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable(), output);
            }
        }, buf -> buf.writeBlockPos(worldPosition));
        // The newly opened inventory receives the fragment list on the next tick.
        syncDirty = true;
    }

    /** recipe 0, 1, 2 = basic, advanced, ultimate circuit; other values are ignored. */
    public void switchRecipe(int recipe) {
        if (recipe < 0 || recipe > 2) return;
        currentRecipe = recipe;
        setChanged();
    }

    /** Turns 9 fragments of the current recipe's level into one circuit in the output slot. */
    public void craftCircuit() {
        int fragmentLevel = currentRecipe;
        // With fewer than 9 fragments of the level, the call does nothing.
        if (countFragments(fragmentLevel) < FRAGMENTS_PER_CIRCUIT) return;

        ItemStack result = new ItemStack(switch (fragmentLevel) {
            case 0 -> ModItems.BASIC_CAUSALITY_LOGIC_CIRCUIT.get();
            case 1 -> ModItems.ADVANCED_CAUSALITY_LOGIC_CIRCUIT.get();
            default -> ModItems.ULTIMATE_CAUSALITY_LOGIC_CIRCUIT.get();
        });
        ItemStack current = output.getItem(0);
        // An occupied slot must hold the same circuit with room for one more; otherwise no
        // fragments are consumed.
        if (!current.isEmpty() && (!ItemStack.isSameItemSameComponents(current, result)
                || current.getCount() >= current.getMaxStackSize())) {
            return;
        }

        // The oldest fragments of that level are used first.
        int removed = 0;
        // The i-- after remove keeps i on the element that slid into the removed spot; the loop
        // stops once 9 are gone.
        for (int i = 0; i < fragments.size() && removed < FRAGMENTS_PER_CIRCUIT; i++) {
            // (b & 0xFF) / 8 recovers the level from level * 8 + shape, e.g. 10 / 8 = 1.
            if ((fragments.get(i) & 0xFF) / 8 == fragmentLevel) {
                fragments.remove(i--);
                removed++;
            }
        }
        // An empty slot gets a fresh stack; otherwise the existing stack grows and
        // output.setChanged marks the change so it is saved.
        if (current.isEmpty()) {
            output.setItem(0, result);
        } else {
            current.grow(1);
            output.setChanged();
        }
        syncDirty = true;
        setChanged();
    }

    private int countFragments(int fragmentLevel) {
        int count = 0;
        for (Byte b : fragments) {
            if ((b & 0xFF) / 8 == fragmentLevel) count++;
        }
        return count;
    }

    // ===== Sync =====

    /** The board with the falling piece drawn in. */
    private byte[] buildGrid() {
        // Works on a clone so the falling piece is drawn only into the sent copy, never into
        // board.
        byte[] grid = board.clone();
        if (pieceShape >= 0) {
            for (int[] cell : cells(pieceShape, pieceRot)) {
                int cx = pieceX + cell[0];
                int cy = pieceY + cell[1];
                // Cells above row 0 have no index, so they are left out.
                if (cy >= 0) grid[cy * GRID_WIDTH + cx] = (byte) (pieceShape + 1);
            }
        }
        return grid;
    }

    /**
     * Sent to every player whose open etcher menu or fragment inventory menu shows this machine.
     */
    private void syncToViewers() {
        if (level == null || level.isClientSide) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        // Packs the three state booleans into one flags int.
        int flags = (running ? ClientboundCausalityEtcherSyncPayload.FLAG_RUNNING : 0)
                | (paused ? ClientboundCausalityEtcherSyncPayload.FLAG_PAUSED : 0)
                | (gameOver ? ClientboundCausalityEtcherSyncPayload.FLAG_GAMEOVER : 0);
        // The fragment list is copied into a new ArrayList, so later ticks that change fragments
        // don't alter the payload.
        ClientboundCausalityEtcherSyncPayload payload = new ClientboundCausalityEtcherSyncPayload(
                buildGrid(), countFragments(0), countFragments(1), countFragments(2), flags,
                new ArrayList<>(fragments));
        // Every online player is checked; a match needs either menu type showing this block's
        // position.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            boolean viewing = (player.containerMenu instanceof CausalityEtcherMenu menu
                    && worldPosition.equals(menu.getMachinePos()))
                    || (player.containerMenu instanceof CausalityEtcherInventoryMenu invMenu
                    && worldPosition.equals(invMenu.getMachinePos()));
            if (viewing) {
                PacketDistributor.sendToPlayer(player, payload);
            }
        }
    }

    // ===== MenuProvider =====

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.causality_etcher");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The new viewer gets the grid and fragments with the next tick's sync.
        syncDirty = true;
        return new CausalityEtcherMenu(containerId, playerInventory, data,
                ContainerLevelAccess.create(level, worldPosition), worldPosition.immutable());
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    // ===== Persistence =====

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putByteArray("board", board);
        tag.putBoolean("running", running);
        tag.putBoolean("paused", paused);
        tag.putBoolean("gameOver", gameOver);
        tag.putInt("pieceShape", pieceShape);
        tag.putInt("pieceRot", pieceRot);
        tag.putInt("pieceX", pieceX);
        tag.putInt("pieceY", pieceY);
        tag.putBoolean("targetEnabled", targetEnabled);
        tag.putInt("targetLevel", targetLevel);
        tag.putInt("targetShape", targetShape);
        // Fragments are stored as a byte array in the order gained, so craftCircuit's oldest-first
        // removal still holds after a reload.
        byte[] fragmentBytes = new byte[fragments.size()];
        for (int i = 0; i < fragmentBytes.length; i++) fragmentBytes[i] = fragments.get(i);
        tag.putByteArray("fragments", fragmentBytes);
        tag.putInt("currentRecipe", currentRecipe);
        tag.put("output", output.getItem(0).saveOptional(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        energyStorage.setEnergy(tag.getInt("energy"));
        byte[] savedBoard = tag.getByteArray("board");
        Arrays.fill(board, (byte) 0);
        // A saved board shorter than 200 bytes leaves the remaining cells empty, and a longer one
        // is cut off.
        System.arraycopy(savedBoard, 0, board, 0, Math.min(savedBoard.length, board.length));
        running = tag.getBoolean("running");
        paused = tag.getBoolean("paused");
        gameOver = tag.getBoolean("gameOver");
        // A missing pieceShape loads as no falling piece rather than as shape 0.
        pieceShape = tag.contains("pieceShape") ? tag.getInt("pieceShape") : -1;
        pieceRot = tag.getInt("pieceRot");
        pieceX = tag.getInt("pieceX");
        pieceY = tag.getInt("pieceY");
        targetEnabled = tag.getBoolean("targetEnabled");
        targetLevel = tag.getInt("targetLevel");
        // A missing targetShape loads as random.
        targetShape = tag.contains("targetShape") ? tag.getInt("targetShape") : SHAPE_COUNT;
        fragments.clear();
        for (byte b : tag.getByteArray("fragments")) fragments.add(b);
        currentRecipe = tag.getInt("currentRecipe");
        output.setItem(0, ItemStack.parseOptional(registries, tag.getCompound("output")));
        // A reloaded machine sends its state to viewers on the next tick.
        syncDirty = true;
    }

    /**
     * Only the output circuit is dropped; fragments exist only as bytes in this block entity, not
     * as items.
     */
    public void dropContents() {
        if (level == null) return;
        Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(),
                worldPosition.getZ(), output.getItem(0));
    }
}
