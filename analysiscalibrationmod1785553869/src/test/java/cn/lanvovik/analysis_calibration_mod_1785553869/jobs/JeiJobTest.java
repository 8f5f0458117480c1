/*
 * Starts JEI through JeiStandIn inside a Sandbox and checks what the mod's plugin registered:
 * exactly three categories, the recipes in each and the slots their layouts build. items reduces a
 * layout's slots for one role to the item of each slot's first stack, in slot order. Slots holding
 * several stacks are therefore compared by their first entry only.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ConstructionReversalMachineBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.jei.ModJeiPlugin;
import cn.lanvovik.analysis_calibration_mod_1785553869.jei.PhotoReplicatorRecipe;
import cn.lanvovik.analysis_calibration_mod_1785553869.jei.RiftCraftingRecipe;
import java.util.List;
import java.util.Set;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.standin.JeiStandIn;
import mezz.jei.standin.RecipeLayout;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** JEI finds the mod's @JeiPlugin and shows the machines' recipes in the mod's three categories. */
class JeiJobTest {

    private static List<Item> items(RecipeLayout layout, RecipeIngredientRole role) {
        return layout.slots(role).stream().map(slot -> slot.stacks().get(0).getItem()).toList();
    }

    @Test
    void jeiShowsThePhotoRiftAndReversalRecipes() {
        try (Sandbox s = new Sandbox()) {
            JeiStandIn jei = JeiStandIn.start();

            assertEquals(Set.of(ModJeiPlugin.PHOTO_REPLICATOR, ModJeiPlugin.CONSTRUCTION_REVERSAL, ModJeiPlugin.DIMENSION_RIFT),
                    jei.categories().keySet());

            // The second of the two photo recipes turns a photo and an ender pearl into an ender
            // binding photo.
            List<PhotoReplicatorRecipe> photos = jei.recipes(ModJeiPlugin.PHOTO_REPLICATOR);
            assertEquals(2, photos.size());
            RecipeLayout photo = jei.layout(ModJeiPlugin.PHOTO_REPLICATOR, photos.get(1));
            assertEquals(List.of(ModItems.PHOTO.get(), Items.ENDER_PEARL), items(photo, RecipeIngredientRole.INPUT));
            assertEquals(List.of(ModItems.ENDER_BINDING_PHOTO.get()), items(photo, RecipeIngredientRole.OUTPUT));

            // Rift recipes: a two-input recipe shows two input slots, a three-input one three.
            List<RiftCraftingRecipe> rifts = jei.recipes(ModJeiPlugin.DIMENSION_RIFT);
            assertEquals(3, rifts.size());
            assertEquals(List.of(Items.NETHERITE_INGOT, Items.NETHER_STAR),
                    items(jei.layout(ModJeiPlugin.DIMENSION_RIFT, rifts.get(0)), RecipeIngredientRole.INPUT));
            // The second rift recipe has three inputs and so gets three input slots, unlike the
            // two-input first one.
            RecipeLayout beyond = jei.layout(ModJeiPlugin.DIMENSION_RIFT, rifts.get(1));
            assertEquals(3, beyond.slots(RecipeIngredientRole.INPUT).size());
            assertEquals(List.of(ModItems.BEYOND_CAUSE_AND_EFFECT.get()), items(beyond, RecipeIngredientRole.OUTPUT));

            // The reversal list is the one the machine itself derives from the client's recipes.
            assertEquals(ConstructionReversalMachineBlockEntity.collectReverseRecipes(
                            s.level.getRecipeManager(), s.level.registryAccess()).size(),
                    jei.recipes(ModJeiPlugin.CONSTRUCTION_REVERSAL).size());
        }
    }
}
