// Stand-in for Minecraft's NeutralMob: a mob that can hold anger against a target and be calmed.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.world.entity.player.Player;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    void setRemainingPersistentAngerTime(int time);

    @Nullable
    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(@Nullable UUID target);

    void startPersistentAngerTimer();

    void setLastHurtByMob(@Nullable LivingEntity entity);

    void setLastHurtByPlayer(@Nullable Player player);

    void setTarget(@Nullable LivingEntity target);

    @Nullable
    LivingEntity getTarget();

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0;
    }

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
