// Stand-in for NeoForge's AttachmentHolder: the attachment map that Entity, Level and BlockEntity
// extend; saved to and loaded from NBT by the attachment types' registry ids and codecs.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) attachments.get(type);
        if (value == null) {
            value = type.createDefault();
            attachments.put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        if (data == null) {
            throw new NullPointerException("Attachment data must not be null");
        }
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /** Returns the saved attachments, or null when none is to be saved. */
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            writeOne(tag, entry.getKey(), entry.getValue(), provider);
        }
        return tag.isEmpty() ? null : tag;
    }

    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        // Keys naming no registered type, or a type without a codec, are skipped silently here,
        // where NeoForge logs an error for each one.
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) {
                readOne(type, tag, key, provider);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeOne(CompoundTag tag, AttachmentType<T> type, Object value, HolderLookup.Provider provider) {
        T typed = (T) value;
        if (!type.shouldSerialize(typed)) {
            return;
        }
        ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
        if (id == null) {
            return;
        }
        type.codec().encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), typed).result()
                .ifPresent(encoded -> tag.put(id.toString(), encoded));
    }

    private <T> void readOne(AttachmentType<T> type, CompoundTag tag, String key, HolderLookup.Provider provider) {
        type.codec().parse(provider.createSerializationContext(NbtOps.INSTANCE), tag.get(key)).result()
                .ifPresent(value -> attachments.put(type, value));
    }
}
