/*
 * Implements a 3x3 crafting recipe where every slot holds the essence item bound to one and the
 * same item, producing a single plain stack of that bound item. matches validates the whole grid,
 * and assemble reads the binding back out of the first bound slot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * 种子灵髓合成配方（有序）：
 * <pre>
 * [灵髓] [灵髓] [灵髓]
 * [灵髓] [灵髓] [灵髓]
 * [灵髓] [灵髓] [灵髓]
 * </pre>
 * 要求：9个格子全部是灵髓，且所有格子都绑定了**相同的物品**。
 * 输出：该物品的正常 ItemStack（无额外 Lore）。
 */
public class MyriadEssenceCraftRecipe extends CustomRecipe {

    public MyriadEssenceCraftRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Grids of at least 3x3 can hold the recipe, and matches then demands exactly 3x3.
        return width >= 3 && height >= 3;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3) return false;

        Item bound = null;
        for (int i = 0; i < 9; i++) {
            ItemStack slot = input.getItem(i);
            if (!slot.is(ModItems.MYRIAD_ESSENCE.get())) return false;

            // A slot without the binding component reads as null, which rejects the grid.
            Item b = slot.getOrDefault(ModDataComponents.SEED_BOUND_ITEM.get(), null);
            if (b == null) return false;

            if (bound == null) {
                bound = b;
            } else if (bound != b) {
                return false;
            }
        }

        // Also refuses a binding to the essence item itself; otherwise nine essences bound to
        // essence would craft one essence.
        return bound != null && bound != ModItems.MYRIAD_ESSENCE.get();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // 找到第一个有绑定物品的灵髓
        for (int i = 0; i < 9; i++) {
            ItemStack slot = input.getItem(i);
            Item b = slot.getOrDefault(ModDataComponents.SEED_BOUND_ITEM.get(), null);
            // Since matches required all nine slots to share one binding, the first non-null
            // binding is the result, with a count of 1.
            if (b != null) return new ItemStack(b);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ESSENCE_CRAFT.get();
    }
}
