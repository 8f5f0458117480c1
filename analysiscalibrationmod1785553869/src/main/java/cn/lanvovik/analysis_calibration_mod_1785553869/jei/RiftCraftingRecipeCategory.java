/*
 * Describes to JEI how a dimension rift recipe is shown. Two or three input slots sit on the left
 * and the output sits on the right, over a blank 100 by 40 background that is wider than the other
 * categories. Both setRecipe and draw skip the third input when it is empty, so two-input recipes
 * show no empty frame.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jei;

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
import net.minecraft.world.item.Items;

public class RiftCraftingRecipeCategory implements IRecipeCategory<RiftCraftingRecipe> {
    private final IDrawable background;
    private final IDrawable icon;
    private final IDrawable slot;

    public RiftCraftingRecipeCategory(IGuiHelper helper) {
        this.slot = helper.getSlotDrawable();
        // The category icon is a vanilla end crystal rather than one of this mod's blocks.
        this.icon = helper.createDrawableItemStack(new ItemStack(Items.END_CRYSTAL));
        this.background = helper.createBlankDrawable(100, 40);
    }

    @Override
    public RecipeType<RiftCraftingRecipe> getRecipeType() { return ModJeiPlugin.DIMENSION_RIFT; }

    @Override
    public Component getTitle() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.dimension_rift");
    }

    @Override
    public IDrawable getBackground() { return background; }

    @Override
    public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RiftCraftingRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 11).addItemStack(recipe.first());
        builder.addSlot(RecipeIngredientRole.INPUT, 19, 11).addItemStack(recipe.second());
        // The third slot at x 37 exists only for recipes built with a non-empty third input.
        // Three-input recipes from the shorter constructor get no slot here.
        if (!recipe.third().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, 37, 11).addItemStack(recipe.third());
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 75, 11).addItemStack(recipe.output());
    }

    @Override
    public void draw(RiftCraftingRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
        slot.draw(guiGraphics, 1, 11);
        slot.draw(guiGraphics, 19, 11);
        // This uses the same emptiness test as setRecipe, so a frame appears exactly where an
        // ingredient slot was added.
        if (!recipe.third().isEmpty()) {
            slot.draw(guiGraphics, 37, 11);
        }
        slot.draw(guiGraphics, 75, 11);
    }
}
