// Stand-in for JEI's IRecipeSlotsView: the laid-out slots of one recipe, handed to a category's draw
// (mezz.jei.standin.RecipeLayout is the one the stand-in runtime passes).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
