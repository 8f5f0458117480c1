/*
 * Describes to JEI how a photo replicator recipe is shown. A main input and a catalyst sit in
 * slots side by side on the left, and the output sits on the right, over a blank 92 by 40
 * background. draw paints the slot frames at the same coordinates setRecipe gives the item slots.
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

public class PhotoReplicatorRecipeCategory implements IRecipeCategory<PhotoReplicatorRecipe> {
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable slot;

    public PhotoReplicatorRecipeCategory(IGuiHelper helper) {
        // One slot drawable is reused for every frame painted in draw.
        this.slot = helper.getSlotDrawable();
        this.icon = helper.createDrawableItemStack(new ItemStack(ModBlocks.PHOTO_REPLICATOR.get()));
        this.background = helper.createBlankDrawable(92, 40);
    }

    @Override
    public RecipeType<PhotoReplicatorRecipe> getRecipeType() { return ModJeiPlugin.PHOTO_REPLICATOR; }

    @Override
    public Component getTitle() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.photo_replicator");
    }

    @Override
    public IDrawable getBackground() { return background; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, PhotoReplicatorRecipe recipe, IFocusGroup focuses) {
        // The input slots are 18 pixels apart at x 1 and 19, and the output is at x 75. All three
        // share y 11.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 11).addItemStack(recipe.input());
        builder.addSlot(RecipeIngredientRole.INPUT, 19, 11).addItemStack(recipe.catalyst());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 75, 11).addItemStack(recipe.output());
    }

    @Override
    public void draw(PhotoReplicatorRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        // These frame coordinates must match those in setRecipe, or the frames and items would be
        // drawn apart.
        slot.draw(guiGraphics, 1, 11);
        slot.draw(guiGraphics, 19, 11);
        slot.draw(guiGraphics, 75, 11);
    }
}
