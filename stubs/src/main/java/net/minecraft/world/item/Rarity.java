// Stand-in for Minecraft's Rarity: the four rarity grades of an item.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(s -> valueOf(s.toUpperCase(Locale.ROOT)),
            r -> r.name().toLowerCase(Locale.ROOT));
}
