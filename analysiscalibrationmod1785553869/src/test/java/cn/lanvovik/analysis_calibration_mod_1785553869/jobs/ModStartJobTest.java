/*
 * Checks the mod's startup in a Sandbox. On the common side, it checks how many registry entries
 * fall in the mod's namespace, that every deferred holder is bound, that each payload record is
 * registered in the direction its name implies, and that the /open command exists. On the client
 * side, it checks that every mod menu has a screen factory, the entity and block-entity renderers,
 * the flowing fluid's render layer, the time-dependent item and block colours, and the item
 * decorators. A third test reads the mixin config named in neoforge.mods.toml and checks that it
 * lists exactly the @Mixin classes found under cn.lanvovik.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.ModBlockEntities;
import cn.lanvovik.analysis_calibration_mod_1785553869.entity.ModEntityTypes;
import cn.lanvovik.analysis_calibration_mod_1785553869.fluid.ModFluids;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.ModPayloads;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.ItemDecoratorHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;

/**
 * The mod's start (jobs.md sections 1, 2 and 4): what the @Mod constructor and the subscribers
 * hand the loader ends up registered, on the server side, on the client side, and for the mixins
 * that only the real host applies.
 */
class ModStartJobTest {
    /**
     * This namespace selects the mod's own entries in registries, menus and deferred registers.
     */
    private static final String MOD = "analysis_calibration_mod_1785553869";

    @Test
    void everyRegistryIsFilledAndTheListenersAreJoined() throws Exception {
        try (Sandbox s = new Sandbox()) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                // Only ids in the mod's namespace are counted, so vanilla entries do not affect
                // the totals.
                long own = registry.keySet().stream().filter(id -> id.getNamespace().equals(MOD)).count();
                if (own > 0) {
                    // Counts are keyed by the registry's path, such as "item" or "block", and
                    // registries with none of the mod's entries are left out.
                    counts.put(registry.key().location().getPath(), (int) own);
                }
            }
            // The map must match exactly, so adding or removing any entry, or filling a new
            // registry, changes the expected numbers.
            assertEquals(Map.ofEntries(Map.entry("item", 86), Map.entry("block", 47), Map.entry("block_entity_type", 42),
                    Map.entry("menu", 40), Map.entry("entity_type", 2), Map.entry("mob_effect", 3), Map.entry("fluid", 2),
                    Map.entry("fluid_type", 1), Map.entry("creative_mode_tab", 1), Map.entry("recipe_serializer", 3),
                    Map.entry("recipe_type", 1), Map.entry("data_component_type", 20), Map.entry("attachment_types", 7)), counts);
            // Every holder of the mod's deferred registers must be bound; a failure names the
            // holder's id.
            for (DeferredRegister<?> register : DeferredRegister.allCreated()) {
                if (register.getNamespace().equals(MOD)) {
                    for (DeferredHolder<?, ?> holder : register.getEntries()) {
                        assertTrue(holder.isBound(), holder.getId().toString());
                    }
                }
            }

            // Payloads (a mod-bus listener): every payload record has its handler, in its direction.
            int payloads = 0;
            // The directory of compiled payload classes is found from ModPayloads' code source
            // location plus its package path and "payload".
            Path dir = Path.of(ModPayloads.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .resolve(ModPayloads.class.getPackageName().replace('.', '/')).resolve("payload");
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = file.getFileName().toString().replace(".class", "");
                    // Each file name with ".class" removed is loaded as a class; only records
                    // implementing CustomPacketPayload are checked.
                    Class<?> type = Class.forName(ModPayloads.class.getPackageName() + ".payload." + name);
                    if (CustomPacketPayload.class.isAssignableFrom(type) && type.isRecord()) {
                        // The payload id comes from each record's public static TYPE field, read
                        // by reflection.
                        var id = ((CustomPacketPayload.Type<?>) type.getField("TYPE").get(null)).id();
                        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.find(id);
                        assertNotNull(registration, name);
                        // Names starting with "Serverbound" must be registered TO_SERVER and all
                        // other payloads TO_CLIENT.
                        assertEquals(name.startsWith("Serverbound") ? PayloadRegistrar.Direction.TO_SERVER
                                : PayloadRegistrar.Direction.TO_CLIENT, registration.direction(), name);
                        payloads++;
                    }
                }
            }
            // The scan must find exactly 74 payload records, so a new payload changes this count.
            assertEquals(74, payloads);

            // The game-bus subscribers: ModGameEvents adds /open (FortuneDiceEffectHandler: see the dice job test).
            assertNotNull(s.server.getCommands().getDispatcher().getRoot().getChild("open"));
        }
    }

    @Test
    void clientSetupRegistersScreensRenderersColoursAndDecorators() {
        try (Sandbox s = new Sandbox()) {
            for (MenuType<?> type : BuiltInRegistries.MENU) {
                if (BuiltInRegistries.MENU.getKey(type).getNamespace().equals(MOD)) {
                    // Every menu type in the mod's namespace needs a screen factory; a failure
                    // names the menu.
                    assertNotNull(MenuScreens.getScreenFactory(type), BuiltInRegistries.MENU.getKey(type).toString());
                }
            }
            Minecraft mc = Minecraft.getInstance();
            // The entity renderer map is built with a fresh context, and only its key set is
            // checked.
            var entityRenderers = EntityRenderers.createEntityRenderers(
                    new EntityRendererProvider.Context(mc.getEntityRenderDispatcher(), mc.font)).keySet();
            assertTrue(entityRenderers.containsAll(Set.of(ModEntityTypes.USURPER_FRAME.get(), ModEntityTypes.DIMENSION_RIFT.get())));
            assertTrue(BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(mc.font))
                    .containsKey(ModBlockEntities.COLLOID_BLOCK.get()));
            // The flowing fluid must use the translucent render layer.
            assertSame(RenderType.translucent(), ItemBlockRenderTypes.getRenderLayer(ModFluids.META_ENERGY_FLOWING.get().defaultFluidState()));

            // The rainbow tints: at game time 0 the seed's colour is 0xFF7FED11 and it moves with the client's clock.
            ItemStack seed = new ItemStack(ModItems.MYRIAD_SEED.get());
            // At game time 0 tint index 0 of the seed gives 0xFF7FED11, and tint index 1 returns
            // -1.
            assertEquals(0xFF7FED11, mc.getItemColors().getColor(seed, 0));
            assertEquals(-1, mc.getItemColors().getColor(seed, 1));
            // The essence's colour differs from the seed's at the same time.
            assertTrue(mc.getItemColors().getColor(new ItemStack(ModItems.MYRIAD_ESSENCE.get()), 0) != 0xFF7FED11);
            // The budding crystal item and the crop block use tint index 1 for the same colour.
            assertEquals(0xFF7FED11, mc.getItemColors().getColor(new ItemStack(ModBlocks.UNIVERSAL_BUDDING_CRYSTAL.get()), 1));
            assertEquals(0xFF7FED11, mc.getBlockColors().getColor(ModBlocks.MYRIAD_CROP.get().defaultBlockState(), null, BlockPos.ZERO, 1));
            // After 20 ticks the seed's colour has moved away from its value at time 0.
            s.tick(20);
            assertTrue(mc.getItemColors().getColor(seed, 0) != 0xFF7FED11);

            for (var item : Set.of(ModItems.DATA_CARD.get(), ModItems.MYRIAD_SEED.get(), ModItems.MYRIAD_ESSENCE.get())) {
                // Each of the three items has exactly one item decorator.
                assertEquals(1, ItemDecoratorHandler.of(new ItemStack(item)).decorators().size(), item.toString());
            }
        }
    }

    /** Mixins are applied by the real host only: the mod's mods.toml names its mixin config, which lists every mixin. */
    @Test
    void theModsMixinConfigListsEveryMixin() throws IOException {
        String toml = resource("META-INF/neoforge.mods.toml");
        // The regex takes the config value of the first [[mixins]] table in the toml.
        Matcher config = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        assertTrue(config.find(), "mods.toml names no mixin config");
        // Each listed name is prefixed with the config's package to form a fully qualified class
        // name.
        JsonObject json = JsonParser.parseString(resource(config.group(1))).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        for (JsonElement name : json.getAsJsonArray("mixins")) {
            listed.add(pkg + "." + name.getAsString());
        }

        Set<String> mixins = new TreeSet<>();
        StandInLoader.load();
        // Only classes annotated @Mixin under cn.lanvovik. are collected.
        for (Class<?> type : StandInLoader.findAnnotated(Mixin.class)) {
            if (type.getName().startsWith("cn.lanvovik.")) {
                mixins.add(type.getName());
            }
        }
        // Exactly eight mixin classes are expected, and the config must list them and no others.
        assertEquals(8, mixins.size());
        assertEquals(mixins, listed);
    }

    private static String resource(String path) throws IOException {
        // Resources are read from the test's class loader as UTF-8; a missing resource fails the
        // assertion, which names the path.
        try (InputStream in = ModStartJobTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
