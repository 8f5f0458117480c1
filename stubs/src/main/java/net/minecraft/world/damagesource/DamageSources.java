// Stand-in for Minecraft's DamageSources: the factory Level.damageSources() hands out; builds sources of
// the vanilla damage types (taken from the registries' DAMAGE_TYPE registry when it holds them).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        if (registries != null) {
            var registry = registries.registry(Registries.DAMAGE_TYPE);
            if (registry.isPresent()) {
                var holder = registry.get().getHolder(key);
                if (holder.isPresent()) {
                    return holder.get();
                }
            }
        }
        // Minecraft takes holders only from the DAMAGE_TYPE registry and throws when it or the key
        // is absent; this stub falls back to the fixed DamageTypes.VANILLA value instead.
        return Holder.direct(DamageTypes.VANILLA.get(key));
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(type(key));
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource lightningBolt() {
        return source(DamageTypes.LIGHTNING_BOLT);
    }

    public DamageSource playerAttack(net.minecraft.world.entity.player.Player player) {
        return new DamageSource(type(DamageTypes.PLAYER_ATTACK), player);
    }
}
