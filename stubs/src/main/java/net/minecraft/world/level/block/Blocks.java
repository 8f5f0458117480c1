// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered into
// BuiltInRegistries.BLOCK under minecraft:<id> when this class initialises.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().replaceable().noCollission().noLootTable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().replaceable().noCollission().liquid().noLootTable()));
    public static final Block WHEAT = register("wheat", new CropBlock(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block CARROTS = register("carrots", new CropBlock(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block POTATOES = register("potatoes", new CropBlock(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak()));
    /**
     * Beetroots use CropBlock's 0..7 age here, while Minecraft's beetroots stop at age 3.
     */
    public static final Block BEETROOTS = register("beetroots", new CropBlock(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block TORCHFLOWER_CROP = register("torchflower_crop", new CropBlock(BlockBehaviour.Properties.of().noCollission().randomTicks().instabreak()));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(BlockBehaviour.Properties.of().strength(5.0F).noOcclusion()));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new EnchantingTableBlock(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block LIGHT_GRAY_CONCRETE = register("light_gray_concrete", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRAY_CONCRETE = register("gray_concrete", new Block(BlockBehaviour.Properties.of()));
    /**
     * This entry and every one down to ANCIENT_DEBRIS is a plain Block with default properties, so
     * unlike Minecraft the vines, stems, nether wart, cactus, kelp, dripleaf, cocoa, command
     * blocks and redstone ores have no age, facing or lit states and no behaviour of their own.
     */
    public static final Block VINE = register("vine", new Block(BlockBehaviour.Properties.of()));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of()));
    public static final Block SMALL_DRIPLEAF = register("small_dripleaf", new Block(BlockBehaviour.Properties.of()));
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(BlockBehaviour.Properties.of()));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block PUMPKIN_STEM = register("pumpkin_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block PITCHER_CROP = register("pitcher_crop", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_WART = register("nether_wart", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_QUARTZ_ORE = register("nether_quartz_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block MELON_STEM = register("melon_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block LILY_PAD = register("lily_pad", new Block(BlockBehaviour.Properties.of()));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(BlockBehaviour.Properties.of()));
    public static final Block KELP = register("kelp", new Block(BlockBehaviour.Properties.of()));
    public static final Block JIGSAW = register("jigsaw", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_REDSTONE_ORE = register("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_LAPIS_ORE = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block COPPER_ORE = register("copper_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block COCOA = register("cocoa", new Block(BlockBehaviour.Properties.of()));
    public static final Block COAL_ORE = register("coal_ore", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(BlockBehaviour.Properties.of()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(BlockBehaviour.Properties.of()));
    public static final Block CACTUS = register("cactus", new Block(BlockBehaviour.Properties.of()));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BIG_DRIPLEAF = register("big_dripleaf", new Block(BlockBehaviour.Properties.of()));
    /**
     * No strength is set, so bedrock and the barrier lack the unbreakable strength they have in
     * Minecraft.
     */
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()));
    public static final Block BARRIER = register("barrier", new Block(BlockBehaviour.Properties.of()));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(BlockBehaviour.Properties.of()));
    public static final Block BAMBOO = register("bamboo", new Block(BlockBehaviour.Properties.of()));
    public static final Block ATTACHED_PUMPKIN_STEM = register("attached_pumpkin_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block ATTACHED_MELON_STEM = register("attached_melon_stem", new Block(BlockBehaviour.Properties.of()));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of()));
    // A vanilla "*cluster" block: the universal budding crystal grows the registered ones.
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(7, 3, BlockBehaviour.Properties.of().noOcclusion()));
    // A storage block and a chest: inventories that the myriad simulator machine reaches through its connectors.
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of()));
    /**
     * Minecraft's chest also has facing and waterlogged states, which this ChestBlock lacks.
     */
    public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
