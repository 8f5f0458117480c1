// Stand-in for Minecraft's EntityType: a factory with size and category, registered by id; also holds the
// vanilla types the mod reads (lightning bolt, item, item frame, player) and plain mobs for spawn eggs and
// the Legion War pool.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Types are registered in the built-in registry as their static fields initialise. Unlike the
 * game, each type here carries a fixed base max health instead of attribute defaults.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f));
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame",
            Builder.<ItemFrame>of(ItemFrame::new, MobCategory.MISC).sized(0.5f, 0.5f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0f, 0.0f));
    public static final EntityType<Mob> ZOMBIE = mob("zombie", MobCategory.MONSTER, 0.6f, 1.95f, 20);
    public static final EntityType<Mob> SKELETON = mob("skeleton", MobCategory.MONSTER, 0.6f, 1.99f, 20);
    public static final EntityType<Mob> CREEPER = mob("creeper", MobCategory.MONSTER, 0.6f, 1.7f, 20);
    public static final EntityType<Mob> SPIDER = mob("spider", MobCategory.MONSTER, 1.4f, 0.9f, 16);
    public static final EntityType<Mob> ENDERMAN = mob("enderman", MobCategory.MONSTER, 0.6f, 2.9f, 40);
    public static final EntityType<Mob> BLAZE = mob("blaze", MobCategory.MONSTER, 0.6f, 1.8f, 20);
    public static final EntityType<Mob> SLIME = mob("slime", MobCategory.MONSTER, 0.52f, 0.52f, 4);
    public static final EntityType<Mob> WITCH = mob("witch", MobCategory.MONSTER, 0.6f, 1.95f, 26);
    public static final EntityType<Mob> PHANTOM = mob("phantom", MobCategory.MONSTER, 0.9f, 0.5f, 20);
    public static final EntityType<Mob> SILVERFISH = mob("silverfish", MobCategory.MONSTER, 0.4f, 0.3f, 8);
    public static final EntityType<Mob> VINDICATOR = mob("vindicator", MobCategory.MONSTER, 0.6f, 1.95f, 24);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            Builder.<Mob>of(NeutralStandIn::new, MobCategory.MONSTER).sized(0.6f, 1.95f).maxHealth(20));
    public static final EntityType<Mob> COW = mob("cow", MobCategory.CREATURE, 0.9f, 1.4f, 10);
    public static final EntityType<Mob> PIG = mob("pig", MobCategory.CREATURE, 0.9f, 0.9f, 10);
    public static final EntityType<Mob> SHEEP = mob("sheep", MobCategory.CREATURE, 0.9f, 1.3f, 8);
    public static final EntityType<Mob> CHICKEN = mob("chicken", MobCategory.CREATURE, 0.4f, 0.7f, 4);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float maxHealth;
    private final boolean canSummon;
    @Nullable
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float maxHealth,
                      boolean canSummon) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.canSummon = canSummon;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name),
                builder.build(name));
    }

    private static EntityType<Mob> mob(String name, MobCategory category, float width, float height, float health) {
        return register(name, Builder.<Mob>of(PlainMob::new, category).sized(width, height).maxHealth(health));
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return rl == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(rl);
    }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getDefaultMaxHealth() { return maxHealth; }
    public boolean canSummon() { return canSummon; }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = getKey(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public ResourceKey<LootTable> getDefaultLootTable() {
        ResourceLocation id = getKey(this);
        return ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("entities/"));
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity at the centre of the block's bottom and adds it to the level. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType spawnType) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), spawnType, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** Builds an entity from a tag carrying its type "id" and saved data, then passes it through the function. */
    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> function) {
        // Passengers listed in the tag are not loaded here, while the game also builds and mounts
        // them.
        Optional<Entity> entity = create(tag, level);
        return entity.map(function).orElse(null);
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        return byString(tag.getString("id")).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return entity;
        });
    }

    @Override
    public String toString() {
        ResourceLocation id = getKey(this);
        return id == null ? "unregistered entity type" : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private float maxHealth = 20f;
        private boolean canSummon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            Builder<T> builder = new Builder<>(null, category);
            builder.canSummon = false;
            return builder;
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Tracking range, update interval and fire immunity are ignored here, while the game's
         * builder stores them on the type.
         */
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public Builder<T> fireImmune() { return this; }
        public Builder<T> noSummon() {
            this.canSummon = false;
            return this;
        }

        /** Stand-in only: the base max health of the living entities this type makes. */
        public Builder<T> maxHealth(float health) {
            this.maxHealth = health;
            return this;
        }

        public EntityType<T> build(String id) {
            // The id is ignored here, while the game uses it to look up a data-fixer type.
            return new EntityType<>(factory, category, width, height, maxHealth, canSummon);
        }
    }

    /** A vanilla mob of the stand-in: no AI, just health, effects and drops. */
    private static class PlainMob extends Mob {
        PlainMob(EntityType<? extends Mob> type, Level level) {
            super(type, level);
        }
    }

    /** A vanilla mob that can be angered (zombified piglin). */
    private static class NeutralStandIn extends Mob implements NeutralMob {
        private int angerTime;
        @Nullable
        private java.util.UUID angerTarget;

        NeutralStandIn(EntityType<? extends Mob> type, Level level) {
            super(type, level);
        }

        @Override public int getRemainingPersistentAngerTime() { return angerTime; }
        @Override public void setRemainingPersistentAngerTime(int time) { this.angerTime = time; }
        @Nullable @Override public java.util.UUID getPersistentAngerTarget() { return angerTarget; }
        @Override public void setPersistentAngerTarget(@Nullable java.util.UUID target) { this.angerTarget = target; }
        /**
         * Fixed at 400 ticks here, while the game's zombified piglin picks a random time of 20 to
         * 39 seconds.
         */
        @Override public void startPersistentAngerTimer() { this.angerTime = 400; }
    }
}
