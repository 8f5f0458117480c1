// Stand-in for Minecraft's DamageTypes: keys of the vanilla damage types the mod's calls reach, and their
// values for whoever builds the DAMAGE_TYPE registry.
package net.minecraft.world.damagesource;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    /** Every vanilla type below with its value, in declaration order. */
    public static final Map<ResourceKey<DamageType>, DamageType> VANILLA = new LinkedHashMap<>();

    public static final ResourceKey<DamageType> GENERIC = create("generic", "generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = create("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = create("lightning_bolt", "lightningBolt");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = create("player_attack", "player");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> create(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        VANILLA.put(key, new DamageType(msgId));
        return key;
    }
}
