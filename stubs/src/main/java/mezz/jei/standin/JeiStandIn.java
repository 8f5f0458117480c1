// Stand-in for JEI's runtime: runs plugins' registrations and keeps the categories and the recipes per recipe type.
// Tests: JeiStandIn jei = JeiStandIn.start() (finds the @JeiPlugin classes); jei.recipes(type); jei.category(type); jei.layout(type, recipe).
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLoader;

public class JeiStandIn implements IRecipeCategoryRegistration, IRecipeRegistration, IJeiHelpers, IGuiHelper {
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    /**
     * Starts JEI as it does in game: every @JeiPlugin class on the mods' classpath (found by the loader's scan)
     * that is an IModPlugin is made with its no-argument constructor, then the plugins are run.
     */
    public static JeiStandIn start() {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : StandInLoader.findAnnotated(JeiPlugin.class)) {
            if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                try {
                    plugins.add((IModPlugin) type.getConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot make JEI plugin " + type.getName(), e);
                }
            }
        }
        return run(plugins.toArray(new IModPlugin[0]));
    }

    /** Runs the plugins as JEI does at start: categories of every plugin first, then their recipes. */
    public static JeiStandIn run(IModPlugin... plugins) {
        JeiStandIn jei = new JeiStandIn();
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(jei);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(jei);
        }
        return jei;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category: " + category.getRecipeType());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        for (T recipe : list) {
            if (!recipeType.getRecipeClass().isInstance(recipe)) {
                throw new IllegalArgumentException("Recipe " + recipe + " is not a " + recipeType.getRecipeClass());
            }
        }
        recipes.computeIfAbsent(recipeType, k -> new ArrayList<>()).addAll(list);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable getSlotDrawable() {
        return new PlainDrawable("slot", 18, 18, ItemStack.EMPTY);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new PlainDrawable("item", 16, 16, stack);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new PlainDrawable("blank", width, height, ItemStack.EMPTY);
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> categories() {
        return Collections.unmodifiableMap(categories);
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    /** The recipes registered for a type; only those whose type has a category are shown by JEI. */
    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> type) {
        return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    /** Lays out one recipe through its category, as the recipe view does, then lets the category draw it. */
    public <T> RecipeLayout layout(RecipeType<T> type, T recipe) {
        IRecipeCategory<T> category = category(type);
        if (category == null) {
            throw new IllegalStateException("No category for " + type);
        }
        RecipeLayout layout = new RecipeLayout();
        category.setRecipe(layout, recipe, NO_FOCUS);
        category.draw(recipe, layout, new GuiGraphics(), 0, 0);
        return layout;
    }
}
