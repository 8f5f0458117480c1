// Stand-in for Minecraft's ItemEnchantments: the enchantments (holder -> level) of a stack, as the
// ENCHANTMENTS / STORED_ENCHANTMENTS component; immutable, edited through Mutable.
package net.minecraft.world.item.enchantment;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the enchantment levels, with no show-in-tooltip flag, which Minecraft's component
 * also stores, encodes and compares in equals.
 */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /** {"ns:enchantment": level, ...}; ids are resolved through the registries the ops carry. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemEnchantments input, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<Holder<Enchantment>, Integer> e : input.levels.entrySet()) {
                out.put(ops.createString(e.getKey().getRegisteredName()), ops.createInt(e.getValue()));
            }
            return ops.mergeToMap(prefix, out);
        }

        @Override
        public <T> DataResult<Pair<ItemEnchantments, T>> decode(DynamicOps<T> ops, T input) {
            if (!(ops instanceof RegistryOps<T> registryOps)) {
                return DataResult.error(() -> "Enchantments need registries to decode");
            }
            // Only the plain id-to-level map is read; Minecraft also accepts an object with levels
            // and show_in_tooltip.
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(input);
            if (entries.isError()) {
                return DataResult.error(() -> "Enchantments are not a map: " + input);
            }
            Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
            for (Pair<T, T> p : entries.getOrThrow().toList()) {
                ResourceLocation id = ResourceLocation.parse(ops.getStringValue(p.getFirst()).getOrThrow());
                Optional<Holder<Enchantment>> holder = lookup(registryOps.registries(), id);
                if (holder.isEmpty()) {
                    return DataResult.error(() -> "Unknown enchantment " + id);
                }
                // Levels are taken without a range check, unlike Minecraft, which rejects levels
                // above 255.
                levels.put(holder.get(), ops.getNumberValue(p.getSecond()).getOrThrow().intValue());
            }
            return DataResult.success(Pair.of(new ItemEnchantments(levels), input));
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemEnchantments decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
            for (int k = 0; k < n; k++) {
                ResourceLocation id = buf.readResourceLocation();
                int level = buf.readVarInt();
                // Entries travel as id and level, and an id the registry lacks is dropped
                // silently; Minecraft sends enchantments as registry holders plus the tooltip
                // flag.
                lookup(buf.registryAccess(), id).ifPresent(h -> levels.put(h, level));
            }
            return new ItemEnchantments(levels);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemEnchantments value) {
            buf.writeVarInt(value.levels.size());
            for (Map.Entry<Holder<Enchantment>, Integer> e : value.levels.entrySet()) {
                buf.writeResourceLocation(ResourceLocation.parse(e.getKey().getRegisteredName()));
                buf.writeVarInt(e.getValue());
            }
        }
    };

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    private static Optional<Holder<Enchantment>> lookup(HolderLookup.Provider registries, ResourceLocation id) {
        return registries.lookup(Registries.ENCHANTMENT)
                .flatMap(l -> l.get(ResourceKey.create(Registries.ENCHANTMENT, id)))
                .map(h -> (Holder<Enchantment>) h);
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return levels.keySet();
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return new LinkedHashSet<>(levels.entrySet());
    }

    public int size() {
        return levels.size();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + levels + "}";
    }

    // Stand-in for ItemEnchantments.Mutable: an editable copy; level 0 (or less) removes an enchantment.
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                levels.remove(enchantment);
            } else {
                levels.put(enchantment, Math.min(level, 255));
            }
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return levels.getOrDefault(enchantment, 0);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(levels);
        }
    }
}
