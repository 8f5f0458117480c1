// Stand-in for Minecraft's Explosion: finds the blocks and entities in its radius, posts
// NeoForge's ExplosionEvent.Detonate (which may shrink the lists), then removes the blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Picks blocks by straight distance and resistance instead of Minecraft's random ray casting, and
 * never damages or pushes the entities it finds; they only go to the Detonate event.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final boolean fire;
    private final boolean breaksBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.breaksBlocks = breaksBlocks;
    }

    /** Collects the blocks in the radius that resist less than the blast, and posts Detonate with the entities hit. */
    public void explode() {
        Vec3 center = center();
        if (breaksBlocks) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.containing(x, y, z);
            for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -r, -r), c.offset(r, r, r))) {
                BlockState s = level.getBlockState(p);
                if (s.isAir() || level.isOutsideBuildHeight(p)) continue;
                double dist = Vec3.atCenterOf(p).distanceTo(center);
                if (dist > radius) continue;
                float power = radius * (1.0F - (float) (dist / radius)) * 1.3F;
                if (s.getBlock().getExplosionResistance() < power * 5.0F) toBlow.add(p.immutable());
            }
        }
        double reach = radius * 2.0;
        List<Entity> hit = level.getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach),
                e -> e.position().distanceTo(center) <= reach);
        ExplosionEvent.Detonate event = new ExplosionEvent.Detonate(level, this, toBlow, new ArrayList<>(hit));
        NeoForge.EVENT_BUS.post(event);
    }

    /** Removes (and drops) the blocks left in the list. */
    public void finalizeExplosion() {
        // No fire is placed even when fire is set, and no sound or particles play, unlike
        // Minecraft.
        if (level.isClientSide) return;
        for (BlockPos p : new ArrayList<>(toBlow)) {
            level.destroyBlock(p, true, source);
        }
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    public void clearToBlow() { toBlow.clear(); }

    public Vec3 center() { return new Vec3(x, y, z); }

    public float radius() { return radius; }

    public boolean isFire() { return fire; }

    public Entity getDirectSourceEntity() { return source; }

    public Level getLevel() { return level; }
}
