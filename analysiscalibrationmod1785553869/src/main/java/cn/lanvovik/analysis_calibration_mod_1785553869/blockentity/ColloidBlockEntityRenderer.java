package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.component.ModDataComponents;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * 固化胶状体方块渲染器：在方块内缩小绘制被包裹的实体。
 * 实体由 ColloidData 的类型 id 和实体数据重建，数据不变时复用同一个实体。
 */
public class ColloidBlockEntityRenderer implements BlockEntityRenderer<ColloidBlockEntity> {

    /** The wrapped entity is scaled so its larger dimension fills this share of the block. */
    private static final float FIT_SIZE = 0.8f;

    private record Wrapped(ModDataComponents.ColloidData data, Entity entity) {}

    private final Map<ColloidBlockEntity, Wrapped> cache = new WeakHashMap<>();

    public ColloidBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ColloidBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Entity entity = wrappedEntity(blockEntity);
        if (entity == null) return;

        float size = Math.max(entity.getBbWidth(), entity.getBbHeight());
        float scale = size > 0 ? FIT_SIZE / size : 1.0f;

        poseStack.pushPose();
        // Centred on the block, standing on a floor raised so the scaled entity sits in the middle.
        poseStack.translate(0.5, (1.0 - entity.getBbHeight() * scale) / 2.0, 0.5);
        poseStack.scale(scale, scale, scale);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0, 0.0, 0.0, 0.0f,
                partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    /**
     * Rebuilt only when the block entity holds different data. Null when nothing is wrapped or
     * the type id names no entity type.
     */
    private Entity wrappedEntity(ColloidBlockEntity blockEntity) {
        ModDataComponents.ColloidData data = blockEntity.getColloidData();
        if (data.isEmpty() || blockEntity.getLevel() == null) return null;

        Wrapped cached = cache.get(blockEntity);
        if (cached != null && cached.data() == data) return cached.entity();

        Entity entity = EntityType.byString(data.typeId())
                .map(type -> type.create(blockEntity.getLevel()))
                .orElse(null);
        if (entity != null) {
            entity.load(data.nbt());
        }
        cache.put(blockEntity, new Wrapped(data, entity));
        return entity;
    }
}
