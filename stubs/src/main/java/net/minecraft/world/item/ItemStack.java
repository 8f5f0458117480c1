// Stand-in for Minecraft's ItemStack: keeps an item, a count and a patch of data components over the
// item's defaults; saves/parses through NBT with the components' codecs and travels through stream codecs.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    /** Marks a default component that this stack has removed. */
    private static final Object REMOVED = new Object();

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** The component patch of a stack as stored in NBT/JSON: "ns:id" → value, "!ns:id" → {} for removals. */
    private static final Codec<Map<DataComponentType<?>, Object>> PATCH_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> patch, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.codec() == null) {
                    continue;
                }
                if (e.getValue() == REMOVED) {
                    out.put(ops.createString("!" + id), ops.createMap(Stream.empty()));
                    continue;
                }
                DataResult<T> value = type.codec().encodeStart(ops, e.getValue());
                if (value.isError()) {
                    return DataResult.error(() -> "Cannot encode component " + id);
                }
                out.put(ops.createString(id.toString()), value.getOrThrow());
            }
            return ops.mergeToMap(prefix, out);
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(input);
            if (entries.isError()) {
                return DataResult.error(() -> "Components are not a map: " + input);
            }
            Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
            for (Pair<T, T> p : entries.getOrThrow().toList()) {
                String key = ops.getStringValue(p.getFirst()).getOrThrow();
                boolean removed = key.startsWith("!");
                ResourceLocation id = ResourceLocation.parse(removed ? key.substring(1) : key);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                if (type == null || type.codec() == null) {
                    return DataResult.error(() -> "Unknown component " + id);
                }
                if (removed) {
                    patch.put(type, REMOVED);
                    continue;
                }
                DataResult<?> value = type.codec().parse(ops, p.getSecond());
                if (value.isError()) {
                    return DataResult.error(() -> "Cannot decode component " + id);
                }
                patch.put(type, value.getOrThrow());
            }
            return DataResult.success(Pair.of(patch, input));
        }
    };

    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(s -> s.patch)
    ).apply(i, ItemStack::fromParts));

    /** As CODEC, but an empty stack is written as an empty map and an empty map reads as EMPTY. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Stream.empty())) : CODEC.encode(stack, ops, prefix);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            boolean empty = ops.getMapValues(input).result().map(entries -> entries.findAny().isEmpty()).orElse(false);
            return empty ? DataResult.success(Pair.of(EMPTY, input)) : CODEC.decode(ops, input);
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            int count = buf.readVarInt();
            if (count <= 0) {
                return EMPTY;
            }
            Item item = BuiltInRegistries.ITEM.byId(buf.readVarInt());
            ItemStack stack = new ItemStack(item, count);
            int n = buf.readVarInt();
            for (int k = 0; k < n; k++) {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                if (buf.readBoolean()) {
                    stack.patch.put(type, REMOVED);
                } else {
                    stack.patch.put(type, streamCodecOf(type).decode(buf));
                }
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            // The byte layout differs from the game's. Here each patch entry carries its own
            // removed flag, while the game writes the number of set components and the number of
            // removed ones, then lists each group, so these bytes do not match the game's.
            buf.writeVarInt(stack.count);
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.item));
            buf.writeVarInt(stack.patch.size());
            for (Map.Entry<DataComponentType<?>, Object> e : stack.patch.entrySet()) {
                buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
                buf.writeBoolean(e.getValue() == REMOVED);
                if (e.getValue() != REMOVED) {
                    streamCodecOf(e.getKey()).encode(buf, e.getValue());
                }
            }
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            return stack;
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
    };

    private final Item item;
    private int count;
    /** Components set (value) or removed (REMOVED) relative to the item's defaults. */
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();
    private Entity entityRepresentation;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private static ItemStack fromParts(Item item, int count, Map<DataComponentType<?>, Object> patch) {
        ItemStack stack = new ItemStack(item, count);
        stack.patch.putAll(patch);
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static StreamCodec<RegistryFriendlyByteBuf, Object> streamCodecOf(DataComponentType<?> type) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = type.streamCodec();
        if (codec == null) {
            throw new IllegalStateException("Component " + BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type) + " is not network synchronized");
        }
        return (StreamCodec<RegistryFriendlyByteBuf, Object>) codec;
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    /** What is left in a crafting grid or fuel slot once one of this item is used up (a bucket's bucket). */
    public ItemStack getCraftingRemainingItem() {
        Item remainder = isEmpty() ? null : getItem().getCraftingRemainingItem();
        return remainder == null ? EMPTY : new ItemStack(remainder);
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    /** The item frame (or other entity) currently showing this stack. */
    public void setEntityRepresentation(Entity entity) {
        if (!isEmpty()) {
            entityRepresentation = entity;
        }
    }

    public Entity getEntityRepresentation() {
        return isEmpty() ? null : entityRepresentation;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    /** Uses up amount items, unless the entity is a player in creative mode. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player p && p.isCreative())) {
            shrink(amount);
        }
    }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack part = copyWithCount(n);
        shrink(n);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        return fromParts(item, count, patch);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack c = copy();
        c.setCount(count);
        return c;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    // ---- components ----

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) {
            return null;
        }
        if (patch.containsKey(type)) {
            Object v = patch.get(type);
            return v == REMOVED ? null : (T) v;
        }
        return (T) item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) change(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) change(type, null);
    }

    // Sets (or with null removes) a component in the patch; returns the previous effective value.
    private Object change(DataComponentType<?> type, Object value) {
        if (this == EMPTY) {
            return null;
        }
        Object old = get(type);
        Object fallback = item.components().get(type);
        if (value == null) {
            if (fallback != null) {
                patch.put(type, REMOVED);
            } else {
                patch.remove(type);
            }
        } else if (value.equals(fallback)) {
            patch.remove(type);
        } else {
            patch.put(type, value);
        }
        return old;
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public <T, U> T update(DataComponentType<T> type, T fallback, U arg, BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback), arg));
    }

    /** The effective components (defaults with the patch applied). */
    private Map<DataComponentType<?>, Object> effectiveComponents() {
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>();
        if (!isEmpty()) {
            all.putAll(item.components());
            for (Map.Entry<DataComponentType<?>, Object> e : patch.entrySet()) {
                if (e.getValue() == REMOVED) {
                    all.remove(e.getKey());
                } else {
                    all.put(e.getKey(), e.getValue());
                }
            }
        }
        return all;
    }

    // ---- derived properties ----

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Rarity getRarity() {
        Rarity r = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) {
            return r;
        }
        return r == Rarity.COMMON || r == Rarity.UNCOMMON ? Rarity.RARE : r == Rarity.RARE ? Rarity.EPIC : r;
    }

    public boolean isEnchanted() {
        ItemEnchantments e = get(DataComponents.ENCHANTMENTS);
        return e != null && !e.isEmpty();
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isDamageableItem() {
        // Unlike the game, the unbreakable component is not checked here; the game treats a stack
        // that has it as not damageable.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    /** Adds damage (not for creative players); when it reaches the maximum, the item breaks (one is used up). */
    public void hurtAndBreak(int amount, ServerLevel level, ServerPlayer player, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0 || (player != null && player.isCreative())) {
            return;
        }
        // Unlike the game, the added damage is not reduced by Unbreaking or other enchantments,
        // and no durability advancement trigger fires.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            onBreak.accept(broken);
        }
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    /** NeoForge's extension: the slot this stack is worn in, or null. */
    public EquipmentSlot getEquipmentSlot() {
        Equipable e = Equipable.get(this);
        return e == null ? null : e.getEquipmentSlot();
    }

    public FoodProperties getFoodProperties(LivingEntity entity) {
        // The entity is ignored and only the food component is read, where NeoForge asks the item,
        // which may answer per entity.
        return get(DataComponents.FOOD);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The game also adds lines such as enchantments, lore and attribute modifiers, and for
        // advanced tooltips the item id and durability. This stub lists only the name and the
        // item's own hover text before posting the event.
        lines.add(getHoverName());
        if (!isEmpty()) {
            getItem().appendHoverText(this, context, lines, flag);
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- uses (delegate to the item) ----

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
        getItem().onUseTick(level, entity, this, remainingUseDuration);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) {
            getItem().inventoryTick(this, level, entity, slot, selected);
        }
    }

    // ---- comparing ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.getItem() == b.getItem() && a.effectiveComponents().equals(b.effectiveComponents());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    /** NeoForge's burn time of this stack as fuel, in ticks: here a few vanilla fuels, by item id. */
    public int getBurnTime(net.minecraft.world.item.crafting.RecipeType<?> recipeType) {
        if (isEmpty()) return 0;
        // Burn times come from this fixed list instead of NeoForge's fuel data and the item's own
        // override. Every other fuel, such as planks or logs, burns for 0 ticks, and the recipe
        // type is ignored.
        return switch (BuiltInRegistries.ITEM.getKey(getItem()).toString()) {
            case "minecraft:coal", "minecraft:charcoal" -> 1600;
            case "minecraft:coal_block" -> 16000;
            case "minecraft:lava_bucket" -> 20000;
            case "minecraft:blaze_rod" -> 2400;
            case "minecraft:stick" -> 100;
            default -> 0;
        };
    }

    // ---- capabilities (F: answered by the providers registered through RegisterCapabilitiesEvent) ----

    public <T> T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    // ---- NBT ----

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    /** Writes this stack's fields into the given tag, as save does into a new one. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encode(this, registries.createSerializationContext(NbtOps.INSTANCE), prefix).getOrThrow();
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // A failed parse gives an empty Optional without logging the error, where the game logs
        // it.
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
