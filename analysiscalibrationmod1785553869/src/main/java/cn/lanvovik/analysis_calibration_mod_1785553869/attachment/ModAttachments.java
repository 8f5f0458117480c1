/*
 * Declares the data attachment types that other code hangs on game objects, and exposes them
 * through getters. The types are bound UUID lists, recall data, a remaining-transfer counter,
 * forgiven player UUIDs, per-item stack size overrides, a dice no-drop flag and legion war data.
 * Each type has a default factory and a codec so it is saved. The transfer counter is only written
 * when it is above zero, so zero is never saved and loads back as the default of 0. register must
 * be called with the mod bus before any getter that calls get() is used, or the supplier has no
 * value yet.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.attachment;

import cn.lanvovik.analysis_calibration_mod_1785553869.AnalysisCalibrationMod;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarData;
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

public class ModAttachments {
    /**
     * Holds every attachment type below; nothing is live until register hands this to the mod
     * event bus.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, AnalysisCalibrationMod.MODID);

    /**
     * The default factory builds a new ArrayList each time, so every holder gets its own mutable
     * list instead of sharing one.
     */
    private static final Supplier<AttachmentType<List<UUID>>> BOUND_MOB_UUID = ATTACHMENTS.register("bound_mob_uuid",
            () -> AttachmentType.<List<UUID>>builder(() -> new ArrayList<>())
                    .serialize(UUIDUtil.CODEC.listOf())
                    .build()
    );

    /**
     * The default is the shared RecallData.EMPTY constant rather than a fresh object.
     */
    private static final Supplier<AttachmentType<RecallData>> RECALL_DATA = ATTACHMENTS.register("recall_data",
            () -> AttachmentType.<RecallData>builder(() -> RecallData.EMPTY)
                    .serialize(RecallData.CODEC)
                    .build()
    );

    /** How many more times a bound mob can be transferred to another player. */
    private static final Supplier<AttachmentType<Integer>> BINDING_REMAINING_TRANSFERS = ATTACHMENTS.register("binding_remaining_transfers",
            () -> AttachmentType.<Integer>builder(() -> 0)
                    .serialize(Codec.INT, value -> value > 0)
                    .build()
    );

    /**
     * Same shape as the bound mob list: a fresh mutable UUID list per holder, saved as a list of
     * UUIDs.
     */
    private static final Supplier<AttachmentType<List<UUID>>> FORGIVEN_PLAYERS = ATTACHMENTS.register("forgiven_players",
            () -> AttachmentType.<List<UUID>>builder(() -> new ArrayList<>())
                    .serialize(UUIDUtil.CODEC.listOf())
                    .build()
    );

    /** Per-item stack size overrides. */
    private static final Supplier<AttachmentType<Map<ResourceLocation, Integer>>> STACK_SIZE_OVERRIDES = ATTACHMENTS.register("stack_size_overrides",
            () -> AttachmentType.<Map<ResourceLocation, Integer>>builder(() -> new HashMap<>())
                    .serialize(Codec.unboundedMap(ResourceLocation.CODEC, Codec.INT))
                    .build()
    );

    /**
     * Defaults to false and is saved as a plain boolean.
     */
    private static final Supplier<AttachmentType<Boolean>> DICE_NO_DROP = ATTACHMENTS.register("dice_no_drop",
            () -> AttachmentType.<Boolean>builder(() -> false)
                    .serialize(Codec.BOOL)
                    .build()
    );

    /**
     * Resolves the supplier, so this only works after registration has run.
     */
    public static AttachmentType<Boolean> getDiceNoDrop() { return DICE_NO_DROP.get(); }

    /**
     * The default comes from LegionWarData.createDefault, called once for each holder that lacks
     * saved data.
     */
    private static final Supplier<AttachmentType<LegionWarData>> LEGION_WAR = ATTACHMENTS.register("legion_war",
            () -> AttachmentType.<LegionWarData>builder(LegionWarData::createDefault)
                    .serialize(LegionWarData.CODEC)
                    .build()
    );

    /**
     * Like getDiceNoDrop, this resolves the registered type and returns it, not the supplier.
     */
    public static AttachmentType<LegionWarData> getLegionWar() {
        return LEGION_WAR.get();
    }

    /**
     * Returns the supplier itself, so callers resolve it with get() at use time.
     */
    public static Supplier<AttachmentType<List<UUID>>> getBoundMobUuid() {
        return BOUND_MOB_UUID;
    }

    public static Supplier<AttachmentType<RecallData>> getRecallData() {
        return RECALL_DATA;
    }

    public static Supplier<AttachmentType<Integer>> getBindingRemainingTransfers() {
        return BINDING_REMAINING_TRANSFERS;
    }

    public static Supplier<AttachmentType<List<UUID>>> getForgivenPlayers() {
        return FORGIVEN_PLAYERS;
    }

    /**
     * Resolves the supplier here, unlike the getters above that hand back suppliers.
     */
    public static AttachmentType<Map<ResourceLocation, Integer>> getStackSizeOverrides() {
        return STACK_SIZE_OVERRIDES.get();
    }

    /**
     * Must run during mod construction so the attachment types exist when the registry event
     * fires.
     */
    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
