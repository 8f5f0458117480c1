// Stand-in for Minecraft's Mob: a living entity with a target and spawn finalisation; no goals or navigation.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public LivingEntity getTarget() { return target; }

    public void setTarget(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (event.isCanceled()) return;
        this.target = event.getNewAboutToBeSetTarget();
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        // Returns the group data untouched; Minecraft's Mob also gives a random follow-range bonus
        // and may make the mob left-handed here.
        return groupData;
    }

    public void setPersistenceRequired() { this.persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
}
