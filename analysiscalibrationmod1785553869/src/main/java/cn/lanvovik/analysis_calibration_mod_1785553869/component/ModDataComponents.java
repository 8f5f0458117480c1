/*
 * Registers the mod's item data component types and defines the immutable record payloads they
 * carry. Every holder is created through DATA_COMPONENTS, and each pairs a persistent Codec, used
 * when stacks are saved, with a StreamCodec, used when stacks are sent to clients. Several
 * components reuse the BinderTarget record as a dimension-plus-position reference.
 * ElementAttachment changes by returning a new instance from attach, so callers must write the
 * result back onto the stack. The helper predicates on the records decide emptiness or validity
 * from specific fields rather than from every field.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.component;

import cn.lanvovik.analysis_calibration_mod_1785553869.util.ElementType;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holder class only: all state is static and final, and each DeferredHolder resolves to its
 * component type once the deferred register has run.
 */
public class ModDataComponents {
    /**
     * Every component id below is created under this namespace, so renaming a component or the
     * namespace changes the key under which existing saved stacks store their data.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE, "analysis_calibration_mod_1785553869"
    );

    /**
     * Supplying both persistent and networkSynchronized means the value survives save and load and
     * is also sent to clients; without the codec passed to persistent, the component would be lost
     * on save.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CardData>> CARD_DATA = DATA_COMPONENTS.registerComponentType(
            "card_data",
            builder -> builder
                    .persistent(CardData.CODEC)
                    .networkSynchronized(CardData.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ElementAttachment>> ELEMENT_ATTACHMENTS = DATA_COMPONENTS.registerComponentType(
            "element_attachments",
            builder -> builder
                    .persistent(ElementAttachment.CODEC)
                    .networkSynchronized(ElementAttachment.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BinderTarget>> BINDER_TARGET = DATA_COMPONENTS.registerComponentType(
            "binder_target",
            builder -> builder
                    .persistent(BinderTarget.CODEC)
                    .networkSynchronized(BinderTarget.STREAM_CODEC)
    );

    /**
     * Stored as a list, so one stack can hold any number of bound blocks in insertion order; the
     * list codecs encode the entries one after another using BoundBlockData's codecs.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<BoundBlockData>>> INTERACTION_BINDINGS = DATA_COMPONENTS.registerComponentType(
            "interaction_bindings",
            builder -> builder
                    .persistent(BoundBlockData.CODEC.listOf())
                    .networkSynchronized(BoundBlockData.STREAM_CODEC.apply(ByteBufCodecs.list()))
    );

    /**
     * The same BinderTarget payload backs several distinct component types, so one stack can carry
     * each of these targets independently without one overwriting another.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BinderTarget>> EXTRA_CARD_BINDING = DATA_COMPONENTS.registerComponentType(
            "extra_card_binding",
            builder -> builder
                    .persistent(BinderTarget.CODEC)
                    .networkSynchronized(BinderTarget.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BinderTarget>> LOUDSPEAKER_TERMINAL = DATA_COMPONENTS.registerComponentType(
            "loudspeaker_terminal",
            builder -> builder
                    .persistent(BinderTarget.CODEC)
                    .networkSynchronized(BinderTarget.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BinderTarget>> TIME_STASIS_TARGET = DATA_COMPONENTS.registerComponentType(
            "time_stasis_target",
            builder -> builder
                    .persistent(BinderTarget.CODEC)
                    .networkSynchronized(BinderTarget.STREAM_CODEC)
    );

    /**
     * Same payload as the single-target components, but as a list so a stack can reference several
     * positions at once.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<BinderTarget>>> TIME_BOUND_BLOCKS = DATA_COMPONENTS.registerComponentType(
            "time_bound_blocks",
            builder -> builder
                    .persistent(BinderTarget.CODEC.listOf())
                    .networkSynchronized(BinderTarget.STREAM_CODEC.apply(ByteBufCodecs.list()))
    );

    /**
     * Holds a full ItemStack inside another stack's components, so whatever components the inner
     * stack has are saved and synced along with it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ItemStack>> USURPED_SOURCE = DATA_COMPONENTS.registerComponentType(
            "usurped_source",
            builder -> builder
                    .persistent(ItemStack.CODEC)
                    .networkSynchronized(ItemStack.STREAM_CODEC)
    );

    /**
     * The usurped flags are separate boolean components rather than one packed value, so each can
     * be added or removed on its own.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> USURPED_UNPLACEABLE = DATA_COMPONENTS.registerComponentType(
            "usurped_unplaceable",
            builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> USURPED_PLACEABLE = DATA_COMPONENTS.registerComponentType(
            "usurped_placeable",
            builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> USURPED_UNWEARABLE = DATA_COMPONENTS.registerComponentType(
            "usurped_unwearable",
            builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL)
    );

    /**
     * Kept as a single byte both on disk and on the wire, so the stored value is limited to the
     * byte range -128..127.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Byte>> USURPED_EQUIP_SLOT = DATA_COMPONENTS.registerComponentType(
            "usurped_equip_slot",
            builder -> builder
                    .persistent(Codec.BYTE)
                    .networkSynchronized(ByteBufCodecs.BYTE)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MirrorSelection>> MIRROR_SELECTION = DATA_COMPONENTS.registerComponentType(
            "mirror_selection",
            builder -> builder
                    .persistent(MirrorSelection.CODEC)
                    .networkSynchronized(MirrorSelection.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BinderTarget>> BRIDGE_BINDER_SENDER = DATA_COMPONENTS.registerComponentType(
            "bridge_binder_sender",
            builder -> builder
                    .persistent(BinderTarget.CODEC)
                    .networkSynchronized(BinderTarget.STREAM_CODEC)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<StructureBinding>> STRUCTURE_BINDING = DATA_COMPONENTS.registerComponentType(
            "structure_binding",
            builder -> builder
                    .persistent(StructureBinding.CODEC)
                    .networkSynchronized(StructureBinding.STREAM_CODEC)
    );

    /**
     * Saved as the item's registry name but synced as the registry's network id, so the saved form
     * stays stable even if numeric ids differ between sessions.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Item>> SEED_BOUND_ITEM = DATA_COMPONENTS.registerComponentType(
            "seed_bound_item",
            builder -> builder
                    .persistent(BuiltInRegistries.ITEM.byNameCodec())
                    .networkSynchronized(ByteBufCodecs.registry(Registries.ITEM))
    );

    /**
     * VAR_INT keeps small non-negative charges compact on the wire; a negative value would take
     * the full five bytes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> COLLOID_GUN_CHARGE = DATA_COMPONENTS.registerComponentType(
            "colloid_gun_charge",
            builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.VAR_INT)
    );

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ColloidData>> COLLOID_DATA = DATA_COMPONENTS.registerComponentType(
            "colloid_data",
            builder -> builder
                    .persistent(ColloidData.CODEC)
                    .networkSynchronized(ColloidData.STREAM_CODEC)
    );

    /**
     * The payload is one free-form compound tag; its layout is defined entirely by the code that
     * reads and writes RepositoryData.storage.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RepositoryData>> META_ENERGY_REPO_DATA = DATA_COMPONENTS.registerComponentType(
            "meta_energy_repo_data",
            builder -> builder
                    .persistent(RepositoryData.CODEC)
                    .networkSynchronized(RepositoryData.STREAM_CODEC)
    );

    /**
     * Describes either one chosen block id or a rectangular area's block ids, together with the
     * dimension and the projector position it belongs to.
     */
    public record MirrorSelection(
            ResourceLocation dimension,
            BlockPos projectorPos,
            BlockPos startPos,
            BlockPos endPos,
            String singleBlockId,
            List<String> areaBlockIds
    ) {
        /**
         * Placeholder value: overworld, all positions at the origin, and a blank singleBlockId, so
         * isEmpty() reports true for it.
         */
        public static final MirrorSelection EMPTY = new MirrorSelection(
                ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"),
                BlockPos.ZERO, BlockPos.ZERO, BlockPos.ZERO,
                "", List.of()
        );

        /**
         * Every field uses fieldOf, so a saved selection missing any key fails to decode; the
         * camelCase key names are part of the save format and renaming them breaks existing data.
         */
        public static final Codec<MirrorSelection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(MirrorSelection::dimension),
                BlockPos.CODEC.fieldOf("projectorPos").forGetter(MirrorSelection::projectorPos),
                BlockPos.CODEC.fieldOf("startPos").forGetter(MirrorSelection::startPos),
                BlockPos.CODEC.fieldOf("endPos").forGetter(MirrorSelection::endPos),
                Codec.STRING.fieldOf("singleBlockId").forGetter(MirrorSelection::singleBlockId),
                Codec.STRING.listOf().fieldOf("areaBlockIds").forGetter(MirrorSelection::areaBlockIds)
        ).apply(instance, MirrorSelection::new));

        /**
         * The order of the pairs fixes the byte order on the wire, so encoder and decoder stay in
         * step only while this sequence is unchanged.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MirrorSelection> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, MirrorSelection::dimension,
                BlockPos.STREAM_CODEC, MirrorSelection::projectorPos,
                BlockPos.STREAM_CODEC, MirrorSelection::startPos,
                BlockPos.STREAM_CODEC, MirrorSelection::endPos,
                ByteBufCodecs.STRING_UTF8, MirrorSelection::singleBlockId,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), MirrorSelection::areaBlockIds,
                MirrorSelection::new
        );

        /**
         * Judged from singleBlockId alone: a selection with a populated areaBlockIds list but a
         * blank singleBlockId still counts as empty.
         */
        public boolean isEmpty() {
            return singleBlockId == null || singleBlockId.isEmpty();
        }

        /**
         * Needs both corners and a non-empty id list; the corners are not compared, so startPos
         * may lie above or beyond endPos on any axis.
         */
        public boolean isAreaSelection() {
            return startPos != null && endPos != null && areaBlockIds != null && !areaBlockIds.isEmpty();
        }
    }

    /**
     * Ties a stack to a structure's axis-aligned bounding box in a given dimension.
     */
    public record StructureBinding(
            ResourceLocation dimension,
            ResourceLocation structureId,
            BlockPos minPos,
            BlockPos maxPos
    ) {
        public static final Codec<StructureBinding> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(StructureBinding::dimension),
                ResourceLocation.CODEC.fieldOf("structure_id").forGetter(StructureBinding::structureId),
                BlockPos.CODEC.fieldOf("min_pos").forGetter(StructureBinding::minPos),
                BlockPos.CODEC.fieldOf("max_pos").forGetter(StructureBinding::maxPos)
        ).apply(instance, StructureBinding::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, StructureBinding> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC, StructureBinding::dimension,
                ResourceLocation.STREAM_CODEC, StructureBinding::structureId,
                BlockPos.STREAM_CODEC, StructureBinding::minPos,
                BlockPos.STREAM_CODEC, StructureBinding::maxPos,
                StructureBinding::new
        );

        /**
         * Each axis must satisfy min <= max; for example min (0,64,0) with max (10,60,10) is
         * invalid because 64 > 60 on Y.
         */
        public boolean isValid() {
            return structureId != null && minPos != null && maxPos != null
                    && minPos.getX() <= maxPos.getX() && minPos.getY() <= maxPos.getY() && minPos.getZ() <= maxPos.getZ();
        }

        /**
         * Bounds are inclusive and the dimension is not checked. With min (0,0,0) and max
         * (10,10,10), position (10,5,0) is inside and (11,5,0) is outside. An invalid binding
         * contains nothing, and pos itself must be non-null.
         */
        public boolean isWithin(BlockPos pos) {
            return isValid()
                    && pos.getX() >= minPos.getX() && pos.getX() <= maxPos.getX()
                    && pos.getY() >= minPos.getY() && pos.getY() <= maxPos.getY()
                    && pos.getZ() >= minPos.getZ() && pos.getZ() <= maxPos.getZ();
        }
    }

    /**
     * A type id plus an arbitrary compound tag; the tag is mutable, so the record's immutability
     * does not extend to its contents.
     */
    public record ColloidData(String typeId, CompoundTag nbt) {
        /**
         * EMPTY holds one CompoundTag instance that every use of EMPTY shares.
         */
        public static final ColloidData EMPTY = new ColloidData("", new CompoundTag());

        public static final Codec<ColloidData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("type_id").forGetter(ColloidData::typeId),
                CompoundTag.CODEC.fieldOf("nbt").forGetter(ColloidData::nbt)
        ).apply(instance, ColloidData::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, ColloidData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ColloidData::typeId,
                ByteBufCodecs.COMPOUND_TAG, ColloidData::nbt,
                ColloidData::new
        );

        /**
         * Emptiness depends only on typeId; a blank id with a non-empty tag is still empty.
         */
        public boolean isEmpty() {
            return typeId == null || typeId.isEmpty();
        }
    }

    /**
     * Counts how many units of each element type are attached; keys are element types and values
     * are their counts.
     */
    public record ElementAttachment(Map<ElementType, Integer> elements) {
        public static final ElementAttachment EMPTY = new ElementAttachment(Map.of());
        /**
         * Limits enforced by canAttach: at most two distinct element types, each with a count of
         * at most 64.
         */
        public static final int MAX_DIFFERENT_ELEMENTS = 2;
        public static final int MAX_PER_ELEMENT = 64;

        /**
         * Decoding does not check the limits, so a saved map with more types or larger counts
         * loads as-is; only attach refuses to go past them.
         */
        public static final Codec<ElementAttachment> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.unboundedMap(ElementType.CODEC, Codec.INT).fieldOf("elements").forGetter(ElementAttachment::elements)
        ).apply(instance, ElementAttachment::new));

        /**
         * Decodes into a fresh mutable HashMap, whereas EMPTY and persisted values may hold other
         * Map implementations.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ElementAttachment> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.map(HashMap::new, ElementType.STREAM_CODEC, ByteBufCodecs.VAR_INT),
                ElementAttachment::elements,
                ElementAttachment::new
        );

        /**
         * Sums the counts across all types; for example {A=3, B=5} gives 8, and an empty map gives
         * 0.
         */
        public int totalCount() {
            int sum = 0;
            for (int c : elements.values()) sum += c;
            return sum;
        }

        /**
         * A type already present may grow while its count is below 64; a new type is allowed only
         * while fewer than two types exist. Examples: {A=64} refuses A, {A=1, B=1} refuses C, and
         * {A=1} accepts C.
         */
        public boolean canAttach(ElementType type) {
            var existing = elements.get(type);
            if (existing != null) {
                return existing < MAX_PER_ELEMENT;
            }
            return elements.size() < MAX_DIFFERENT_ELEMENTS;
        }

        /**
         * Returns this unchanged when refused, so callers can tell a refusal by reference
         * equality. Otherwise it copies the map before incrementing, which is needed because
         * EMPTY's Map.of() cannot be modified. Example: EMPTY.attach(A) gives {A=1}.
         */
        public ElementAttachment attach(ElementType type) {
            if (!canAttach(type)) return this;
            Map<ElementType, Integer> newMap = new java.util.HashMap<>(elements);
            newMap.put(type, newMap.getOrDefault(type, 0) + 1);
            return new ElementAttachment(newMap);
        }
    }

    /**
     * Pairs a captured item stack with a numeric analysis value; EMPTY uses the empty stack and
     * 0.0.
     */
    public record CardData(ItemStack storedItem, double analysisValue) {
        public static final CardData EMPTY = new CardData(ItemStack.EMPTY, 0.0);

        public static final Codec<CardData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ItemStack.CODEC.fieldOf("stored_item").forGetter(CardData::storedItem),
                Codec.DOUBLE.fieldOf("analysis_value").forGetter(CardData::analysisValue)
        ).apply(instance, CardData::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, CardData> STREAM_CODEC = StreamCodec.composite(
                ItemStack.STREAM_CODEC, CardData::storedItem,
                ByteBufCodecs.DOUBLE, CardData::analysisValue,
                CardData::new
        );
    }

    /**
     * A block position qualified by its dimension id, reused by several components above.
     */
    public record BinderTarget(ResourceLocation dimension, BlockPos pos) {
        public static final Codec<BinderTarget> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(BinderTarget::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(BinderTarget::pos)
        ).apply(instance, BinderTarget::new));

        /**
         * cast() widens the plain ByteBuf codecs so they can be composed into a
         * RegistryFriendlyByteBuf codec.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BinderTarget> STREAM_CODEC = StreamCodec.composite(
                ResourceLocation.STREAM_CODEC.cast(), BinderTarget::dimension,
                BlockPos.STREAM_CODEC.cast(), BinderTarget::pos,
                BinderTarget::new
        );
    }

    /**
     * A named binding to one face of a block in a dimension, plus an item stack to display for it.
     */
    public record BoundBlockData(
            String name,
            ResourceLocation dimension,
            BlockPos pos,
            Direction face,
            ItemStack blockIcon
    ) {
        /**
         * The icon uses the OPTIONAL stack codecs, so a binding with an empty icon stack can still
         * be saved and synced.
         */
        public static final Codec<BoundBlockData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("name").forGetter(BoundBlockData::name),
                ResourceLocation.CODEC.fieldOf("dimension").forGetter(BoundBlockData::dimension),
                BlockPos.CODEC.fieldOf("pos").forGetter(BoundBlockData::pos),
                Direction.CODEC.fieldOf("face").forGetter(BoundBlockData::face),
                ItemStack.OPTIONAL_CODEC.fieldOf("block_icon").forGetter(BoundBlockData::blockIcon)
        ).apply(instance, BoundBlockData::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, BoundBlockData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, BoundBlockData::name,
                ResourceLocation.STREAM_CODEC, BoundBlockData::dimension,
                BlockPos.STREAM_CODEC, BoundBlockData::pos,
                Direction.STREAM_CODEC, BoundBlockData::face,
                ItemStack.OPTIONAL_STREAM_CODEC, BoundBlockData::blockIcon,
                BoundBlockData::new
        );
    }

    /**
     * Wraps one compound tag as the repository's entire stored contents.
     */
    public record RepositoryData(CompoundTag storage) {
        public static final RepositoryData EMPTY = new RepositoryData(new CompoundTag());

        /**
         * xmap stores the bare compound with no enclosing field, so the saved form is the tag
         * itself.
         */
        public static final Codec<RepositoryData> CODEC = CompoundTag.CODEC.xmap(
                RepositoryData::new,
                RepositoryData::storage
        );

        public static final StreamCodec<RegistryFriendlyByteBuf, RepositoryData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG,
                RepositoryData::storage,
                RepositoryData::new
        );

        /**
         * Empty when the tag is null or has no entries, which is the case for EMPTY.
         */
        public boolean isEmpty() {
            return storage == null || storage.isEmpty();
        }
    }
}
