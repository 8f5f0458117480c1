// Stand-in for Minecraft's ChestBlockEntity: the 27 slots of a chest (Blocks.CHEST), a Container that
// NeoForge's fallback item handler wraps, saved and loaded as an "Items" list of stacks with their
// "Slot"; the chest's MenuProvider, which names it (no vanilla chest menu is built here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // A slot outside 0 to 26 throws here, while the game's chest returns an empty stack for a
        // slot out of range.
        ItemStack taken = items.get(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // A slot out of range also throws here, where the game returns an empty stack.
        ItemStack taken = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * This is always true here. The game's chest refuses a player who is too far away, or a chest
     * whose block entity is no longer in the level.
     */
    @Override
    public boolean stillValid(Player player) { return true; }

    @Override
    public void clearContent() { items.replaceAll(s -> ItemStack.EMPTY); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag itemTag = (CompoundTag) items.get(i).save(registries);
            itemTag.putByte("Slot", (byte) i);
            list.add(itemTag);
        }
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        clearContent();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.getCompound(i);
            int slot = itemTag.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parseOptional(registries, itemTag));
        }
    }

    /**
     * This always gives the default name here, while the game's chest shows its custom name when
     * it has one.
     */
    @Override
    public Component getDisplayName() { return Component.translatable("container.chest"); }

    /** No vanilla chest menu here: the mod opens chests only through its own menus. */
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) { return null; }
}
