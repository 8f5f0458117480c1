// Stand-in for NeoForge's common tags ("c" namespace) that the mod names.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Builds each tag key in the common namespace "c"; for example, TOOLS_WRENCH is c:tools/wrench.
 */
public class Tags {
    public static class Blocks {
        public static final TagKey<Block> BUDDING_BLOCKS = tag("budding_blocks");

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }

    public static class Items {
        public static final TagKey<Item> TOOLS = tag("tools");
        public static final TagKey<Item> TOOLS_WRENCH = tag("tools/wrench");

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("c", name));
        }
    }
}
