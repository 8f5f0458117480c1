// Stand-in for Minecraft's EntityAttachments: the offsets of an entity's attachment points (name tag above the head).
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.phys.Vec3;

public class EntityAttachments {
    private final float height;

    public EntityAttachments(float height) {
        this.height = height;
    }

    @Nullable
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        if (index != 0) return null;
        return switch (attachment) {
            case NAME_TAG -> new Vec3(0, height + 0.5, 0);
            case PASSENGER -> new Vec3(0, height, 0);
            default -> Vec3.ZERO;
        };
    }
}
