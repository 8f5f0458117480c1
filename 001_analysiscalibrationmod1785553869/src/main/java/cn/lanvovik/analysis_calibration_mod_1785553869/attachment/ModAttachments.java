/*
 * Declares five persistent data attachments through one deferred register under the mod id: a list
 * of bound mob UUIDs, recall data, a binding expiry time, a list of forgiven player UUIDs, and a
 * map from item id to target stack size. Each type has a default factory and a codec, so values
 * are saved and reloaded with whatever holds them. Four accessors return the lazy supplier; the
 * stack-size accessor resolves the type at once. register must run while the mod is being
 * constructed, before the attachment registry is filled.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.attachment;

import cn.lanvovik.analysis_calibration_mod_1785553869.AnalysisCalibrationMod;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.RecallData;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@SuppressWarnings("unused")
public class ModAttachments {
    /**
     * Entries are only created once this register is attached to the mod bus by register below.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, AnalysisCalibrationMod.MODID);

    // 绑定的生物 UUID 列表
    private static final Supplier<AttachmentType<List<UUID>>> BOUND_MOB_UUID =
            ATTACHMENTS.register("bound_mob_uuid", () -> AttachmentType.<List<UUID>>builder(ArrayList::new)
                    .serialize(UUIDUtil.CODEC.listOf())
                    .build());

    // 召回数据
    private static final Supplier<AttachmentType<RecallData>> RECALL_DATA =
            ATTACHMENTS.register("recall_data", () -> AttachmentType.<RecallData>builder(() -> RecallData.EMPTY)
                    .serialize(RecallData.CODEC)
                    .build());

    // 绑定到期时间（Long.MAX_VALUE 表示无到期，此时不序列化）
    private static final Supplier<AttachmentType<Long>> BINDING_EXPIRY =
            ATTACHMENTS.register("binding_expiry", () -> AttachmentType.<Long>builder(() -> Long.MAX_VALUE)
                    .serialize(Codec.LONG, v -> v != Long.MAX_VALUE)
                    .build());

    // 被宽恕的玩家 UUID 列表
    private static final Supplier<AttachmentType<List<UUID>>> FORGIVEN_PLAYERS =
            ATTACHMENTS.register("forgiven_players", () -> AttachmentType.<List<UUID>>builder(ArrayList::new)
                    .serialize(UUIDUtil.CODEC.listOf())
                    .build());

    // 物品堆叠上限覆盖：物品 ID → 目标堆叠大小
    private static final Supplier<AttachmentType<Map<ResourceLocation, Integer>>> STACK_SIZE_OVERRIDES =
            ATTACHMENTS.register("stack_size_overrides", () -> AttachmentType.<Map<ResourceLocation, Integer>>builder(HashMap::new)
                    .serialize(Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT))
                    .build());

    public static Supplier<AttachmentType<List<UUID>>> getBoundMobUuid() { return BOUND_MOB_UUID; }

    public static Supplier<AttachmentType<RecallData>> getRecallData() { return RECALL_DATA; }

    public static Supplier<AttachmentType<Long>> getBindingExpiry() { return BINDING_EXPIRY; }

    public static Supplier<AttachmentType<List<UUID>>> getForgivenPlayers() { return FORGIVEN_PLAYERS; }

    /**
     * Calls get() immediately, so this must not be used before the attachment registry has been
     * populated.
     */
    public static AttachmentType<Map<ResourceLocation, Integer>> getStackSizeOverrides() {
        return STACK_SIZE_OVERRIDES.get();
    }
    /**
     * Called from the mod constructor with the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
