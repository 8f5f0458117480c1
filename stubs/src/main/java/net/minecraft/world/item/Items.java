// Stand-in for Minecraft's Items: the vanilla items the mod names (block items for the vanilla blocks the
// stand-in has), plus spawn eggs for the stand-in's mobs; registered into BuiltInRegistries.ITEM on init.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new BlockItem(Blocks.ANCIENT_DEBRIS, new Item.Properties()));
    public static final Item BAMBOO = register("bamboo", new BlockItem(Blocks.BAMBOO, new Item.Properties()));
    public static final Item BEETROOT = register("beetroot", new Item(new Item.Properties().food(food(1, 0.6F, false))));
    public static final Item BEEF = register("beef", new Item(new Item.Properties().food(food(3, 0.3F, false))));
    public static final Item BIG_DRIPLEAF = register("big_dripleaf", new BlockItem(Blocks.BIG_DRIPLEAF, new Item.Properties()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    /**
     * Both mushrooms, the pitcher plant and the torchflower are plain Items here. In the public
     * class each is a BlockItem that places its plant.
     */
    public static final Item BROWN_MUSHROOM = register("brown_mushroom", new Item(new Item.Properties()));
    public static final Item BUCKET = register("bucket", new BucketItem(net.minecraft.world.level.material.Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item CACTUS = register("cactus", new BlockItem(Blocks.CACTUS, new Item.Properties()));
    public static final Item CARROT = register("carrot", new ItemNameBlockItem(Blocks.CARROTS, new Item.Properties().food(food(3, 0.6F, false))));
    /**
     * A plain Item here, so eating it teleports no one, unlike the public class's chorus fruit.
     */
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Item(new Item.Properties().food(food(4, 0.3F, true))));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COCOA_BEANS = register("cocoa_beans", new ItemNameBlockItem(Blocks.COCOA, new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    /**
     * Dragon egg, melon and pumpkin are plain Items here and place no block. In the public class
     * each is a BlockItem for its block.
     */
    public static final Item DRAGON_EGG = register("dragon_egg", new Item(new Item.Properties().rarity(Rarity.EPIC)));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON).component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY)));
    /**
     * A plain Item here, so it cannot be thrown, unlike the public class's ender pearl.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item END_CRYSTAL = register("end_crystal", new Item(new Item.Properties().rarity(Rarity.RARE)));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item GLOW_BERRIES = register("glow_berries", new ItemNameBlockItem(Blocks.CAVE_VINES, new Item.Properties().food(food(2, 0.1F, false))));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(new Item.Properties()));
    public static final Item ITEM_FRAME = register("item_frame", new Item(new Item.Properties()));
    public static final Item KELP = register("kelp", new BlockItem(Blocks.KELP, new Item.Properties()));
    public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item LILY_PAD = register("lily_pad", new BlockItem(Blocks.LILY_PAD, new Item.Properties()));
    public static final Item MELON = register("melon", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item NETHER_WART = register("nether_wart", new ItemNameBlockItem(Blocks.NETHER_WART, new Item.Properties()));
    // Potion bottles (the annihilation imbuement takes drinkable ones and refuses splash ones).
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new ThrowablePotionItem(new Item.Properties().stacksTo(1)));
    public static final Item PITCHER_PLANT = register("pitcher_plant", new Item(new Item.Properties()));
    public static final Item POTATO = register("potato", new ItemNameBlockItem(Blocks.POTATOES, new Item.Properties().food(food(1, 0.3F, false))));
    public static final Item PUMPKIN = register("pumpkin", new Item(new Item.Properties()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = register("raw_copper", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = register("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
    public static final Item RED_MUSHROOM = register("red_mushroom", new Item(new Item.Properties()));
    /**
     * Food without the chance of Hunger that the public class's rotten flesh gives when eaten.
     */
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item(new Item.Properties().food(food(4, 0.1F, false))));
    public static final Item SEA_PICKLE = register("sea_pickle", new BlockItem(Blocks.SEA_PICKLE, new Item.Properties()));
    public static final Item SMALL_DRIPLEAF = register("small_dripleaf", new BlockItem(Blocks.SMALL_DRIPLEAF, new Item.Properties()));
    public static final Item SUGAR_CANE = register("sugar_cane", new BlockItem(Blocks.SUGAR_CANE, new Item.Properties()));
    public static final Item SWEET_BERRIES = register("sweet_berries", new ItemNameBlockItem(Blocks.SWEET_BERRY_BUSH, new Item.Properties().food(food(2, 0.1F, false))));
    public static final Item TORCHFLOWER = register("torchflower", new Item(new Item.Properties()));
    public static final Item VINE = register("vine", new BlockItem(Blocks.VINE, new Item.Properties()));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    // A melee weapon for the machines that take one (in the minecraft:swords tag, see data/minecraft/tags/item).
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties().durability(1561)));
    // The vanilla iron_block recipe's ingredient and result, and a chest to keep them in.
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_BLOCK = register("iron_block", new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST, new Item.Properties()));

    // Spawn eggs of the stand-in's mobs (the mod looks eggs up by entity type).
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", new SpawnEggItem(EntityType.ZOMBIE, 0, 0, new Item.Properties()));
    public static final Item SKELETON_SPAWN_EGG = register("skeleton_spawn_egg", new SpawnEggItem(EntityType.SKELETON, 0, 0, new Item.Properties()));
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg", new SpawnEggItem(EntityType.CREEPER, 0, 0, new Item.Properties()));
    public static final Item SPIDER_SPAWN_EGG = register("spider_spawn_egg", new SpawnEggItem(EntityType.SPIDER, 0, 0, new Item.Properties()));
    public static final Item ENDERMAN_SPAWN_EGG = register("enderman_spawn_egg", new SpawnEggItem(EntityType.ENDERMAN, 0, 0, new Item.Properties()));
    public static final Item BLAZE_SPAWN_EGG = register("blaze_spawn_egg", new SpawnEggItem(EntityType.BLAZE, 0, 0, new Item.Properties()));
    public static final Item SLIME_SPAWN_EGG = register("slime_spawn_egg", new SpawnEggItem(EntityType.SLIME, 0, 0, new Item.Properties()));
    public static final Item ZOMBIFIED_PIGLIN_SPAWN_EGG = register("zombified_piglin_spawn_egg", new SpawnEggItem(EntityType.ZOMBIFIED_PIGLIN, 0, 0, new Item.Properties()));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(EntityType.COW, 0, 0, new Item.Properties()));
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", new SpawnEggItem(EntityType.PIG, 0, 0, new Item.Properties()));
    public static final Item SHEEP_SPAWN_EGG = register("sheep_spawn_egg", new SpawnEggItem(EntityType.SHEEP, 0, 0, new Item.Properties()));
    public static final Item CHICKEN_SPAWN_EGG = register("chicken_spawn_egg", new SpawnEggItem(EntityType.CHICKEN, 0, 0, new Item.Properties()));

    private Items() {
    }

    private static FoodProperties food(int nutrition, float saturationModifier, boolean alwaysEdible) {
        FoodProperties.Builder b = new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier);
        return (alwaysEdible ? b.alwaysEdible() : b).build();
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
