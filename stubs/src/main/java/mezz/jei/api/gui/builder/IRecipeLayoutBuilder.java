// Stand-in for JEI's IRecipeLayoutBuilder: a category adds its slots here (recorded by mezz.jei.standin.RecipeLayout).
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
