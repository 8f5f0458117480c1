/*
 * Backs the geological survey machine screen: a menu made only of the 36 player inventory slots,
 * plus six synced integers and an action dispatcher. The server builds it with the block entity's
 * ContainerData and a real level access. The client builds it from the block position in the open
 * buffer, with an empty six-value data set and ContainerLevelAccess.NULL. Action codes are routed
 * to the block entity by applyAction. The menu also stores map id, origin, a change counter and a
 * persisted selection, which updateMap/updateFull set and getters expose.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.GeologicalSurveyMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundGeologicalSurveyActionPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class GeologicalSurveyMachineMenu extends AbstractContainerMenu {

    // ── Slot indices: player inventory only ──
    public static final int PLAYER_INV_START   = 0;
    /**
     * The END indices are exclusive, as moveItemStackTo expects: 0..26 is the main inventory and
     * 27..35 the hotbar.
     */
    public static final int PLAYER_INV_END     = 27;
    public static final int HOTBAR_START       = 27;
    public static final int HOTBAR_END         = 36;

    // ── Actions ──
    public static final int ACTION_REQUEST_MAP      = 1;
    public static final int ACTION_START_BREAK      = 2;
    public static final int ACTION_START_REPLACE    = 3;
    public static final int ACTION_TOGGLE_DROP      = 4;
    public static final int ACTION_SET_SELECTION    = 5;
    public static final int ACTION_CLEAR_SELECTION  = 6;

    // ── Layout ──
    // 256×252, left=worldmap, right=control panel, full inventory
    public static final int IMAGE_WIDTH     = 256;
    public static final int IMAGE_HEIGHT    = 252;
    public static final int MAP_X           = 8;
    public static final int MAP_Y           = 18;
    public static final int MAP_SIZE        = 128;
    public static final int MAP_CHUNKS      = 8;

    public static final int COL_X    = 142;
    public static final int COL_W    = 106;  // panel width
    public static final int CTRL_W   = 100;  // button/input width

    // Row y-coordinates (relative to screen top, all in right panel)
    public static final int CTRL_H   = 12;   // button / input height
    public static final int BASE_ROW_Y   = 18;
    public static final int THICK_ROW_Y  = 44;
    public static final int BREAK_ROW_Y  = 72;
    public static final int DROP_ROW_Y   = 94;
    public static final int REPLACE_ROW_Y= 116;
    public static final int STATUS_ROW_Y = 138;

    // Player inventory below map+panel (y=168 row1, y=226 hotbar)
    public static final int PLAYER_INV_X   = 47;   // (256-162)/2
    public static final int PLAYER_INV_Y   = 168;
    // ── State ──
    private final ContainerData  data;
    private final ContainerLevelAccess access;
    private final BlockPos       machinePos;
    public GeologicalSurveyMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // With ContainerLevelAccess.NULL, execute never runs its callback, so applyAction has no
        // effect on a client-side instance.
        this(containerId, playerInventory, new SimpleContainerData(6), ContainerLevelAccess.NULL, extraData.readBlockPos());
    }

    public GeologicalSurveyMachineMenu(int containerId, Inventory playerInventory,
                                        ContainerData data, ContainerLevelAccess access,
                                        BlockPos machinePos) {
        super(ModMenuTypes.GEOLOGICAL_SURVEY_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;

        // Throws if data holds fewer than six values, before any of them are registered for
        // syncing.
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        // Player inventory slots 0..26
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container indices 9..35 are the main inventory rows, laid out in a 9x3 grid on
                // an 18-pixel pitch.
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        // Hotbar slots 27..35 (y=226)
        for (int col = 0; col < 9; col++) {
            // The hotbar sits 58 px below the first row: three 18-pixel rows plus a 4-pixel gap.
            addSlot(new Slot(playerInventory, col,
                    PLAYER_INV_X + col * 18, PLAYER_INV_Y + 58));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack returned = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) return returned;
        ItemStack stack = slot.getItem();
        returned = stack.copy();

        // Shift-clicking moves stacks only between the two player areas. Slot 5 goes into the
        // hotbar range 27..35, and hotbar slot 27 goes into 0..26.
        if (slotIndex < HOTBAR_START) {
            // Player → Player only (no Block Entity slots)
            if (!this.moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, false)) return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_START, false)) return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, EMPTY is returned so the caller's shift-click loop stops.
        if (stack.getCount() == returned.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return returned;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open when ModGameEvents reports it as a remote machine menu. Otherwise it
        // needs the standard check that the block is still the survey machine and the player is
        // close enough.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.GEOLOGICAL_SURVEY_MACHINE.get());
    }
    public void applyAction(ServerPlayer player, ServerboundGeologicalSurveyActionPayload payload) {
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            // The action is dropped if the block entity at the access position is not a survey
            // machine.
            if (!(be instanceof GeologicalSurveyMachineBlockEntity machine)) return;
            switch (payload.action()) {
                // A map request uses only the layer fields, while break and replace jobs also pass
                // the selection bounds and differ only in JobType.
                case ACTION_REQUEST_MAP ->
                        machine.requestMap(payload.baseLayer(), payload.thickness());
                case ACTION_START_BREAK ->
                        machine.startJob(GeologicalSurveyMachineBlockEntity.JobType.BREAK,
                                payload.selMinX(), payload.selMinZ(), payload.selMaxX(), payload.selMaxZ(),
                                payload.baseLayer(), payload.thickness());
                case ACTION_START_REPLACE ->
                        machine.startJob(GeologicalSurveyMachineBlockEntity.JobType.REPLACE,
                                payload.selMinX(), payload.selMinZ(), payload.selMaxX(), payload.selMaxZ(),
                                payload.baseLayer(), payload.thickness());
                case ACTION_TOGGLE_DROP -> machine.toggleDrop();
                case ACTION_SET_SELECTION ->
                        machine.setSelection(payload.selMinX(), payload.selMinZ(), payload.selMaxX(), payload.selMaxZ(),
                                payload.baseLayer(), payload.thickness());
                case ACTION_CLEAR_SELECTION -> machine.clearSelection();
            }
        });
    }
    public int getEnergy() {
        // Vanilla syncs data slots as 16-bit values, so energy is split across two slots and
        // masked back. For 100000 (0x186A0), slot 0 carries 0x86A0 and slot 1 carries 1; the mask
        // undoes the sign extension of 0x86A0.
        return data.get(0) & 0xFFFF | ((data.get(1) & 0xFFFF) << 16);
    }

    public int getMaxEnergy() {
        return data.get(2) & 0xFFFF | ((data.get(3) & 0xFFFF) << 16);
    }

    public int getStatus() {
        return data.get(4);
    }

    public boolean isDropEnabled() {
        return data.get(5) != 0;
    }

    public BlockPos getMachinePos() { return machinePos; }

    /**
     * A mapId of -1 means no map has been received yet.
     */
    private int  mapId       = -1;
    private int  originX;
    private int  originZ;
    private int  mapVersion;
    private boolean hasPersistedSelection = false;
    private int  pSelMinX, pSelMinZ, pSelMaxX, pSelMaxZ;
    /**
     * Layer defaults of 64 and 16 apply until updateFull supplies persisted values.
     */
    private int  pBaseLayer = 64, pThickness = 16;

    public void updateMap(int mapId, int originX, int originZ) {
        this.mapId = mapId;
        this.originX = originX;
        this.originZ = originZ;
        // The counter rises on every map update, including through updateFull, so readers can spot
        // a change by comparing versions.
        this.mapVersion++;
    }

    public void updateFull(int mapId, int originX, int originZ,
                           boolean hasSel, int selMinX, int selMinZ, int selMaxX, int selMaxZ,
                           int baseLayer, int thickness) {
        updateMap(mapId, originX, originZ);
        this.hasPersistedSelection = hasSel;
        this.pSelMinX = selMinX; this.pSelMinZ = selMinZ;
        this.pSelMaxX = selMaxX; this.pSelMaxZ = selMaxZ;
        this.pBaseLayer  = baseLayer;
        this.pThickness = thickness;
    }

    public boolean hasPersistedSelection() { return hasPersistedSelection; }
    public int[] getPersistedSelection() {
        // A new array is built on each call, so callers cannot change the stored bounds through
        // it.
        return new int[]{pSelMinX, pSelMinZ, pSelMaxX, pSelMaxZ};
    }
    public int getPersistedBaseLayer() { return pBaseLayer; }
    public int getPersistedThickness() { return pThickness; }

    public int getMapId()    { return mapId; }
    public int getOriginX()  { return originX; }
    public int getOriginZ()  { return originZ; }
    public int getMapVersion() { return mapVersion; }
}
