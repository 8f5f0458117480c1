/*
 * Container menu for the legion war simulator. The server builds it with the block entity's
 * handlers, data and level access. The client builds it from a packet that carries only the block
 * position, with empty handlers and NULL access that the server's slot and data sync then fills.
 * Six data slots carry energy, max energy, battle state and cooldown. The GUI sends actions that
 * perform routes to the block entity, and updateSync stores shop state pushed in a payload for the
 * screen to read.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LegionWarSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class LegionWarSimulatorMenu extends AbstractContainerMenu {
    public static final int PLAYER_INV_X = 7;
    public static final int PLAYER_INV_Y = 158;
    public static final int CRYSTAL_SLOT = 0;
    public static final int CRYSTAL_X = 258;
    public static final int CRYSTAL_Y = 76;
    public static final int TOKEN_SLOT = 1;
    public static final int TOKEN_X = 248;
    public static final int TOKEN_Y = 34;
    private final ItemStackHandler crystalHandler;
    private final ItemStackHandler tokenHandler;
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    /**
     * Client-side constructor. It reads the position the server wrote when opening the menu.
     * Because access is ContainerLevelAccess.NULL, perform does nothing here.
     */
    public LegionWarSimulatorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, new ItemStackHandler(1), new ItemStackHandler(1), new SimpleContainerData(6),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public LegionWarSimulatorMenu(int containerId, Inventory playerInventory, ItemStackHandler crystalHandler,
            ItemStackHandler tokenHandler, ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super((MenuType<?>) ModMenuTypes.LEGION_WAR_SIMULATOR.get(), containerId);
        this.crystalHandler = crystalHandler;
        this.tokenHandler = tokenHandler;
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Throws if the data holds fewer than 6 values, since the getters below read indexes 0 to
        // 5.
        checkContainerDataCount(data, 6);
        addDataSlots(data);
        // The order of addSlot fixes the slot indexes: crystal 0, token 1, main inventory 2 to 28,
        // hotbar 29 to 37. quickMoveStack relies on these ranges.
        addSlot(new CrystalSlot(crystalHandler, 0, 258, 76));
        addSlot(new TokenSlot(tokenHandler, 0, 248, 34));
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Inventory indexes start at 9 to skip the hotbar. For example, row 1, col 2 maps
                // to index 20 at x=43, y=176.
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + col, 7 + col * 18, 158 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // The hotbar sits at y=216, which is 158 + 3*18, directly under the third inventory
            // row.
            this.addSlot(new Slot(playerInventory, col, 7 + col * 18, 216));
        }
    }

    /**
     * Shift-click from either machine slot moves the stack into the player slots, filling from the
     * end. From the player side, only void energy crystals move, and only into slot 0. Tokens and
     * everything else cannot be shift-clicked in and yield EMPTY.
     */
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = (Slot) this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        boolean moved = false;
        if (slotIndex == 0 || slotIndex == 1) {
            moved = this.moveItemStackTo(stack, 2, this.slots.size(), true);
        } else if (stack.is(ModItems.VOID_ENERGY_CRYSTAL.get())) {
            moved = this.moveItemStackTo(stack, 0, 1, false);
        } else {
            return ItemStack.EMPTY;
        }
        if (!moved) {
            return ItemStack.EMPTY;
        }
        // The stack was moved in full, so the slot is cleared through setByPlayer.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        }
        slot.setChanged();
        return slot.getItem();
    }

    /**
     * Limits manual placement in slot 0 to void energy crystals.
     */
    private static class CrystalSlot
            extends SlotItemHandler {
        public CrystalSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        public boolean mayPlace(ItemStack stack) {
            return stack.is(ModItems.VOID_ENERGY_CRYSTAL.get());
        }
    }

    /**
     * Limits manual placement in slot 1 to neural tokens.
     */
    private static class TokenSlot
            extends SlotItemHandler {
        public TokenSlot(ItemStackHandler handler, int index, int x, int y) {
            super(handler, index, x, y);
        }

        public boolean mayPlace(ItemStack stack) {
            return stack.is(ModItems.NEURAL_TOKEN.get());
        }
    }

    public boolean stillValid(Player player) {
        // Menus that ModGameEvents flags as remote skip the block and distance check entirely.
        if (ModGameEvents.isRemoteMachineMenu(this)) return true;
        // Otherwise the menu needs the simulator block still at the position and the player in
        // reach. With NULL access on the client, this check defaults to passing.
        return LegionWarSimulatorMenu.stillValid((ContainerLevelAccess) this.access, (Player) player, (Block) ModBlocks.LEGION_WAR_SIMULATOR.get());
    }

    public int getEnergy() {
        // Data slots sync as 16-bit values, so energy is split into a low word (index 0) and a
        // high word (index 1). The masks stop sign extension. For example, 70000 splits into 4464
        // and 1, and 4464 | 1<<16 gives 70000 again.
        return this.data.get(0) & 0xFFFF | (this.data.get(1) & 0xFFFF) << 16;
    }

    public int getMaxEnergy() {
        // Same split as energy, using indexes 2 and 3.
        return this.data.get(2) & 0xFFFF | (this.data.get(3) & 0xFFFF) << 16;
    }

    public boolean isBattleActive() {
        // Index 4 is 1 while a battle runs; any other value counts as inactive.
        return this.data.get(4) == 1;
    }

    public int getSettleCooldown() {
        return this.data.get(5);
    }

    public BlockPos getMachinePos() {
        return this.machinePos;
    }

    public boolean canStart() {
        // Combines the synced values with the configured battle cost, so the result reflects the
        // last data-slot update. For example, with energy 500 and cost 1000 it returns false.
        return !this.isBattleActive() && this.getSettleCooldown() <= 0 && this.getEnergy() >= (Integer) LegionWarConfig.CONFIG.battleEnergyCost.get();
    }

    /**
     * Action codes are 0 buy mob, 1 start battle, 2 reset, 3 buy buff and 4 extract token. For
     * action 3, mobId carries the buff id, and count is used only by action 1. Unknown codes,
     * non-server players and a missing or different block entity are silently ignored.
     */
    public void perform(Player player, int action, String mobId, int count) {
        this.access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity((BlockPos) pos);
            if (blockEntity instanceof LegionWarSimulatorBlockEntity) {
                LegionWarSimulatorBlockEntity be = (LegionWarSimulatorBlockEntity) blockEntity;
                if (player instanceof ServerPlayer) {
                    ServerPlayer sp = (ServerPlayer) player;
                    if (action == 0) {
                        be.buyMob(sp, mobId);
                    } else if (action == 1) {
                        be.startBattle(sp, mobId, count);
                    } else if (action == 2) {
                        be.resetData(sp);
                    } else if (action == 3) {
                        be.buyBuff(sp, mobId);
                    } else if (action == 4) {
                        be.extractToken(sp);
                    }
                }
            }
        });
    }

    // Sync data from server to client
    private int syncedCoins = 0;
    /**
     * These hold zero, empty or false until the first sync payload arrives, so the screen sees
     * defaults before then.
     */
    private java.util.List<String> syncedUnlocked = new java.util.ArrayList<>();
    private java.util.Map<String, Integer> syncedStock = new java.util.HashMap<>();
    private boolean syncedHealthRegen = false;
    private boolean syncedDamageBoost = false;
    private boolean syncedSpeedBoost = false;
    private boolean syncedDefenseBoost = false;
    private int syncedGoldCoins = 0;
    private String syncedNextEnemy = "";

    /**
     * Each call replaces every field with the payload's values, so a payload always carries the
     * full state rather than changes.
     */
    public void updateSync(cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundLegionWarSyncPayload payload) {
        this.syncedCoins = payload.coins();
        this.syncedUnlocked = payload.unlocked();
        this.syncedStock = payload.stock();
        this.syncedHealthRegen = payload.healthRegen();
        this.syncedDamageBoost = payload.damageBoost();
        this.syncedSpeedBoost = payload.speedBoost();
        this.syncedDefenseBoost = payload.defenseBoost();
        this.syncedGoldCoins = payload.goldCoins();
        this.syncedNextEnemy = payload.nextEnemy();
    }

    public int getSyncedCoins() {
        return syncedCoins;
    }

    public int getSyncedGoldCoins() {
        return syncedGoldCoins;
    }

    public java.util.List<String> getSyncedUnlocked() {
        return syncedUnlocked;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes what later getter calls
     * return.
     */
    public java.util.Map<String, Integer> getSyncedStock() {
        return syncedStock;
    }

    public boolean getSyncedHealthRegen() {
        return syncedHealthRegen;
    }

    public boolean getSyncedDamageBoost() {
        return syncedDamageBoost;
    }

    public boolean getSyncedSpeedBoost() {
        return syncedSpeedBoost;
    }

    public boolean getSyncedDefenseBoost() {
        return syncedDefenseBoost;
    }

    /**
     * Empty string until a payload names the next enemy.
     */
    public String getSyncedNextEnemy() {
        return syncedNextEnemy;
    }
}
