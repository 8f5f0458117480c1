// Stand-in for Minecraft's WritableRegistry: a registry that accepts new entries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);
}
