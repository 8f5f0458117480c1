/*
 * Draws the dimension rift as an eight-faced double pyramid in the end-portal render type, and
 * draws its own name tag. render builds six corner points and groups them into eight triangles. It
 * passes each triangle to addQuad, which writes only positions through the current pose matrix,
 * then hands off to the superclass. renderNameTag puts the tag at the name-tag attachment's x and
 * z but at a fixed height. It turns the tag to face the camera and draws the text in one or two
 * passes.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;

import org.joml.Matrix4f;

public class DimensionRiftRenderer extends EntityRenderer<DimensionRiftEntity> {

    public DimensionRiftRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(DimensionRiftEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();

        // 八面体 (8 三角形)
        float r = 0.7f;
        // The shape spans y 0 to 2 with its equator at y 1, matching the 2.0-tall box registered
        // for this entity. The four equator points sit 0.7 out along +x, +z, -x and -z.
        float px = r, nx = -r, py = 2.0f, ny = 0.0f, pz = r, nz = -r, equY = 1.0f;

        float[][] topT = {{0, py, 0}};
        float[][] botT = {{0, ny, 0}};
        float[][] E = {{px, equY, 0}};
        float[][] S = {{0, equY, pz}};
        float[][] W = {{nx, equY, 0}};
        float[][] N = {{0, equY, nz}};

        // Each face lists its corners counter-clockwise as seen from outside. For {top, W, S} the
        // cross product of W-top and S-top is (-0.7, 0.49, 0.7), which points away from the
        // centre, and the bottom faces hold the same rule.
        float[][][] tris = {
            {topT[0], W[0], S[0]},
            {topT[0], S[0], E[0]},
            {topT[0], E[0], N[0]},
            {topT[0], N[0], W[0]},
            {botT[0], E[0], S[0]},
            {botT[0], S[0], W[0]},
            {botT[0], N[0], E[0]},
            {botT[0], W[0], N[0]},
        };

        VertexConsumer vc = buffer.getBuffer(RenderType.endPortal());
        // No transform is added after pushPose, so vertices land in the entity's local space as
        // the pose stack arrived.
        Matrix4f mat = poseStack.last().pose();
        for (float[][] t : tris) {
            addQuad(vc, mat, t);
        }
        poseStack.popPose();

        // This is called after popPose, so the superclass gets the pose stack back in the state it
        // came in.
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    // 重复第三个顶点，把三角形作为四边形提交
    private void addQuad(VertexConsumer vc, Matrix4f mat, float[][] tri) {
        vc.addVertex(mat, tri[0][0], tri[0][1], tri[0][2]);
        vc.addVertex(mat, tri[1][0], tri[1][1], tri[1][2]);
        vc.addVertex(mat, tri[2][0], tri[2][1], tri[2][2]);
        // With the third corner repeated, the quad's second half has zero area; the first face is
        // sent as top, W, S, S.
        vc.addVertex(mat, tri[2][0], tri[2][1], tri[2][2]);
    }

    @Override
    public ResourceLocation getTextureLocation(DimensionRiftEntity entity) {
        return ResourceLocation.fromNamespaceAndPath(
            "analysis_calibration_mod_1785553869",
            "textures/entity/dimension_rift.png");
    }

    @Override
    protected void renderNameTag(DimensionRiftEntity entity, Component displayName, PoseStack poseStack,
                                 MultiBufferSource buffer, int packedLight, float partialTick) {
        // This is the squared distance, the form the nameplate range check takes.
        double d0 = this.entityRenderDispatcher.distanceToSqr(entity);
        if (ClientHooks.isNameplateInRenderDistance(entity, d0)) {
            Vec3 vec3 = entity.getAttachments()
                .getNullable(EntityAttachment.NAME_TAG, 0, entity.getViewYRot(partialTick));
            if (vec3 != null) {
                boolean flag = !entity.isDiscrete();
                // One exact display name lifts the text by 10 units; every other name draws at y
                // 0.
                int i = "deadmau5".equals(displayName.getString()) ? -10 : 0;
                poseStack.pushPose();
                // It uses the attachment's x and z but a fixed y of 1.0, which is the rift's
                // mid-height, instead of the attachment's own height.
                poseStack.translate(vec3.x, 1.0, vec3.z);
                poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
                // The 0.025 scale makes 40 font pixels one block, and the negative y flips text,
                // which grows downward, upright.
                poseStack.scale(0.025F, -0.025F, 0.025F);
                Matrix4f matrix4f = poseStack.last().pose();

                Font font = this.getFont();
                // The width is halved in integer arithmetic before the cast, so a 40- or 41-pixel
                // name both start at -20, centring the text on the tag point.
                float f = (float) (-font.width(displayName) / 2);
                
                Minecraft mc = Minecraft.getInstance();
                float bgOpacity = mc.options.getBackgroundOpacity(0.25F);
                // This puts the opacity in the alpha byte over black; for 0.25, (int)(0.25*255) =
                // 63 gives 0x3F000000.
                int bgJointColor = (int)(bgOpacity * 255.0F) << 24;

                // When the entity is not discrete, this pass uses see-through mode with the
                // background so the tag shows through blocks. Otherwise it is the only pass and
                // draws normally.
                font.drawInBatch(displayName, f, i, 553648127, false, matrix4f, buffer,
                    flag ? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL, bgJointColor, packedLight);
                
                if (flag) {
                    // The second pass overdraws in opaque white (-1 sets every ARGB bit) with no
                    // background, so the text reads fully wherever blocks don't hide it.
                    font.drawInBatch(displayName, f, i, -1, false, matrix4f, buffer, Font.DisplayMode.NORMAL, 0, packedLight);
                }
                poseStack.popPose();
            }
        }
    }
}
