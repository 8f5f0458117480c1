// Stand-in for JEI's recipe layout: records the slots a category adds (role, position, item stacks), readable by tests.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.List;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

/**
 * addSlot appends a Slot in call order and returns it, so addItemStack calls fill that slot;
 * slots() returns the live list, while slots(role) returns an unmodifiable filtered copy.
 */
public class RecipeLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
    private final List<Slot> slots = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    public List<Slot> slots() {
        return slots;
    }

    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(s -> s.role() == role).toList();
    }

    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> stacks() {
            return stacks;
        }
    }
}
