// Stand-in for Mekanism's MekanismRecipe: base of Mekanism's machine recipes. Here they are only read (inputs, outputs),
// never crafted through the vanilla hooks: matches is false and assemble gives nothing. Each subclass has its own type.
package mekanism.api.recipes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public abstract class MekanismRecipe<INPUT extends RecipeInput> implements Recipe<INPUT> {
    private static final Map<Class<?>, RecipeType<?>> TYPES = new ConcurrentHashMap<>();

    @Override
    public boolean matches(INPUT input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(INPUT input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /** No serializer: the stand-in's Mekanism recipes are made in code, not loaded from JSON. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPES.computeIfAbsent(getClass(), c -> new RecipeType<MekanismRecipe<?>>() {
            @Override
            public String toString() {
                return "mekanism:" + c.getSimpleName();
            }
        });
    }
}
