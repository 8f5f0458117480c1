/*
 * Checks the mod's creative tab by fetching it from the creative-tab registry under the mod
 * namespace and "main_tab". It asserts the tab's label, icon and placement after Combat, then
 * builds its contents with the server's registries and compares them with every item the mod
 * registered. The index checks pin where the items and the blocks begin, and the registry scan
 * catches any registered item the tab leaves out.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The mod's creative tab, after Combat, shows the mod's items and then its blocks. */
class CreativeTabJobTest {
    /**
     * Namespace used for the tab's registry key, its expected translation key, and the filter that
     * picks the mod's own entries out of the item registry.
     */
    private static final String MOD = "analysis_calibration_mod_1785553869";

    @Test
    void theMainTabListsTheModsItemsThenBlocks() {
        try (Sandbox s = new Sandbox()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(MOD, "main_tab"));
            // The name comes back as the bare translation key, so the test compares against the
            // key rather than translated text.
            assertEquals("itemGroup." + MOD, tab.getDisplayName().getString());
            assertSame(ModBlocks.ANALYZER.get().asItem(), tab.getIconItem().getItem());
            assertEquals(List.of(CreativeModeTabs.COMBAT), tab.getTabsBefore());

            // The display list is filled only by buildContents. The arguments are the default
            // feature flags, true for permission-gated entries, and the server's registry access.
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, true, s.server.registryAccess()));
            List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
            assertSame(ModItems.DATA_CARD.get(), shown.get(0));
            // Index 0 is the first item and index 42 the first block. Adding or removing an item
            // ahead of the blocks moves this index and fails the check.
            assertSame(ModBlocks.DARK_SHELL.get().asItem(), shown.get(42)); // 42 items, then the blocks

            // A TreeSet keeps the missing paths sorted, so a failure lists them in a stable order.
            Set<String> missing = new TreeSet<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                if (id.getNamespace().equals(MOD) && !shown.contains(item)) {
                    missing.add(id.getPath());
                }
            }
            // Comparing with an empty set, instead of asserting emptiness, prints the missing
            // names when the check fails.
            assertEquals(Set.of(), missing);
        }
    }
}
