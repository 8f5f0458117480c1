/*
 * Menu for the causality etcher's inventory view: one output slot plus the player's 36 slots, and
 * two synced ints for the selected recipe and its required level. The fragment list and the three
 * tier counts are not synced data; updateFragments and updateCounts store them. The client
 * constructor reads only the block position and uses an empty container, empty data and NULL
 * access. So switchRecipe, craft and openInventory reach the CausalityEtcherBlockEntity only from
 * the server menu.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.screen;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.CausalityEtcherBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.event.ModGameEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CausalityEtcherInventoryMenu extends AbstractContainerMenu {

    private final ContainerData data;
    private final ContainerLevelAccess access;
    private final BlockPos machinePos;
    private List<Byte> fragments = new ArrayList<>();
    /**
     * These are set only by updateCounts and stay 0 until then.
     */
    private int normalCount = 0, advancedCount = 0, ultimateCount = 0;
    private final Container output;

    /**
     * Slot 0 is the output, 1..27 the main inventory and 28..36 the hotbar; every END value is
     * exclusive.
     */
    private static final int PLAYER_INV_START = 1;
    private static final int PLAYER_INV_END = 28;
    private static final int HOTBAR_START = 28;
    private static final int HOTBAR_END = 37;

    public CausalityEtcherInventoryMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                new SimpleContainerData(2),
                ContainerLevelAccess.NULL,
                extraData.readBlockPos(),
                new SimpleContainer(1));
    }

    public CausalityEtcherInventoryMenu(int containerId, Inventory playerInventory,
                                         ContainerData data, ContainerLevelAccess access,
                                         BlockPos machinePos, Container output) {
        super(ModMenuTypes.CAUSALITY_ETCHER_INVENTORY.get(), containerId);
        this.data = data;
        this.access = access;
        this.machinePos = machinePos;
        this.output = output;

        // Rejects data with fewer than two slots. Slot 0 is the recipe and slot 1 the required
        // level.
        checkContainerDataCount(data, 2);
        addDataSlots(data);

        // Output slot at (104, 38)
        this.addSlot(new Slot(output, 0, 104, 38));

        // Player inventory
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // The main inventory takes player indices 9..35 from y 140. The hotbar row at y
                // 198 uses indices 0..8.
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 198));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        ItemStack quickMovedStack = ItemStack.EMPTY;
        Slot slot = this.slots.get(slotIndex);
        if (slot == null || !slot.hasItem()) return ItemStack.EMPTY;

        ItemStack rawStack = slot.getItem();
        quickMovedStack = rawStack.copy();

        // The output empties into any player slot, front first. The main inventory and the hotbar
        // swap with each other, and nothing is moved into the output slot.
        if (slotIndex == 0) {
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_END, false))
                return ItemStack.EMPTY;
        } else if (slotIndex < HOTBAR_START) {
            if (!this.moveItemStackTo(rawStack, HOTBAR_START, HOTBAR_END, false))
                return ItemStack.EMPTY;
        } else {
            if (!this.moveItemStackTo(rawStack, PLAYER_INV_START, HOTBAR_START, false))
                return ItemStack.EMPTY;
        }

        if (rawStack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // rawStack was shrunk in place, so an unchanged count means nothing moved. Returning EMPTY
        // then stops the shift-click loop.
        if (rawStack.getCount() == quickMovedStack.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, rawStack);
        return quickMovedStack;
    }

    @Override
    public boolean stillValid(Player player) {
        return ModGameEvents.isRemoteMachineMenu(this) || stillValid(access, player, ModBlocks.CAUSALITY_ETCHER.get());
    }

    public BlockPos getMachinePos() { return machinePos; }

    public void updateFragments(List<Byte> fragments) {
        // Copies the list, so the caller's later changes do not show here. getFragments returns
        // this copy itself.
        this.fragments = new ArrayList<>(fragments);
    }

    public void updateCounts(int normal, int advanced, int ultimate) {
        this.normalCount = normal;
        this.advancedCount = advanced;
        this.ultimateCount = ultimate;
    }

    public int getCurrentRecipe() { return data.get(0); }
    public int getRequiredLevel() { return data.get(1); }

    public List<Byte> getFragments() { return fragments; }
    public int getNormalCount() { return normalCount; }
    public int getAdvancedCount() { return advancedCount; }
    public int getUltimateCount() { return ultimateCount; }
    public int getRequiredLevelCount() {
        // A level of 0 picks normal, 1 picks advanced, and any other value picks ultimate. With
        // level 1 and counts 4/2/0 the result is 2.
        return switch (getRequiredLevel()) {
            case 0 -> normalCount;
            case 1 -> advancedCount;
            default -> ultimateCount;
        };
    }

    public void switchRecipe(int newRecipe) {
        // Forwarded only in a menu with a real access, and only if the block entity there is still
        // an etcher.
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof CausalityEtcherBlockEntity etcher) {
                etcher.switchRecipe(newRecipe);
            }
        });
    }

    public void craft() {
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            if (be instanceof CausalityEtcherBlockEntity etcher) {
                etcher.craftCircuit();
            }
        });
    }

    public void openInventory(Player player) {
        access.execute((level, pos) -> {
            var be = level.getBlockEntity(pos);
            // A player that is not a ServerPlayer is ignored here.
            if (be instanceof CausalityEtcherBlockEntity etcher && player instanceof ServerPlayer sp) {
                etcher.openInventory(sp);
            }
        });
    }
}
