/*
 * Checks the myriad crop cycle inside a Sandbox. A seed is crafted with a ring of diamonds,
 * checked for its binding and tooltip, planted on bedrock, aged through exactly 12,000 ticks,
 * harvested for a bound essence, broken for the bound seed, and nine essences are crafted back
 * into a diamond. A second test builds grids the crafting recipes must reject. The helpers
 * `craft`, `ring` and `nine` build 3 x 3 grids and query the server recipe manager, and `drops`
 * gathers item entities around `POS`.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.MyriadCropBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadEssenceItem;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.custom.MyriadSeedItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/**
 * A myriad seed crafted with 8 of an item is bound to it; planted, it matures in 12,000 ticks
 * into essences of that item, and 9 such essences craft into one of the item.
 */
class MyriadCropJobTest {
    /**
     * The crop grows here: the seed is used on the bedrock at `POS.below()`, and the crop block is
     * expected one block up, at `POS`.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    /** What a crafting table would make of this 3 x 3 grid (row by row), or empty. */
    private static Optional<ItemStack> craft(Sandbox s, List<ItemStack> grid) {
        // `CraftingInput.of(3, 3, grid)` reads the list row by row, so index 4 is the centre cell
        // and indexes 0 and 8 are opposite corners.
        CraftingInput input = CraftingInput.of(3, 3, grid);
        // `getRecipeFor` yields an Optional holder, and mapping it through `assemble` gives the
        // output stack. A grid no recipe accepts comes back as an empty Optional rather than an
        // exception, which is what `gridsTheRecipesRefuse` asserts on.
        return s.server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, s.level)
                .map(h -> h.value().assemble(input, s.level.registryAccess()));
    }

    /**
     * Puts `center` at index 4 and one of the `ring` stacks in each of the other eight cells. For
     * example, a seed with diamonds gives eight diamonds around one seed.
     */
    private static List<ItemStack> ring(ItemStack center, ItemStack ring) {
        List<ItemStack> grid = new ArrayList<>();
        // Each ring cell gets its own copy, so a test can change one cell without touching the
        // others. The centre is stored as passed, not copied.
        for (int i = 0; i < 9; i++) grid.add(i == 4 ? center : ring.copy());
        return grid;
    }

    private static List<ItemStack> nine(ItemStack stack) {
        // `nCopies` puts the same stack instance in all nine cells. Wrapping it in an ArrayList
        // lets a test `set` single cells, as the refusal cases do at index 3.
        return new ArrayList<>(Collections.nCopies(9, stack));
    }

    @Test
    void bindsASeedGrowsEssencesAndCraftsThemBackIntoTheItem() {
        // The Sandbox is closed when the block ends, even when an assertion fails.
        try (Sandbox s = new Sandbox()) {
            // `orElseThrow` fails the test here if no recipe accepts the seed with eight diamonds.
            ItemStack seed = craft(s, ring(new ItemStack(ModItems.MYRIAD_SEED.get()), new ItemStack(Items.DIAMOND))).orElseThrow();
            assertSame(Items.DIAMOND, seed.get(ModDataComponents.SEED_BOUND_ITEM.get()));
            List<Component> tooltip = seed.getTooltipLines(Item.TooltipContext.EMPTY, s.player, TooltipFlag.NORMAL);
            // The tooltip is matched by its translation key, not its rendered text, so only the
            // bound-seed line counts.
            assertTrue(tooltip.stream().anyMatch(c -> c.getContents() instanceof TranslatableContents t
                    && t.getKey().equals("tooltip.analysis_calibration_mod_1785553869.myriad_seed_bound")));

            // Bedrock below `POS` gives the held seed a block to be used on.
            s.level.setBlockAndUpdate(POS.below(), net.minecraft.world.level.block.Blocks.BEDROCK.defaultBlockState());
            s.hold(seed);
            s.use(POS.below());
            assertSame(ModBlocks.MYRIAD_CROP.get(), s.level.getBlockState(POS).getBlock());
            // After 11,999 ticks the age must still be 0, and one more tick must make it 1. This
            // pins maturity to exactly 12,000 ticks.
            s.tick(11_999);
            assertEquals(0, s.level.getBlockState(POS).getValue(MyriadCropBlock.AGE));
            s.tick(1);
            assertEquals(1, s.level.getBlockState(POS).getValue(MyriadCropBlock.AGE), "mature after 12,000 ticks");

            // With an empty hand, using the mature crop harvests it, and the age drops back to 0.
            s.hold(ItemStack.EMPTY);
            s.use(POS);
            assertEquals(0, s.level.getBlockState(POS).getValue(MyriadCropBlock.AGE), "harvesting starts it again");
            // At this point the only item entities near `POS` come from the harvest, so the first
            // one is taken as the essence.
            ItemStack essence = drops(s).get(0);
            assertTrue(essence.is(ModItems.MYRIAD_ESSENCE.get()));
            assertSame(Items.DIAMOND, essence.get(ModDataComponents.SEED_BOUND_ITEM.get()));

            // Breaking the crop adds new drops beside the essence still lying there, so the check
            // searches with `anyMatch` instead of taking an index.
            s.player.gameMode.destroyBlock(POS);
            assertTrue(drops(s).stream().anyMatch(d -> d.is(ModItems.MYRIAD_SEED.get())
                    && d.get(ModDataComponents.SEED_BOUND_ITEM.get()) == Items.DIAMOND), "breaking gives the bound seed back");

            // All nine cells hold the same harvested essence, bound to diamond, so the result must
            // be exactly one diamond.
            ItemStack diamond = craft(s, nine(essence)).orElseThrow();
            assertTrue(diamond.is(Items.DIAMOND));
            assertEquals(1, diamond.getCount());
        }
    }

    @Test
    void gridsTheRecipesRefuse() {
        try (Sandbox s = new Sandbox()) {
            // This seed is unbound. It is the centre of both ring grids below.
            ItemStack seed = new ItemStack(ModItems.MYRIAD_SEED.get());
            List<ItemStack> seedInRing = ring(seed, new ItemStack(Items.DIAMOND));
            // Swaps corner 0 for a second seed, so the ring holds seven diamonds and a seed.
            seedInRing.set(0, seed.copy());
            List<ItemStack> mixedRing = ring(seed, new ItemStack(Items.DIAMOND));
            // Swaps corner 8 for an emerald, so the ring mixes two items.
            mixedRing.set(8, new ItemStack(Items.EMERALD));
            List<ItemStack> oneUnbound = nine(MyriadEssenceItem.makeStack(Items.DIAMOND));
            // Cell 3 holds an essence made with a null binding, among eight diamond essences.
            oneUnbound.set(3, MyriadEssenceItem.makeStack(null));
            List<ItemStack> mixedEssences = nine(MyriadEssenceItem.makeStack(Items.DIAMOND));
            // Cell 3 is bound to emerald while the other eight are bound to diamond.
            mixedEssences.set(3, MyriadEssenceItem.makeStack(Items.EMERALD));

            assertTrue(craft(s, seedInRing).isEmpty(), "a seed in the ring");
            assertTrue(craft(s, mixedRing).isEmpty(), "mixed ring items");
            assertTrue(craft(s, oneUnbound).isEmpty(), "an unbound essence");
            assertTrue(craft(s, mixedEssences).isEmpty(), "essences bound to different items");
            // An essence bound to the essence item itself must not craft back.
            assertTrue(craft(s, nine(MyriadEssenceItem.makeStack(ModItems.MYRIAD_ESSENCE.get()))).isEmpty(), "essence bound to essence");
            // A seed already bound to emerald, ringed with diamonds, still matches the recipe, so
            // rebinding is allowed.
            assertTrue(craft(s, ring(MyriadSeedItem.makeStack(Items.EMERALD), new ItemStack(Items.DIAMOND))).isPresent(),
                    "a bound seed can be bound again");
        }
    }

    /**
     * Collects the stacks of every item entity in the box around `POS`, grown by 2 blocks on each
     * side. This includes drops from earlier steps that nobody has picked up.
     */
    private static List<ItemStack> drops(Sandbox s) {
        return s.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2)).stream()
                .map(ItemEntity::getItem).toList();
    }
}
