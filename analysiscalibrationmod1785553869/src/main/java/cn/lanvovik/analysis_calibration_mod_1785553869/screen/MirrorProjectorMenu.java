/*
 * Backs the mirror projector GUI with the player's 36 inventory slots and six synced integers, and
 * has no machine-side item slots. The server builds it with the block entity's ContainerData and a
 * real level access. The client builds it from a block position read off the network buffer, plus
 * blank data that the data-slot sync then fills in. The accessors rebuild energy values from
 * 16-bit halves. The action methods reach the block entity only through the level access. The
 * mirror list is a client cache that is replaced as a whole on each sync.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.MirrorProjectorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMirrorProjectorSyncPayload;

import java.util.ArrayList;
import java.util.List;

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

public class MirrorProjectorMenu extends AbstractContainerMenu {

    // Inventory slot indices
    // Player inventory: slots 0..35  (27 main + 9 hotbar)
    // No machine-side item slots in this block.
    public static final int PLAYER_INV_START = 0;
    /**
     * The end bounds are exclusive: menu slots 0..26 hold the main inventory and 27..35 the
     * hotbar. This menu numbering differs from the Inventory indices used when the slots are
     * added.
     */
    public static final int PLAYER_INV_END   = 27;
    public static final int HOTBAR_START     = 27;
    public static final int HOTBAR_END       = 36;

    /**
     * These are the top-left pixel of the first inventory slot, relative to the GUI origin. The
     * screen reuses them for its label and its slot background.
     */
    public static final int PLAYER_INV_Y   = 172;
    public static final int PLAYER_INV_X   = 69;

    /** 6 data slots: energy(2) + maxEnergy(2) + showRange(1) + enabled(1) */
    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    /** Client-side mirror list; updated via payload. */
    private final List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> mirrors = new ArrayList<>();

    /** Constructor for client-side (from network). Uses SimpleContainerData. */
    public MirrorProjectorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // The block position must be the first value in the buffer, written in the same order by
        // whatever opens the menu on the server.
        this(containerId, playerInventory, new SimpleContainerData(6), ContainerLevelAccess.NULL,
            extraData.readBlockPos());
    }

    /** Constructor for server-side. Uses actual ContainerData from BlockEntity. */
    public MirrorProjectorMenu(int containerId, Inventory playerInventory, ContainerData data,
                                ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.MIRROR_PROJECTOR.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Throws if the supplied data has fewer than six slots, so a mismatched block entity fails
        // at menu creation rather than on a read.
        checkContainerDataCount(data, 6);
        // Registers the six values for automatic server-to-client sync. Vanilla sends each value
        // as a short, which is why energy is split into two 16-bit halves.
        addDataSlots(data);

        // Player inventory (3×9)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, 9 + row * 9 + col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
        // Player hotbar (1×9)
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + 58));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) return quickMovedStack;
        ItemStack rawStack = slot.getItem();
        quickMovedStack = rawStack.copy();
        // Shift-click only moves stacks between the main inventory and the hotbar, because there
        // is no machine slot to send them to.
        if (slotIndex < HOTBAR_START) {
            // player inventory → hotbar
            if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false))
                return ItemStack.EMPTY;
        } else {
            // hotbar → player inventory
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, PLAYER_INV_END, false))
                return ItemStack.EMPTY;
        }
        if (rawStack.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged();
        // Returning EMPTY when nothing moved tells the caller's shift-click loop to stop.
        if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, rawStack);
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu flagged as remote stays open without the distance and block check that the
        // access-based test applies.
        return ModGameEvents.isRemoteMachineMenu(this)
            || stillValid(access, player, ModBlocks.MIRROR_PROJECTOR.get());
    }

    // ─── Data Slot Accessors ───────────────────────────────────────────────

    public int getEnergy() {
        // Masking with 0xFFFF undoes sign extension of the halves. For example, data0=0x86A0 and
        // data1=0x0001 give 0x186A0 = 100000.
        return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16);
    }

    public boolean isShowRange() {
        return data.get(4) != 0;
    }

    public boolean isEnabled() {
        return data.get(5) != 0;
    }

    public BlockPos getMachinePos() {
        return machinePos;
    }

    // ─── Actions (called from client, executed server-side) ────────────────

    public void updateConfig(boolean toggleShowRange, boolean toggleEnabled) {
        // Runs only when the access carries a level, so on the client's NULL access it does
        // nothing. Each flag flips the block entity's current value, not the screen's copy, and
        // both can flip in one call.
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof MirrorProjectorBlockEntity mp) {
                if (toggleShowRange) mp.setShowRange(!mp.isShowRange());
                if (toggleEnabled) mp.setEnabled(!mp.isEnabled());
            }
        });
    }

    public void toggleHighlight(BlockPos pos) {
        // pos is the mirror being targeted, while mPos is the projector's own position taken from
        // the access.
        access.execute((level, mPos) -> {
            var be = level.getBlockEntity(mPos);
            if (be instanceof MirrorProjectorBlockEntity mp) {
                mp.toggleHighlight(pos);
            }
        });
    }

    public void breakMirrorBlock(BlockPos pos) {
        access.execute((level, mPos) -> {
            var be = level.getBlockEntity(mPos);
            if (be instanceof MirrorProjectorBlockEntity mp) {
                mp.breakMirrorBlock(pos);
            }
        });
    }

    // ─── Client-side mirror list cache ─────────────────────────────────────

    public void updateMirrors(List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> mirrors) {
        // The same list object is kept and refilled, so a reference from getMirrors sees each new
        // sync.
        this.mirrors.clear();
        this.mirrors.addAll(mirrors);
    }

    public List<ClientboundMirrorProjectorSyncPayload.MirrorEntry> getMirrors() {
        return mirrors;
    }
}
