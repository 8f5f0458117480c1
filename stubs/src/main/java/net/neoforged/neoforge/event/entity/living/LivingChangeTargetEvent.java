// Stand-in for NeoForge's LivingChangeTargetEvent: posted when a mob is about to take a new
// target; the target can be replaced, and cancelling keeps the old one.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity originalAboutToBeSetTarget;
    private LivingEntity newAboutToBeSetTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget) {
        super(entity);
        this.originalAboutToBeSetTarget = originalTarget;
        this.newAboutToBeSetTarget = originalTarget;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newAboutToBeSetTarget;
    }

    public void setNewAboutToBeSetTarget(LivingEntity target) {
        this.newAboutToBeSetTarget = target;
    }

    public LivingEntity getOriginalAboutToBeSetTarget() {
        return originalAboutToBeSetTarget;
    }
}
