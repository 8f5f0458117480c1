// Stand-in for Minecraft's BuiltInRegistries: the registries of the game's code-defined content, each a MappedRegistry,
// all listed in REGISTRY (the registry of registries) by their key.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.WritableRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;

/**
 * Each registry is created and listed in REGISTRY under its key, but this stub never fills its
 * registries from bootstraps or freezes them, unlike Minecraft, which freezes its built-in
 * registries once they are bootstrapped.
 */
public final class BuiltInRegistries {
    public static final ResourceKey<Registry<Registry<?>>> ROOT_REGISTRY_NAME = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root"));
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ROOT_REGISTRY_NAME);

    public static final DefaultedRegistry<Item> ITEM = addDefaulted(Registries.ITEM, "air");
    public static final DefaultedRegistry<Block> BLOCK = addDefaulted(Registries.BLOCK, "air");
    public static final DefaultedRegistry<Fluid> FLUID = addDefaulted(Registries.FLUID, "empty");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE = addDefaulted(Registries.ENTITY_TYPE, "pig");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    public static final Registry<Potion> POTION = add(Registries.POTION);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(Registries.RECIPE_TYPE);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<GameEvent> GAME_EVENT = add(Registries.GAME_EVENT);

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key) { return register(new MappedRegistry<>(key)); }

    private static <T> DefaultedRegistry<T> addDefaulted(ResourceKey<? extends Registry<T>> key, String defaultId) {
        return register(new DefaultedMappedRegistry<>(defaultId, key));
    }

    /** Adds a registry to REGISTRY (NeoForge's own registries come in this way too). */
    @SuppressWarnings("unchecked")
    public static <R extends Registry<?>> R register(R registry) {
        ((WritableRegistry<Registry<?>>) REGISTRY).register((ResourceKey<Registry<?>>) (ResourceKey<?>) registry.key(), registry);
        return registry;
    }
}
