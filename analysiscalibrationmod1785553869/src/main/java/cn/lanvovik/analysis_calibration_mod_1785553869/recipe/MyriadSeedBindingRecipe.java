/*
 * Implements a 3x3 crafting recipe with the seed item in the centre and eight identical non-seed
 * items around it, producing a seed bound to that surrounding item. matches validates the ring,
 * and assemble takes the item from the first non-empty ring slot.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.recipe;

import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadSeedItem;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * 种子绑定配方：
 * <pre>
 * [?] [?] [?]
 * [?] [种子] [?]
 * [?] [?] [?]
 * </pre>
 * 要求：中心是种子，其他 8 个格子全部是**相同的物品**（且不是种子）。
 * 输出：由 MyriadSeedItem.makeStack 生成的、绑定了该物品的种子。
 */
public class MyriadSeedBindingRecipe extends CustomRecipe {

    public MyriadSeedBindingRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != 3 || input.height() != 3) return false;

        // Slot 4 is the centre of the 3x3 grid, read row by row as indices 0 to 8.
        ItemStack center = input.getItem(4);
        if (!center.is(ModItems.MYRIAD_SEED.get())) return false;

        ItemStack ring = ItemStack.EMPTY;
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            ItemStack slot = input.getItem(i);
            // Every ring slot must be filled and must not hold another seed.
            if (slot.isEmpty()) return false;
            if (slot.is(ModItems.MYRIAD_SEED.get())) return false;
            if (ring.isEmpty()) {
                ring = slot;
            } else if (!ItemStack.isSameItem(ring, slot)) {
                return false;
            }
        }
        return !ring.isEmpty();
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        for (int i = 0; i < 9; i++) {
            if (i == 4) continue;
            ItemStack s = input.getItem(i);
            // Since matches made every ring slot the same item, the first non-empty one decides,
            // and the centre seed is skipped.
            if (!s.isEmpty()) return MyriadSeedItem.makeStack(s.getItem());
        }
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.SEED_BINDING.get();
    }
}
