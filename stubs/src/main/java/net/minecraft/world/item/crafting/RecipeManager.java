// Stand-in for Minecraft's RecipeManager: holds the loaded recipes by id and by type; the server fills it
// (replaceRecipes) from the recipe JSON it reads through the serializers' codecs.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Keeps recipes only in one id-keyed map, in insertion order, and answers each type query by
 * scanning all of them; Minecraft's manager also indexes recipes by type and loads them itself as
 * a reload listener.
 */
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /** Replaces every recipe with the given ones. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byName.clear();
        for (RecipeHolder<?> holder : recipes) {
            byName.put(holder.id(), holder);
        }
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byName.values());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) {
                out.add((RecipeHolder<T>) holder);
            }
        }
        return out;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }
}
