/*
 * Registers the mod's two entity types in a deferred register under the mod's namespace. The
 * holders resolve only after register has handed that register to an event bus. Both types are
 * MISC, are tracked by clients within a range of 10, and are resynced every 20 ticks.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
        DeferredRegister.create(Registries.ENTITY_TYPE, "analysis_calibration_mod_1785553869");

    public static final DeferredHolder<EntityType<?>, EntityType<UsurperFrameEntity>> USURPER_FRAME =
        ENTITY_TYPES.register("usurper_frame", () ->
            EntityType.Builder.<UsurperFrameEntity>of(UsurperFrameEntity::new, MobCategory.MISC)
                .sized(0.75f, 0.75f)
                .clientTrackingRange(10)
                .updateInterval(20)
                .build("analysis_calibration_mod_1785553869:usurper_frame"));

    /**
     * The 0.6 by 2.0 box matches the 2-block-tall shape that DimensionRiftRenderer draws.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DimensionRiftEntity>> DIMENSION_RIFT =
        ENTITY_TYPES.register("dimension_rift", () ->
            EntityType.Builder.<DimensionRiftEntity>of(DimensionRiftEntity::new, MobCategory.MISC)
                .sized(0.6f, 2.0f)
                .clientTrackingRange(10)
                .updateInterval(20)
                .build("analysis_calibration_mod_1785553869:dimension_rift"));

    /**
     * Call this once with the mod event bus during setup, before any holder is read.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
