// Stand-in for Minecraft's EnchantmentMenu: the enchanting table's item and lapis slots over the player's
// inventory. Option id (0..2) takes id + 1 levels and as many lapis, puts one enchantment picked at random on
// the item and posts PlayerEnchantItemEvent (no offers, costs, clues or bookshelves here).
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;

public class EnchantmentMenu extends AbstractContainerMenu {
    /**
     * Items left here when the menu closes stay in this container; the game's menu gives them back
     * to the player.
     */
    private final Container enchantSlots = new SimpleContainer(2);
    private final ContainerLevelAccess access;

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        // A null type makes getType throw, where the game's menu has the enchantment menu type.
        super(null, containerId);
        this.access = access;
        addSlot(new Slot(enchantSlots, 0, 15, 47));
        addSlot(new Slot(enchantSlots, 1, 35, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(Items.LAPIS_LAZULI);
            }
        });
        for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    /** The button of option id, as the screen's click sends it to the server. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        ItemStack item = enchantSlots.getItem(0);
        ItemStack lapis = enchantSlots.getItem(1);
        int levels = id + 1;
        if (id < 0 || id > 2 || item.isEmpty() || lapis.getCount() < levels || player.experienceLevel < levels) {
            return false;
        }
        return access.evaluate((level, pos) -> {
            player.giveExperienceLevels(-levels);
            lapis.shrink(levels);
            Holder<Enchantment> picked = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                    .getRandom(level.getRandom()).orElseThrow();
            EnchantmentInstance added = new EnchantmentInstance(picked, Math.min(levels, picked.value().getMaxLevel()));
            ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(item.getEnchantments());
            enchantments.set(added.enchantment, added.level);
            item.set(DataComponents.ENCHANTMENTS, enchantments.toImmutable());
            NeoForge.EVENT_BUS.post(new PlayerEnchantItemEvent(player, item, List.of(added)));
            return true;
        }, false);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing here; the game's menu moves items between the table and the
        // inventory.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.ENCHANTING_TABLE);
    }
}
