/*
 * Provides the seed's item form: a block item, stackable and uncommon, that carries a bound item
 * in the SEED_BOUND_ITEM component. The tooltip names the bound item or shows an unbound line.
 * makeStack builds seed stacks from ModItems.MYRIAD_SEED, bound or plain. The layout matches the
 * essence item, but its own tooltip keys are used.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.item.custom;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * 百相种子 —— 方块物品。
 *
 * 通过 SEED_BOUND_ITEM 数据组件绑定一个物品。
 */
public class MyriadSeedItem extends ItemNameBlockItem {

    /**
     * ItemNameBlockItem places the given block but names the item by its own translation key
     * instead of the block's.
     */
    public MyriadSeedItem(Block block) {
        super(block, new Item.Properties()
                .stacksTo(64)
                .rarity(Rarity.UNCOMMON));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flagIn) {
        // A missing component gives null, which selects the unbound tooltip line.
        Item bound = stack.getOrDefault(ModDataComponents.SEED_BOUND_ITEM.get(), null);
        if (bound != null) {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.myriad_seed_bound",
                    bound.getDescription()));
        } else {
            tooltip.add(Component.translatable(
                    "tooltip.analysis_calibration_mod_1785553869.myriad_seed_unbound"));
        }
    }

    public static ItemStack makeStack(Item bound) {
        ItemStack stack = new ItemStack(ModItems.MYRIAD_SEED.get());
        // A null bound item leaves the stack without the component, so it reads as unbound.
        if (bound != null) {
            stack.set(ModDataComponents.SEED_BOUND_ITEM.get(), bound);
        }
        return stack;
    }
}
