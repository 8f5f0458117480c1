// Stand-in for Minecraft's EntityRenderDispatcher: the camera facts entity renderers ask for.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public Camera camera = new Camera(Vec3.ZERO);
    private final Quaternionf cameraOrientation = new Quaternionf();

    public double distanceToSqr(Entity entity) {
        return entity.position().distanceToSqr(camera.getPosition());
    }

    public Quaternionf cameraOrientation() {
        return cameraOrientation;
    }

    /** Draws an entity at x, y, z relative to the pose; nothing is drawn here. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
