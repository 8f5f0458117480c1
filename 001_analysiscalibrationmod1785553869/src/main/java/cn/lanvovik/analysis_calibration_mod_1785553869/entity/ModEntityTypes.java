/*
 * Registers the usurper frame entity type through a deferred register that register(eventBus)
 * attaches to the mod bus.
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

    /**
     * The hitbox is 0.75 blocks wide and tall. Clients up to 10 chunks away track it, and its
     * position is synced every 20 ticks. build takes the full id, which matches the registry name
     * used here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UsurperFrameEntity>> USURPER_FRAME =
            ENTITY_TYPES.register("usurper_frame", () -> EntityType.Builder.<UsurperFrameEntity>of(
                            UsurperFrameEntity::new, MobCategory.MISC)
                    .sized(0.75f, 0.75f)
                    .clientTrackingRange(10)
                    .updateInterval(20)
                    .build("analysis_calibration_mod_1785553869:usurper_frame"));

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
