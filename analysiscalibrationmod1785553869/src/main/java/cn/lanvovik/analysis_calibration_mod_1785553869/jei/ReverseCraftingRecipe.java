/*
 * Pairs a crafted product with the raw material that reversal yields.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import net.minecraft.world.item.ItemStack;

public record ReverseCraftingRecipe(ItemStack product, ItemStack rawMaterial) {
}
