// Stand-in for Minecraft's LightningBolt: an entity that lives a few ticks; no fire, no damage of its own here.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The bolt is discarded on its third tick, without the game's random extra flashes. The visualOnly
 * flag and cause are stored but never read.
 */
public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    @Nullable
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.noCulling = true;
    }

    public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }
    public boolean isVisualOnly() { return visualOnly; }
    public void setCause(@Nullable ServerPlayer cause) { this.cause = cause; }
    @Nullable
    public ServerPlayer getCause() { return cause; }

    @Override
    public void tick() {
        super.tick();
        if (--life < 0) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
