/*
 * Describes to JEI how a reversal recipe is shown on a blank 92 by 40 background. The crafted
 * product is the input slot on the left, and the raw material it breaks back into is the output on
 * the right. draw paints frames at the same positions setRecipe uses.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ReverseCraftingRecipeCategory implements IRecipeCategory<ReverseCraftingRecipe> {
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable slot;

    public ReverseCraftingRecipeCategory(IGuiHelper helper) {
        this.slot = helper.getSlotDrawable();
        this.icon = helper.createDrawableItemStack(new ItemStack(ModBlocks.CONSTRUCTION_REVERSAL_MACHINE.get()));
        this.background = helper.createBlankDrawable(92, 40);
    }

    @Override
    public RecipeType<ReverseCraftingRecipe> getRecipeType() { return ModJeiPlugin.CONSTRUCTION_REVERSAL; }

    @Override
    public Component getTitle() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.construction_reversal_machine");
    }

    @Override
    public IDrawable getBackground() { return background; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, ReverseCraftingRecipe recipe, IFocusGroup focuses) {
        // The roles run opposite to normal crafting: the product is consumed as input, and the raw
        // material is what comes out.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 11).addItemStack(recipe.product());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 75, 11).addItemStack(recipe.rawMaterial());
    }

    @Override
    public void draw(ReverseCraftingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // These positions match the two slots in setRecipe; changing one without the other
        // misaligns frames and items.
        slot.draw(guiGraphics, 1, 11);
        slot.draw(guiGraphics, 75, 11);
    }
}
