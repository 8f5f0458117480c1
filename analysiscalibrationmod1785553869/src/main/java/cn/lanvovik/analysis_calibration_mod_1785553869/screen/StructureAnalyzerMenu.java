/*
 * Server and client both build this menu through the full constructor. The server passes the
 * analyzer's handlers, data and level access; the client passes blank mirrors read from the
 * opening buffer. The six synced data values feed the energy and switch getters, which
 * StructureAnalyzerScreen reads every frame. quickMoveStack routes shift-clicked stacks by source
 * range and item kind. updateConfig flips the machine's flags through the level access, which does
 * nothing on the client, where the access is NULL.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.StructureAnalyzerBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.MachineUpgrades;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class StructureAnalyzerMenu extends AbstractContainerMenu {

    /**
     * Menu slot indices are 0-7 binding cards, 8-15 output, 16 speed upgrade, 17 energy upgrade,
     * 18-44 player inventory and 45-53 hotbar. The end indices are exclusive; the addSlot calls in
     * the constructor must keep this order.
     */
    public static final int CARD_START = 0;
    public static final int CARD_END = 8;
    public static final int OUTPUT_START = 8;
    public static final int OUTPUT_END = 16;
    public static final int SPEED_UPGRADE_SLOT = 16;
    public static final int ENERGY_UPGRADE_SLOT = 17;
    public static final int PLAYER_INV_START = 18;
    public static final int PLAYER_INV_END = 45;
    public static final int HOTBAR_START = 45;
    public static final int HOTBAR_END = 54;

    /**
     * Card and output rows start at x 30, which leaves room for the screen's 14-pixel energy bar
     * at x 8. With 18-pixel spacing, eight slots span x 30 to 172.
     */
    public static final int CARD_X = 30, CARD_Y = 18;
    public static final int OUTPUT_X = 30, OUTPUT_Y = 44;
    public static final int UPGRADE_X = 184, UPGRADE_SPEED_Y = 18, UPGRADE_ENERGY_Y = 44;
    /** The screen draws the slot plate one pixel up and left of this, at (6, 87). */
    public static final int PLAYER_INV_X = 7, PLAYER_INV_Y = 88;

    /**
     * On the server this is whatever ContainerData the caller passes; on the client it is a blank
     * SimpleContainerData that sync fills.
     */
    private final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * Kept on both sides, unlike access, which is NULL on the client; on the client it is the
     * position written by the opener.
     */
    private final BlockPos machinePos;

    /**
     * Client-side constructor: empty handlers that only mirror the server's slot layout, blank
     * data filled by sync, and the block position the opener writes.
     */
    public StructureAnalyzerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The client's slot counts must match the server's, since container sync addresses slots
        // by menu index; the upgrade handler is sized 2 for the speed and energy slots.
        this(containerId, playerInventory,
                new ItemStackHandler(StructureAnalyzerBlockEntity.CARD_SLOTS),
                new ItemStackHandler(StructureAnalyzerBlockEntity.OUTPUT_SLOTS),
                new ItemStackHandler(2), new SimpleContainerData(6),
                ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public StructureAnalyzerMenu(int containerId, Inventory playerInventory,
                                 ItemStackHandler cardHandler, ItemStackHandler outputHandler,
                                 ItemStackHandler upgradeHandler, ContainerData data,
                                 ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.STRUCTURE_ANALYZER.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // 0-1 energy, 2-3 max energy, 4 enabled, 5 auto eject.
        checkContainerDataCount(data, 6);
        // checkContainerDataCount throws if data holds fewer than six values; addDataSlots then
        // registers all six for sync to the client.
        addDataSlots(data);

        // 绑定卡 (一行 8 格)
        for (int i = 0; i < StructureAnalyzerBlockEntity.CARD_SLOTS; i++) {
            // Card slots become menu indices 0 onward; CARD_END and OUTPUT_START assume CARD_SLOTS
            // is 8.
            addSlot(new SlotItemHandler(cardHandler, i, CARD_X + i * 18, CARD_Y));
        }
        // 输出 (一行 8 格)
        for (int i = 0; i < StructureAnalyzerBlockEntity.OUTPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(outputHandler, i, OUTPUT_X + i * 18, OUTPUT_Y));
        }
        // Added after the eight outputs, so they become menu indices 16 and 17; both sit at x 184,
        // 26 pixels apart.
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.SPEED_SLOT, UPGRADE_X, UPGRADE_SPEED_Y));
        addSlot(new SlotItemHandler(upgradeHandler, MachineUpgrades.ENERGY_SLOT, UPGRADE_X, UPGRADE_ENERGY_Y));

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player indices 9–35 become menu slots 18–44, and the hotbar below at y 146 (88 +
                // 58) becomes 45–53.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot != null && slot.hasItem()) {
            ItemStack rawStack = slot.getItem();
            quickMovedStack = rawStack.copy();
            // Machine slots 0–17 empty into the player range 18–53, filling from the hotbar end.
            // Player stacks go to their own upgrade slot if they are an upgrade, otherwise to the
            // card slots.
            if (slotIndex < PLAYER_INV_START) {
                if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, true)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isSpeedUpgrade(rawStack)) {
                // An upgrade that does not fit its slot is never tried in the card slots; a false
                // result returns EMPTY at once.
                if (!this.moveItemStackTo(rawStack, SPEED_UPGRADE_SLOT, SPEED_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else if (MachineUpgrades.isEnergyUpgrade(rawStack)) {
                if (!this.moveItemStackTo(rawStack, ENERGY_UPGRADE_SLOT, ENERGY_UPGRADE_SLOT + 1, false)) return ItemStack.EMPTY;
            } else {
                // The card slots accept only bound structure cards. The result is ignored: if
                // nothing fits, the count check below returns EMPTY.
                this.moveItemStackTo(rawStack, CARD_START, CARD_END, false);
            }
            // A fully moved stack clears the slot; a partial move only marks it changed so the
            // remainder syncs.
            if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
            // Example: 3 items that find no room leave the count at 3, so EMPTY reports that
            // nothing moved.
            if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
            slot.onTake(player, rawStack);
        }
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // Apart from remote-opened menus, the vanilla check needs the analyzer block still at the
        // access position and the player within reach.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.STRUCTURE_ANALYZER.get());
    }

    /**
     * Each data slot carries 16 bits, so 32-bit values are split into halves. The mask stops the
     * low half sign-extending.
     */
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    /**
     * Any non-zero value counts as on.
     */
    public boolean isEnabled() { return data.get(4) != 0; }
    public boolean isAutoEject() { return data.get(5) != 0; }
    public BlockPos getMachinePos() { return machinePos; }

    /**
     * Each true argument flips its flag once, so (true, false) flips only enabled. On the server
     * it acts only if the block entity at the menu's position is still an analyzer.
     */
    public void updateConfig(boolean toggleEnabled, boolean toggleAutoEject) {
        access.execute((level, pos) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof StructureAnalyzerBlockEntity be) {
                if (toggleEnabled) be.setEnabled(!be.isEnabled());
                if (toggleAutoEject) be.setAutoEject(!be.isAutoEject());
            }
        });
    }
}
