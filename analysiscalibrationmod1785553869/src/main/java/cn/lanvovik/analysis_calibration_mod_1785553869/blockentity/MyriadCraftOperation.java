/*
 * Turns item recipes into plain pairs of an ingredient list and a result stack for the myriad
 * simulator. collect walks every recipe in the given RecipeManager. It keeps only recipes that are
 * not MyriadFluidRecipe, have a non-empty ingredient list with no null entry, and give a non-empty
 * result. A recipe that throws is skipped.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.recipe.MyriadFluidRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

/**
 * 万象模拟机的单条合成操作：输入材料列表与产物。
 *
 * <p>注意 {@link MyriadFluidRecipe} 不在这里收集。</p>
 */
public record MyriadCraftOperation(List<Ingredient> inputs, ItemStack output) {

    /**
     * 把当前 RecipeManager 中所有非流体配方（材料非空、产物非空）
     * 转为 Operation 列表。
     */
    public static List<MyriadCraftOperation> collect(
            RecipeManager recipeManager,
            HolderLookup.Provider registries) {
        List<MyriadCraftOperation> result = new ArrayList<>();
        // A null manager gives an empty, still mutable list instead of an exception.
        if (recipeManager == null) return result;
        for (RecipeHolder<?> holder : recipeManager.getRecipes()) {
            try {
                Recipe<?> r = holder.value();
                if (r == null || r instanceof MyriadFluidRecipe) continue; // 流体配方不在此收集
                List<Ingredient> ing = r.getIngredients();
                // 跳过没有材料的配方
                if (ing == null || ing.isEmpty()) continue;
                // Null entries must be filtered out here because List.copyOf below throws
                // NullPointerException on them.
                boolean allValid = true;
                for (Ingredient i : ing) {
                    if (i == null) { allValid = false; break; }
                }
                if (!allValid) continue;
                ItemStack out = r.getResultItem(registries);
                if (out.isEmpty()) continue;
                // The list and the result stack are copied so later changes to the recipe's own
                // list or stack do not alter the stored operation.
                result.add(new MyriadCraftOperation(List.copyOf(ing), out.copy()));
            } catch (Throwable ignored) {
                // 忽略单个配方的异常，继续处理其余配方
            }
        }
        return result;
    }
}
