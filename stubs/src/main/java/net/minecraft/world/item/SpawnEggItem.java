// Stand-in for Minecraft's SpawnEggItem: an egg naming the entity type it spawns; eggs are indexed by type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    private final EntityType<?> defaultType;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(properties);
        this.defaultType = type;
        BY_ID.put(type, this);
    }

    public static SpawnEggItem byId(EntityType<?> type) {
        return BY_ID.get(type);
    }

    public EntityType<?> getType(ItemStack stack) {
        return defaultType;
    }
}
