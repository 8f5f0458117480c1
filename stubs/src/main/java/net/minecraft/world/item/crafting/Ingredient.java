// Stand-in for Minecraft's Ingredient: accepts stacks of listed items or of an item tag; JSON and network codecs.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    /** One JSON entry: {"item": id} or {"tag": id}. */
    private static final Codec<Ingredient> ENTRY_CODEC = Codec.either(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").codec(),
            TagKey.codec(Registries.ITEM).fieldOf("tag").codec()
    ).xmap(e -> e.map(item -> new Ingredient(List.of(item), null), tag -> new Ingredient(List.of(), tag)),
            ing -> ing.tag != null ? Either.right(ing.tag) : Either.left(ing.items.get(0)));

    /** An entry or a list of item entries. */
    public static final Codec<Ingredient> CODEC = Codec.either(ENTRY_CODEC, ENTRY_CODEC.listOf())
            .xmap(e -> e.map(i -> i, Ingredient::merge),
                    ing -> ing.tag == null && ing.items.size() != 1 ? Either.right(ing.items.stream().map(Ingredient::of).toList()) : Either.left(ing));

    public static final Codec<Ingredient> CODEC_NONEMPTY = CODEC.validate(i -> i.isEmpty()
            ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(i));

    public static final Codec<List<Ingredient>> LIST_CODEC = CODEC.listOf();

    /** Sends the ingredient as the list of stacks it accepts (tags are resolved). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public Ingredient decode(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<Item> items = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                items.add(ItemStack.STREAM_CODEC.decode(buf).getItem());
            }
            return new Ingredient(items, null);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, Ingredient ingredient) {
            ItemStack[] stacks = ingredient.getItems();
            buf.writeVarInt(stacks.length);
            for (ItemStack s : stacks) {
                ItemStack.STREAM_CODEC.encode(buf, s);
            }
        }
    };

    private final List<Item> items;
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    private static Ingredient merge(List<Ingredient> parts) {
        if (parts.size() == 1) {
            return parts.get(0);
        }
        // Several entries become one item list, with tags resolved at parse time. The public class
        // keeps each tag entry as a tag.
        List<Item> all = new ArrayList<>();
        for (Ingredient p : parts) {
            for (ItemStack s : p.getItems()) {
                all.add(s.getItem());
            }
        }
        return new Ingredient(all, null);
    }

    public static Ingredient of() {
        return EMPTY;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList(), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /**
     * Builds a fresh array on every call, scanning the whole registry for a tag. The public class
     * caches the stacks it computes once.
     */
    public ItemStack[] getItems() {
        Stream<Item> stream = tag != null
                ? BuiltInRegistries.ITEM.stream().filter(i -> i.builtInRegistryHolder().is(tag))
                : items.stream();
        return stream.map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack passes an empty ingredient here, though the public class returns false for
        // null.
        if (stack == null || stack.isEmpty()) {
            return isEmpty();
        }
        if (tag != null) {
            return stack.is(tag);
        }
        return items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }

    public boolean hasNoItems() {
        return getItems().length == 0;
    }
}
