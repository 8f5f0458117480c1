package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import net.minecraft.world.item.ItemStack;

/**
 * 照片复印机的配方，用于 JEI 显示。
 */
public record PhotoReplicatorRecipe(ItemStack input, ItemStack catalyst, ItemStack output) {}
