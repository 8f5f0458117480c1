/*
 * Holds up to three rift inputs and an output; the three-argument constructor leaves the third
 * input EMPTY.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import net.minecraft.world.item.ItemStack;

public record RiftCraftingRecipe(ItemStack first, ItemStack second, ItemStack third, ItemStack output) {
    public RiftCraftingRecipe(ItemStack first, ItemStack second, ItemStack output) {
        this(first, second, ItemStack.EMPTY, output);
    }
}
