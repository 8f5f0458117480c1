/*
 * A container menu for the myriad simulator machine whose only real slots are the player's 27
 * inventory and 9 hotbar slots. Machine state reaches the client along two paths. Six integers
 * travel through vanilla ContainerData syncing. Lists of read items, fluids, gases and craftable
 * entries arrive in a ClientboundMyriadSyncPayload handed to updateSync. The five-argument
 * constructor takes live data, level access and position from its caller. The buffer constructor
 * gives the client zeroed placeholders until synced values arrive. Shift-click moves stacks only
 * between the main inventory and the hotbar.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ClientboundMyriadSyncPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.CraftableFluidOp;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.GasDisplayEntry;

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
import net.neoforged.neoforge.fluids.FluidStack;

public class MyriadSimulatorMachineMenu extends AbstractContainerMenu {

    // 容器槽位索引布局
    public static final int PLAYER_INV_START = 0;
    /**
     * End bounds here are exclusive. The main inventory is added first, so menu slots 0-26 are the
     * 27 main-inventory slots and 27-35 are the hotbar.
     */
    public static final int PLAYER_INV_END = 27;
    public static final int HOTBAR_START = 27;
    public static final int HOTBAR_END = 36;

    // ContainerData 同步槽
    // 0-1: 能量, 2-3: 最大能量 (int, 两槽低16+高16 拼接)
    // 4: 选中索引
    // 5: 可合成数量

    // GUI 布局常量

    // 能量条
    public static final int ENERGY_X = 8;
    public static final int ENERGY_Y = 18;
    public static final int ENERGY_W = 14;
    public static final int ENERGY_H = 50;

    // 读取区 (WYSIWYG 网格) — 3×4
    public static final int DISPLAY_X = 28;
    public static final int DISPLAY_Y = 18;
    public static final int DISPLAY_COLS = 3;
    public static final int DISPLAY_ROWS = 4;


    // 输出区 (3×4)
    public static final int OUTPUT_X = 92;
    public static final int OUTPUT_Y = 18;
    public static final int OUTPUT_COLS = 3;
    public static final int OUTPUT_ROWS = 4;

    // 可合成搜索筛选框
    public static final int SEARCH_X = 92;
    public static final int SEARCH_Y = 2;
    public static final int SEARCH_W = 54;
    public static final int SEARCH_H = 12;


    // 切换按钮
    public static final int SWITCH_X = 148;
    public static final int SWITCH_Y = 2;

    // 可合成切换 — 位于输出区下方.
    public static final int CRAFT_X = SEARCH_X;
    public static final int CRAFT_Y = 94;

    // 玩家库存区域
    public static final int PLAYER_INV_X = 7;
    /**
     * The hotbar is placed 58 pixels lower, at y = 176: three 18-pixel rows take 54 pixels, plus a
     * 4-pixel gap.
     */
    public static final int PLAYER_INV_Y = 118;

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;

    // 客户端同步缓存
    private final List<ItemStack> readItems = new ArrayList<>();
    private final List<FluidStack> readFluids = new ArrayList<>();
    private final List<GasDisplayEntry> readGases = new ArrayList<>();
    private final List<ItemStack> craftables = new ArrayList<>();
    private final List<CraftableFluidOp> craftableOps = new ArrayList<>();
    /**
     * Taken from the payload, separate from data slot 4, which getSelectedIndex reads. The two
     * values can differ between syncs.
     */
    private int selectedIndex = 0;

    // IContainerFactory: 客户端菜单构造
    public MyriadSimulatorMachineMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // extraData is never read. The six zeroed data slots fill in once the server's data-slot
        // updates arrive. With ContainerLevelAccess.NULL, the block check in stillValid falls back
        // to true.
        this(containerId, playerInventory, new SimpleContainerData(6),
                ContainerLevelAccess.NULL, BlockPos.ZERO);
    }

    // 服务端权威构造
    public MyriadSimulatorMachineMenu(int containerId, Inventory playerInventory,
                                      ContainerData data, ContainerLevelAccess access, BlockPos machinePos) {
        super(ModMenuTypes.MYRIAD_SIMULATOR_MACHINE.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        // Throws if the supplied data holds fewer than six values, so a mismatched block-entity
        // data object fails when the menu is built rather than at a later get().
        checkContainerDataCount(data, 6);
        addDataSlots(data);

        // 玩家背包
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, 9 + row * 9 + col,
                        PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        // 快捷栏
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col,
                    PLAYER_INV_X + col * 18, PLAYER_INV_Y + 58));
        }
    }

    // 客户端同步
    public void updateSync(ClientboundMyriadSyncPayload payload) {
        // Each list is cleared and refilled rather than replaced, so screens holding the list
        // returned by a getter see the new contents.
        readItems.clear();
        readItems.addAll(payload.readItems());
        readFluids.clear();
        readFluids.addAll(payload.readFluids());
        readGases.clear();
        readGases.addAll(payload.readGases());
        craftables.clear();
        craftables.addAll(payload.craftables());
        craftableOps.clear();
        craftableOps.addAll(payload.craftableOps());
        selectedIndex = payload.selectedIndex();
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack result = stack.copy();

        // 仅在玩家背包与快捷栏之间移动
        if (index < PLAYER_INV_END) {
            if (!moveItemStackTo(stack, HOTBAR_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index < HOTBAR_END) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, PLAYER_INV_END, true)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If no items moved, the count is unchanged and EMPTY is returned, which ends vanilla's
        // repeated shift-click transfer.
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }
        slot.onTake(player, stack);
        return result;
    }


    @Override
    public boolean stillValid(Player player) {
        // Menus flagged as remote machine menus skip the block and distance check, so they stay
        // open away from the machine.
        return ModGameEvents.isRemoteMachineMenu(this)
                || stillValid(access, player, ModBlocks.MYRIAD_SIMULATOR_MACHINE.get());
    }
    

    // --- Getters ---
    public int getEnergy() { return (data.get(0) & 0xFFFF) | ((data.get(1) & 0xFFFF) << 16); }
    public int getMaxEnergy() { return (data.get(2) & 0xFFFF) | ((data.get(3) & 0xFFFF) << 16); }
    public int getSelectedIndex() { return data.get(4); }
    public int getCraftableCount() { return data.get(5); }
    public BlockPos getMachinePos() { return machinePos; }
    public List<ItemStack> getReadItems() { return readItems; }
    public List<FluidStack> getReadFluids() { return readFluids; }
    public List<GasDisplayEntry> getReadGases() { return readGases; }
    public List<ItemStack> getCraftables() { return craftables; }
    public List<CraftableFluidOp> getCraftableOps() { return craftableOps; }
    /**
     * Entries form one index space: items first, then fluid ops. With 5 craftables and 3 ops, the
     * total is 8. Index 6 fails isItemEntry and maps to fluid op 6 - 5 = 1.
     */
    public int getTotalEntries() { return craftables.size() + craftableOps.size(); }
    public boolean isItemEntry(int index) { return index >= 0 && index < craftables.size(); }
    public int fluidOpIndex(int index) { return index - craftables.size(); }
    public int getSyncSelectedIndex() { return selectedIndex; }
}
