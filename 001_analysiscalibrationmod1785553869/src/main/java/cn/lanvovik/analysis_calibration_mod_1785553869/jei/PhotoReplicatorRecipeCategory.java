/*
 * Describes how JEI shows a photo replicator recipe: a blank 92 by 40 area holding three item
 * slots in a row, with the input and catalyst as inputs, the result as output, and the replicator
 * block as the tab icon. The slot drawable, icon and background are built once in the constructor
 * from JEI's gui helper and reused for every recipe shown.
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

    public PhotoReplicatorRecipeCategory(IGuiHelper guiHelper) {
        this.slot = guiHelper.getSlotDrawable();
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(ModBlocks.PHOTO_REPLICATOR.get()));
        this.background = guiHelper.createBlankDrawable(92, 40);
    }

    @Override
    public RecipeType<PhotoReplicatorRecipe> getRecipeType() {
        return ModJeiPlugin.PHOTO_REPLICATOR;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.photo_replicator");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, PhotoReplicatorRecipe recipe, IFocusGroup focuses) {
        // Slots sit at y 11 and x 1, 38 and 75, 37 pixels apart; draw() paints frames at the same
        // points, so moving a slot here means moving its frame there too.
        builder.addSlot(RecipeIngredientRole.INPUT, 1, 11).addItemStack(recipe.input());
        builder.addSlot(RecipeIngredientRole.INPUT, 38, 11).addItemStack(recipe.catalyst());
        builder.addSlot(RecipeIngredientRole.OUTPUT, 75, 11).addItemStack(recipe.output());
    }

    @Override
    public void draw(PhotoReplicatorRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        // Only the empty slot frames are painted here; the items themselves come from the slots
        // added in setRecipe.
        slot.draw(graphics, 1, 11);
        slot.draw(graphics, 38, 11);
        slot.draw(graphics, 75, 11);
    }
}
